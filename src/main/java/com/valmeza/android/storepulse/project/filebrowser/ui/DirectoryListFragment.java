/*
 * Lets the user pick files, either from the recently used list (mode 4, with an action-bar search
 * that filters it) or by opening storage roots (mode 2, the default). newInstance puts the mode in
 * the arguments, onCreateView reads it into listMode, and onActivityCreated runs the matching
 * loader. Picked paths live in the FileProvidersHelper singleton's selectedPaths, not in this
 * fragment. finishWithResult records that selection as recent and returns it to the host activity,
 * which it then finishes. Storage mode opens LocalFileListActivity and, when that returns
 * RESULT_OK, finishes the host the same way.
 */
package com.valmeza.android.storepulse.project.filebrowser.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.valmeza.android.components.activities.LocalFileListActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.filebrowser.adapter.FileListAdapter;
import com.valmeza.android.storepulse.project.filebrowser.adapter.FileTypeAdapter;
import com.valmeza.android.storepulse.project.filebrowser.model.LibraryFileModel;
import com.valmeza.android.storepulse.project.storage.FileProvidersHelper;
import com.valmeza.android.storepulse.project.zip.KeyboardUtils;
import com.valmeza.android.storepulse.project.zip.SizeConstants;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

/**
 * Shows either the recent files (mode 4, with a search action) or the storage roots (mode 2). The
 * mode travels in the fragment arguments under SizeConstants.ARG_LIST_MODE.
 */
public class DirectoryListFragment extends Fragment {
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Stays 0 until onCreateView reads the arguments, so setUserVisibleHint calls made before the
     * view exists never close search.
     */
    private int listMode;
    /**
     * True while the action bar shows the custom search view instead of the title; only
     * toggleSearch changes it.
     */
    private boolean searchActive = false;
    private EditText searchEditText;
    /**
     * Assigned only when the mode-4 menu is inflated; toggleSearch uses it without a null check.
     */
    private MenuItem searchMenuItem;
    private ImageView searchBackButton;
    /**
     * Set only in mode 4 when the recent list is non-empty, so search code checks it for null.
     */
    private FileListAdapter adapter;

