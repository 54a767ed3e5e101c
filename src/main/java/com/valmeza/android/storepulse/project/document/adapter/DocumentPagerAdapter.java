/*
 * Serves a fixed, prebuilt list of ProgressPagerFragment pages to a pager. Each page's title comes
 * from that fragment's getMessage().
 */
package com.valmeza.android.storepulse.project.document.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valmeza.android.storepulse.util.ProgressPagerFragment;

import java.util.ArrayList;

public class DocumentPagerAdapter extends FragmentPagerAdapter {
    /**
     * The caller's list is kept and never copied, so the page count is read from it each time
     * getCount is called.
     */
    private final ArrayList<ProgressPagerFragment> pages;

    public DocumentPagerAdapter(ArrayList<ProgressPagerFragment> pages, FragmentManager fm) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getMessage();
    }
}
