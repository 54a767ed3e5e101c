/*
 * Shows a searchable list of organisation units for one project type, limited to the store taken
 * from the shared project form state. The project type arrives through the fragment arguments, and
 * the store id is read once in onCreate. Each query, starting with an empty one when the activity
 * is created, runs a DAO search on a background executor. The resulting list replaces the
 * RecyclerView adapter on completion. The search view reports every text change back to this
 * fragment, which starts a new search.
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
import com.valmeza.android.components.views.InlineSearchView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.project.grouptype.GroupListAdapter;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.BackgroundTask;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreWorkUnitListFragment extends ProgressPagerFragment implements InlineSearchView.TextListener {
    /**
     * Project type passed to newInstance and forwarded as the first search parameter; null if the
     * fragment has no arguments.
     */
    private String projectType;
    /**
     * Store org level passed to every search, fixed once in onCreate.
     */
    private String storeId;
    private RecyclerView unitList;

    public StoreWorkUnitListFragment() {
    }

    public static StoreWorkUnitListFragment newInstance(String projectType) {
        Bundle args = new Bundle();
        args.putString("projectType", projectType);


        StoreWorkUnitListFragment fragment = new StoreWorkUnitListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {

            projectType = args.getString("projectType");
        }
        // Any exception while reading the selected item, such as a NullPointerException when
        // nothing is selected, falls back to StorePulseUtils.getMaxOrgLevel() instead of leaving
        // the id null.
        try {
            storeId = ProjectFormState.getInstance().getSelectedItem().getStOrgLevel();
        } catch (Exception e) {
            storeId = StorePulseUtils.getMaxOrgLevel();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_storework_unit_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InlineSearchView searchView = (InlineSearchView) ViewUtils.findView(view, R.id.searchView);
        unitList = (RecyclerView) ViewUtils.findView(view, R.id.unitList);
        unitList.setLayoutManager(new LinearLayoutManager(context));
        unitList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        searchView.setTextListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so unitList is already set up when the first result arrives;
        // the empty query becomes the pattern "%%".
        loadUnits("");
    }

    @Override
    public void onQueryChanged(String query) {
        loadUnits(query);
    }

    /**
     * Each call builds a new adapter from scratch rather than filtering the current one, so every
     * keystroke costs one DAO query.
     */
    private void loadUnits(String text) {
        new ParamsTask<String, Void, List<OrgLevel>>() {
            @Override
            protected List<OrgLevel> doInBackground(String... params) {

                // params[0] is projectType and params[1] is the wrapped search text, in the order
                // passed to executeOnExecutor below.
                return DataFactory.getInstance().getOrgLevelDao().searchUnits(params[0], storeId, params[1]);
            }

            @Override
            protected void onPostExecute(List<OrgLevel> result) {
                super.onPostExecute(result);

                // A null result is turned into an empty list so the adapter is still replaced and
                // stale rows from the previous query disappear.
                if (result == null) {
                    result = new ArrayList<>();
                }
                unitList.setAdapter(new GroupListAdapter(result));

            }
        // the search text is wrapped as a LIKE pattern
        }.executeOnExecutor(BackgroundTask.EXECUTOR, projectType, "%" + text + "%");
    }


}
