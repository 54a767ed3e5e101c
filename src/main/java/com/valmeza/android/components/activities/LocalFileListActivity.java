/*
 * Lets the user browse folders on external storage, or the rows behind a content URI, and pick one
 * supported file. onCreate reads either a "URI" or a "PATH" extra. setupRecyclerView then defaults
 * the path to the external storage root and seeds pathStack with it, and onResume fills the list
 * through showUriList or showFiles. Tapping a folder pushes it on pathStack and lists it again,
 * and back pops it until only the first folder remains. Picking a supported file toggles its
 * selection in the shared FileProvidersHelper instance and finishes with RESULT_OK, so the caller
 * reads the choice from that helper, not from the result intent.
 */
package com.valmeza.android.components.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.filebrowser.adapter.CursorFileAdapter;
import com.valmeza.android.storepulse.project.filebrowser.adapter.FileListAdapter;
import com.valmeza.android.storepulse.project.storage.FileProvidersHelper;
import com.valmeza.android.storepulse.project.filebrowser.model.LibraryFileModel;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.File;
import java.util.ArrayList;

public class LocalFileListActivity extends AppCompatActivity implements FileListAdapter.FileActionListener {

    /**
     * Absolute path of the folder being listed; onClick and onBackPressed keep it equal to the
     * path of the last pathStack entry.
     */
    private String currentPath;
    private RecyclerView recyclerView;
    /**
     * When set, the screen lists this content URI instead of a folder, and folder taps are
     * ignored.
     */
    private Uri uri;

    /**
     * Folders from the starting one down to the one shown; back navigation removes from the end.
     */
    ArrayList<LibraryFileModel> pathStack = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file_list);
        // A URI extra wins over PATH; PATH is then never read, so currentPath stays null until
        // setupRecyclerView gives it the external storage root.
        if (getIntent().hasExtra("URI")) {
            uri = getIntent().getParcelableExtra("URI");
        } else {
            currentPath = getIntent().getStringExtra("PATH");
        }
        setupToolbar();
        setupRecyclerView();
    }

    @Override
    public void onBackPressed() {
        // With more than one entry, back climbs one level, e.g. [root, A, B] becomes [root, A] and
        // A is listed. With only the first folder left, the activity closes. In URI mode nothing
        // is ever pushed, so back closes at once.
        if (pathStack.size() > 1) {
            // subList is only a view of the old list, so it is copied into a new ArrayList before
            // the old list is replaced.
            pathStack = new ArrayList<>(pathStack.subList(0, pathStack.size() - 1));
            currentPath = pathStack.get(pathStack.size() - 1).getAbsolutePath();
            showFiles();
        } else {
            super.onBackPressed();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitleTextColor(Color.WHITE);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow3);
        // getDrawable may return null; only a loaded drawable can be tinted white, otherwise the
        // resource is set untinted.
        if (upArrow != null) {
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(upArrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.back_arrow3);
        }
        toolbar.setTitle("File List");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow acts like the system back key, so it also climbs folders before
                // closing.
                onBackPressed();
            }
        });
    }

    public void updateTitle(LibraryFileModel path) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle(path.getName());
    }


    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.fileRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // A missing or empty PATH extra falls back to the external storage root.
        if (TextUtils.isEmpty(currentPath))
            currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        File currentFolder = new File(currentPath);
        LibraryFileModel file = new LibraryFileModel(currentFolder);

        // Seeds the stack with the starting folder only when nothing is on it yet.
        if (pathStack.size() == 0 && !pathStack.contains(file)) {
            pathStack.add(file);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the listing is rebuilt after returning from another screen.
        if (uri != null)
            showUriList();
        else showFiles();
    }

    private void showUriList() {
        recyclerView.setVisibility(View.VISIBLE);
        // The adapter gets the URI, an empty String array and the MediaStore DATA column, and
        // reports clicks and compression back to this activity.
        recyclerView.setAdapter(new CursorFileAdapter(this, uri, new String[]{}, MediaStore.MediaColumns.DATA, this));
    }

    private void showFiles() {
        ArrayList<LibraryFileModel> fileList = new ArrayList<>(0);
        File folder = new File(currentPath);
        LibraryFileModel folderFile = new LibraryFileModel(folder);

        updateTitle(folderFile);

        fileList.addAll(FileProvidersHelper.fromFiles(folder.listFiles()));

        // An empty folder hides the list instead of showing an empty adapter.
        if (fileList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new FileListAdapter(fileList, this));
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(LibraryFileModel file) {
        if (file.isDirectory()) {
            // In URI mode folder taps do nothing.
            if (uri == null) {
                pathStack.add(file);
                currentPath = file.getAbsolutePath();
                showFiles();
            }
        } else {
            if (file.isSupported()) {
                // The choice travels through the shared helper; the result intent carries no data.
                FileProvidersHelper.getInstance().toggleSelection(file.getAbsolutePath());
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // Unsupported files only show a toast; the screen stays open.
                StorePulseUtils.showToast(this, "File Not Allowed");
            }
        }
    }

    @Override
    public void onCompressed() {
        // Re-reads the current folder or URI so the listing reflects files after the adapter's
        // compression.
        if (uri != null)
            showUriList();
        else showFiles();
    }

}
