/*
 * Gives the file browser's tab pager one DirectoryListFragment per list mode. Each page is titled
 * from the matching slot of a parallel array.
 */
package com.valmeza.android.storepulse.project.filebrowser.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valmeza.android.storepulse.project.filebrowser.ui.DirectoryListFragment;

/**
 * The two pages of the file browser: the recently used files and the storage roots.
 */
public class DocumentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index i of both arrays describes the same page, so the two arrays must stay the same length;
     * the page count comes from this one.
     */
    private static final int[] LIST_MODES = {4, 2};
    private static final String[] TITLES = {"Recent", "Storage"};

    public DocumentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return DirectoryListFragment.newInstance(LIST_MODES[position]);
    }

    @Override
    public int getCount() {
        return LIST_MODES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
