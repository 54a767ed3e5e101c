/*
 * Shows the org-level units for one project type as a list, and marks the first one loaded as the
 * selection root. Each time the fragment resumes it registers with the default EventBus and
 * reloads the units on a background executor. It unregisters when paused. While registered, every
 * NamedValue event redraws the list on the main thread so that selection changes show up.
 */
package com.valmeza.android.storepulse.project.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.project.grouptype.UnitHierarchyAdapter;
import com.valmeza.android.storepulse.project.schedule2.NamedValue;
import com.valmeza.android.storepulse.project.schedule2.SelectionManager;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.BackgroundTask;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnitHierarchyFragment extends ProgressPagerFragment {
    private RecyclerView unitList;
    private String projectType;

    public static UnitHierarchyFragment newInstance(String projectType) {

        Bundle args = new Bundle();
        args.putString("projectType", projectType);
        UnitHierarchyFragment fragment = new UnitHierarchyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // projectType stays null when there are no arguments, and that null is passed to
            // loadByType.
            projectType = args.getString("projectType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_storework_unit_hierarchy, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unitList = ViewUtils.findView(view, R.id.unitList);
        View searchView = ViewUtils.findView(view, R.id.searchView);
        searchView.setVisibility(View.GONE);
        unitList.setLayoutManager(new LinearLayoutManager(context));
        unitList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));

    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check prevents a second registration, which EventBus rejects, if
        // onResume runs while the fragment is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Reloading on every resume replaces the adapter, so units and the root are fetched again
        // each time the page comes back.
        loadUnits();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering in onPause means events sent while the fragment is paused are not
        // delivered to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSelection(NamedValue event) {

        // The event's contents are not read. It only triggers a full redraw, and the vertical
        // scroll position is saved and then restored around the notify call.
        int y = unitList.getScrollY();
        unitList.getAdapter().notifyDataSetChanged();
        unitList.setScrollY(y);
    }

    private void loadUnits() {
        new ParamsTask<String, Void, List<OrgLevel>>() {
            @Override
            protected List<OrgLevel> doInBackgroundWithParams(String... strings) {
                return DataFactory.getInstance().getOrgLevelDao().loadByType(strings[0]);
            }

            @Override
            protected void onPostExecute(List<OrgLevel> l) {
                super.onPostExecute(l);
                // A null result is replaced by an empty list, so an adapter is still set and the
                // old rows are cleared.
                if (l == null) {
                    l = new ArrayList<>();
                }
                if (!StorePulseUtils.isEmptyList(l)) {
                    // The first unit returned becomes the selection root, so the order in which
                    // loadByType returns units decides which one is the root.
                    SelectionManager.getInstance().setRootUnit(l.get(0));
                }
                UnitHierarchyAdapter typeAdapter = new UnitHierarchyAdapter(l);
                unitList.setAdapter(typeAdapter);
            }
        }.executeOnExecutor(BackgroundTask.EXECUTOR, projectType);
    }
}
