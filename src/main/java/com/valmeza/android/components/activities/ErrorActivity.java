/*
 * Shows a message and a list of unit strings passed in by the launching intent, under a toolbar
 * that carries the project title and a project-type icon. onCreate reads all intent extras into
 * fields, builds the toolbar from them and binds the views. onResume then pushes the message and
 * units into those views each time the screen returns. The send menu action hands the received
 * delUnitIds back to the caller as a RESULT_OK result, while the toolbar back button only hides
 * the keyboard and goes back, leaving no result set.
 */
package com.valmeza.android.components.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.TextListAdapter;

import java.util.ArrayList;

public class ErrorActivity extends LogoutActivity {


    private TextView messageView;
    private RecyclerView unitList;
    /**
     * Filled once in onCreate from intent extras and read again on every onResume, so the views
     * always show the launch values.
     */
    private String message;
    private String projectTitle;
    private String projectType;
    /**
     * Not used here except to be passed back unchanged in the send result.
     */
    private String delUnitIds;
    ArrayList<String> units;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.error_activity, StorePulseUtils.isTablet(this));
        Intent intent=getIntent();
        message=intent.getStringExtra("message");
        projectTitle=intent.getStringExtra("mProjectTitle");
        projectType=intent.getStringExtra("mProjectType");
        delUnitIds=intent.getStringExtra("delUnitIds");
        // Unchecked cast of the serializable extra; the list is handed as is to TextListAdapter in
        // onResume.
        units = (ArrayList<String>) intent.getSerializableExtra("UnitList");
        // initToolbar reads projectTitle and projectType, so it must run after the extras above are
        // read.
        initToolbar();
        messageView=(TextView)findViewById(R.id.messageTv);
        unitList=(RecyclerView) findViewById(R.id.unitList_RV);
        // The RecyclerView needs a layout manager before the adapter set in onResume can lay out
        // any rows.
        unitList.setLayoutManager(new LinearLayoutManager(this));

    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView BackBtn = (ImageView) toolbar.findViewById(R.id.ivBack);
        BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard tied to the clicked view's window before leaving, so it
                // does not stay open over the previous screen.
                Object systemService = getSystemService(Context.INPUT_METHOD_SERVICE);
                if (systemService != null && systemService instanceof InputMethodManager) {
                    ((InputMethodManager) systemService).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                onBackPressed();
            }
        });
        // On tablets the back button shows a delete icon instead, but the click still just goes
        // back.
        if (StorePulseUtils.isTablet(this)) {
            BackBtn.setImageResource(R.drawable.ic_action_delete);
        }
        // Falls back to the ADD_TASK string when the intent carried no project title.
        if (projectTitle != null) {
            ((TextView) toolbar.findViewById(R.id.tv_add_task_title)).setText(projectTitle);
        } else {
            ((TextView) toolbar.findViewById(R.id.tv_add_task_title)).setText(getString(R.string.ADD_TASK));
        }
        ImageView iv_add_task_icon = (ImageView) toolbar.findViewById(R.id.add_task_icon);
        // The icon view may be absent from the toolbar layout, so the image is only loaded when it
        // exists.
        if (iv_add_task_icon != null) {
            loadProjectImage(this, projectType, iv_add_task_icon);
        }

    }
    private void loadProjectImage(Context mContext, String projectType, ImageView iv_projectImg) {
        String url = StorePulseUtils.buildProjectTypeImageUrl(mContext, projectType);
        // The full address is the server URL followed by the relative path built from the project
        // type; Glide loads it asynchronously into the view.
        Glide.with(mContext).load(StorePulseUtils.getServerUrl(mContext) + url).into(iv_projectImg);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_task, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The send action returns delUnitIds exactly as received, then finishes; any other item
        // goes straight to the superclass.
        if (id == R.id.action_send) {
            Intent intent=new Intent();
            intent.putExtra("delUnitIds",delUnitIds);
            setResult(RESULT_OK,intent);
            finish();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        messageView.setText(message);
        // A new adapter is created on every resume from the units list read in onCreate.
        unitList.setAdapter(new TextListAdapter(this,units));
    }
}
