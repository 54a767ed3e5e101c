/*
 * Feeds a ViewPager from a list of SessionValue objects, each of which is itself the page Fragment
 * and supplies its tab title through getValue(). The list is kept as passed, so later changes to
 * it become visible once notifyDataSetChanged is called.
 */
package com.valmeza.android.rws.ess.helpers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valmeza.android.rws.ess.core.SessionValue;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

    private static final String logTag = "$" + FragmentListPagerAdapter.class.getSimpleName() + "$";

    private List<SessionValue> items;

    public FragmentListPagerAdapter(FragmentManager fm, List<SessionValue> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getValue();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the pager treat every existing page as removed on
        // notifyDataSetChanged, so all pages are rebuilt from the current list and none stays at
        // an old position.
        return POSITION_NONE;
    }
}