    /**
     * Keeping the mode in the arguments lets it survive the fragment being recreated by the
     * framework.
     */
    public static DirectoryListFragment newInstance(int listMode) {
        Bundle args = new Bundle();
        args.putInt(SizeConstants.ARG_LIST_MODE, listMode);
        DirectoryListFragment fragment = new DirectoryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the loaders, the keyboard calls and finishWithResult, which casts it to an
        // Activity.
        this.context = context;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reads the arguments with the same default of 2 as onCreateView, so only an explicit mode
        // 4 gets the search menu.
        if (getArguments().getInt(SizeConstants.ARG_LIST_MODE, 2) == 4) {
            inflater.inflate(R.menu.main_menu, menu);
            searchMenuItem = menu.findItem(R.id.action_search);
            Drawable drawable = searchMenuItem.getIcon();
            // Wrapping lets DrawableCompat apply the white tint on all supported platform levels.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, Color.WHITE);
            searchMenuItem.setIcon(drawable);
        } else {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            toggleSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaves search mode when the page stops being visible, so the shared action bar does not
        // keep showing the search field.
        if (listMode == 4 && !isVisibleToUser && searchActive) {
            toggleSearch();
        }
    }

    /**
     * Does nothing without an attached activity or an action bar. Otherwise it switches between
     * the title and the custom search view, and it flips searchActive last in each branch.
     */
    protected void toggleSearch() {
        ActionBar actionBar = null;
        if (getActivity() != null)
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (searchActive) {
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
                KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
                searchMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_search));
                // Clearing the text also fires afterTextChanged with an empty string; the explicit
                // filter below still resets the list when no watcher is attached.
                searchEditText.setText(null);
                searchActive = false;
                if (adapter != null)
                    adapter.getFilter().filter("");
                searchMenuItem.setVisible(true);
            } else {
                // The search item is hidden while the search field is showing, and it comes back
                // when search closes.
                searchMenuItem.setVisible(false);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setCustomView(R.layout.search_layout);
                actionBar.setDisplayShowTitleEnabled(false);
                // setCustomView inflates a new search layout on each opening, so the field, back
                // button and listeners are set up again each time.
                searchEditText = (EditText) actionBar.getCustomView().findViewById(R.id.edtSearch);
                searchBackButton = (ImageView) actionBar.getCustomView().findViewById(R.id.ivback);
                searchEditText.setOnEditorActionListener((v, actionId, event) -> {
                    // The search key only hides the keyboard, because filtering already happens on
                    // every text change.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (adapter != null)
                            KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
                        return true;
                    }
                    return false;
                });
                searchEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (adapter != null) {
                            // An empty query is passed as "" so the adapter shows the full list
                            // again.
                            if (s.toString().isEmpty())
                                adapter.getFilter().filter("");
                            else {
                                adapter.getFilter().filter(s.toString());
                            }
                        }

                    }
                });
                searchBackButton.setOnClickListener(v -> {
                    toggleSearch();
                });
                // Focusing the field before asking for the soft input lets the keyboard attach to
                // it straight away.
                searchEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                }
                searchActive = true;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Without a mode in the arguments, the fragment lists storage roots.
        listMode = getArguments().getInt(SizeConstants.ARG_LIST_MODE, 2);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A mode other than 2 or 4 loads nothing and leaves the list empty.
        switch (listMode) {
            case 4:
                loadSelectedFiles();
                break;
            case 2:
                loadStorageFiles();
                break;
        }
    }

    /**
     * Lists the recently used files; picking one selects it and finishes the activity with OK.
     */
    private void loadSelectedFiles() {
        // Each recent entry is a path turned into a file model. With no recents no adapter is
        // created, so search has nothing to filter.
        ArrayList<String> recentFiles = new ArrayList<>(FileProvidersHelper.getInstance().getRecent(context));
        if (!recentFiles.isEmpty()) {
            ArrayList<LibraryFileModel> libraryFileModels = new ArrayList<>(0);
            for (String file : recentFiles) {
                LibraryFileModel externalFile = new LibraryFileModel(file);
                libraryFileModels.add(externalFile);
            }
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new FileListAdapter(libraryFileModels, new FileListAdapter.FileActionListener() {
                @Override
                public void onClick(LibraryFileModel file) {
                    // A single click toggles this path in the helper's selection and finishes at
                    // once, returning whatever selectedPaths then holds.
                    FileProvidersHelper.getInstance().toggleSelection(file.getAbsolutePath());
                    finishWithResult(context, Activity.RESULT_OK);
                }
                @Override
                public void onCompressed() {
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Load Root files, like external and internal storage
     */
    private void loadStorageFiles() {
        recyclerView.setVisibility(View.VISIBLE);
        // Roots come from FileProvidersHelper.getStorageLocations; the click handler checks URI
        // first, then directory, then plain file.
        recyclerView.setAdapter(new FileTypeAdapter(context, FileProvidersHelper.getStorageLocations(context), new FileTypeAdapter.FileClickListener() {
            @Override
            public void onClick(LibraryFileModel file) {
                // URI-backed roots are opened by URI; their models have empty paths, so
                // isDirectory would be false for them anyway.
                if (file.hasUri()) {
                    Intent intent = new Intent(context, LocalFileListActivity.class);
                    intent.putExtra("URI", file.getUri());
                    // Both launches use request code 111 so the result comes back to
                    // onActivityResult.
                    startActivityForResult(intent, 111);
                } else if (file.isDirectory()) {
                    Intent intent = new Intent(context, LocalFileListActivity.class);
                    intent.putExtra("PATH", file.getAbsolutePath());
                    startActivityForResult(intent, 111);
                } else {
                    // A plain file at the root level is not opened; only its path is shown in a
                    // toast.
                    StorePulseUtils.showToast(context, file.getAbsolutePath());
                }
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request returning OK finishes this activity too, passing the shared selection
        // upward.
        if (Activity.RESULT_OK == resultCode) {
            finishWithResult(context, resultCode);
        }
    }

    /**
     * Stores the selected files as recent, returns them to the activity and finishes it
     * with the given result code.
     *
     * @param context    Context of the activity to finish
     * @param resultCode set result code
     */
    public static void finishWithResult(Context context, int resultCode) {
        // The selection is added to the recent list before the result intent is built.
        FileProvidersHelper.getInstance().addRecent(context, FileProvidersHelper.getInstance().selectedPaths);
        Intent returnIntent = new Intent();
        // The paths extra is added only when something is selected; otherwise the result intent
        // carries no paths.
        if (FileProvidersHelper.getInstance().selectedPaths != null && !FileProvidersHelper.getInstance().selectedPaths.isEmpty()) {
            returnIntent.putStringArrayListExtra(SizeConstants.EXTRA_SELECTED_PATHS, new ArrayList<>(FileProvidersHelper.getInstance().selectedPaths));
        }
        ((Activity) context).setResult(resultCode, returnIntent);
        ((Activity) context).finish();
    }
}
