/*
 * Fragment form of the settings screen: a header with a drawer button above a pager that holds the
 * settings and about pages as two fixed tabs. onCreateView inflates the layout and passes it to
 * initViews, which wires the button, then the adapter, then the tabs. The pages are created
 * through the child fragment manager, so they belong to this fragment rather than to the activity.
 * The drawer button relies on the host activity implementing NavigationListener.
 */
package com.valmeza.android.rws.ess.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.rws.ess.core.BaseFragment3;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.views.MyTextView;

@SuppressWarnings("ALL")
public class SettingsFragment extends BaseFragment3 implements View.OnClickListener {
    private static final String LOG_TAG = "$" + SettingsFragment.class.getSimpleName() + "$";
    ImageButton navButton;
    MyTextView titleView;

    private String firstArg;
    private String secondArg;

    private TabListener listener;
    private FragmentStatePagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.ess_main_settingsfragment, container, false);
        initViews(v);
        return v;
    }

    public void initViews(View v) {
        navButton = v.findViewById(R.id.ib_nav_lines);
        viewPager = v.findViewById(R.id.profileViewPager);
        titleView = v.findViewById(R.id.tv_title);
        navButton.setOnClickListener(this);
        // The adapter is attached before setupWithViewPager so the tabs are created from its page
        // titles. The loop then replaces each tab's view with a custom title layout at 16sp.
        setupPager(viewPager);
        tabLayout = v.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View customView = getLayoutInflater().inflate(R.layout.ess_timecard_tab_layout, tabLayout,
                    false);
            TextView tab_txt = customView.findViewById(R.id.tab_title);
            tab_txt.setTextSize(16);
            tab_txt.setText(tab.getText());
            tab.setCustomView(customView);
        }
    }

    private void setupPager(ViewPager viewPager) {
        // The pages are nested inside this fragment, so they use the child manager and their
        // lifecycle follows this fragment's lifecycle.
        pagerAdapter = new ChildPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }


    public void onClick(View view) {
        // If the host activity does not implement NavigationListener, the cast throws
        // ClassCastException, and this method has no catch for it.
        if (view.getId() == R.id.ib_nav_lines) {
            ((NavigationListener) getActivity()).toggleDrawer(view);
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface TabListener { }

    public class ChildPagerAdapter extends FragmentStatePagerAdapter {
        public ChildPagerAdapter(FragmentManager fm) { super(fm); }

        @Override public Fragment getItem(int position) {
            switch (position) {
                // Both pages use plain constructors, so neither gets arguments or a
                // BackPressListener, unlike the pages ESSSettingsView builds.
                case 0: return new SettingsFragment2();
                // Created without arguments, so this page shows its home button, which goes back
                // through the hosting activity.
                case 1: return new AboutFragment();
                // Not reached, because getCount returns 2.
                default: return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override public CharSequence getPageTitle(int position) {
            // The titles match ESSSettingsView's tabs; positions outside 0 and 1 get an empty
            // title.
            return position == 0 ? getResources().getString(R.string.ess_setting_hdr) :
                    (position == 1 ? getResources().getString(R.string.ess_about_hdr) : "");
        }
    }
}
