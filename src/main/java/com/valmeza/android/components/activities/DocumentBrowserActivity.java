/*
 * Shows a tabbed file picker and is opened by a caller that waits for a result. start launches it
 * with the allowed file extensions. onCreate passes that list to FileProvidersHelper, then builds
 * the toolbar and a ViewPager whose DocumentPagerAdapter pages are linked to the tab strip.
 */
package com.valmeza.android.components.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.filebrowser.adapter.DocumentPagerAdapter;
import com.valmeza.android.storepulse.project.storage.FileProvidersHelper;

import java.util.ArrayList;

public class DocumentBrowserActivity extends AppCompatActivity {

    ViewPager viewPager;
    TabLayout tabLayout;

    /**
     * context must be an Activity because of the cast to call startActivityForResult. REQUEST_FILE
     * comes back to that activity's onActivityResult.
     */
    public static void start(Context context, ArrayList<String> allowExtensionList, int REQUEST_FILE) {
        Intent intent = new Intent(context, DocumentBrowserActivity.class);
        intent.putStringArrayListExtra("allowExtensionList", allowExtensionList);
        ((Activity) context).startActivityForResult(intent, REQUEST_FILE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        // Runs before setupViewPager creates the pager adapter.
        FileProvidersHelper.init(getIntent().getStringArrayListExtra("allowExtensionList"));
        setupToolbar();
        setupViewPager();
    }

    private void setupViewPager() {
        viewPager =  findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager.setAdapter(new DocumentPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("Select File");
        setSupportActionBar(toolbar);
    }
}
