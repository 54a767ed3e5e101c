/*
 * Hosts the category list and the document list, laid out by device type. On tablets, both child
 * fragments are placed side by side in two containers once. On phones, a two-tab header swaps one
 * fragment at a time into listContainer, starting with the category list. Initial placement
 * happens only when there is no saved state, so restored child fragments are not replaced.
 */
package com.valmeza.android.storepulse.project.document.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.util.HexEncoder;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class DocumentHolderFragment extends ProgressPagerFragment
        implements TabLayout.OnTabSelectedListener
{
    /**
     * Every fragment swapped in by showFragment gets this same tag, whichever tab it belongs to;
     * the tablet path tags its two fragments "111" and "222" instead.
     */
    public final String instanceTag = HexEncoder.toHex("INSTANCE_TAG");

    private TabLayout tabLayout;

    public static DocumentHolderFragment newInstance()
    {
        DocumentHolderFragment allDocumentFragment = new DocumentHolderFragment();
        Bundle bundle = new Bundle();
        allDocumentFragment.setArguments(bundle);
        return allDocumentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_document_holder, container, false);
        setupTabs(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // With saved state, the child fragment manager has already restored its fragments, so
        // nothing is added again.
        if (savedInstanceState == null)
        {
            if (StorePulseUtils.isTablet(context))
            {
                showInitialFragments();
            }
            else if (tabLayout != null && tabLayout.getTabAt(0) != null)
            {
                // Needed because the listener is attached after the tabs are added, so the
                // automatic selection of the first tab never reaches onTabSelected.
                showFragment(111, R.id.listContainer);
            }
        }
    }

    private void showInitialFragments()
    {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.listContainer, CategoryListFragment.newInstance(), String.valueOf(111))
                .commitAllowingStateLoss();

        getChildFragmentManager().beginTransaction()
                .replace(R.id.documentListContainer, DocumentListFragment.newInstance(),
                        String.valueOf(222)).commitAllowingStateLoss();
    }

    private void setupTabs(View view)
    {
        // Tabs exist only on phones, so tabLayout stays null on tablets and the tab callbacks
        // never fire there.
        if (!StorePulseUtils.isTablet(context))
        {
            tabLayout = (TabLayout) view.findViewById(R.id.headerTabLayout);
            TabLayout.Tab tab1 = tabLayout.newTab();
            tab1.setText("Category");
            TabLayout.Tab tab2 = tabLayout.newTab();
            tab2.setText("Document");
            tabLayout.addTab(tab1);
            tabLayout.addTab(tab2);
            tabLayout.addOnTabSelectedListener(this);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        if (tab != null)
        {
            if (tab.getPosition() == 0)
            {
                showFragment(111, R.id.listContainer);
            }
            else if (tab.getPosition() == 1)
            {
                showFragment(222, R.id.listContainer);
            }
        }
    }

    /**
     * Builds a new fragment on every call and replaces whatever is in the container; an unknown
     * tabId does nothing.
     */
    private void showFragment(int tabId, int containerId)
    {
        ProgressPagerFragment fragment = null;
        if (tabId == 111)
        {
            fragment = CategoryListFragment.newInstance();
        }
        else if (tabId == 222)
        {
            fragment = DocumentListFragment.newInstance();
        }

        if (fragment != null)
        {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(containerId, fragment, instanceTag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Reselecting a tab keeps the fragment already shown.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab)
    {

    }

    /**
     * Nothing is torn down here; the replace in showFragment removes the previous fragment.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab)
    {

    }
}
