/*
 * Lists project types passed in through the arguments and lets the user narrow them with an inline
 * search. onActivityCreated reads the type data, the RTM URL and the store-work flag, then shows
 * the full list. Every query change rebuilds the adapter with a filtered copy. Picking a type
 * passes it, together with the URL and the flag, to ExecutionLevelSelector. The toolbar navigation
 * click goes back.
 */
package com.valmeza.android.storepulse.project.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.valmeza.android.components.views.InlineSearchView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SimpleProjectType;
import com.valmeza.android.storepulse.model.addtask.SimpleProjectTypeData;
import com.valmeza.android.storepulse.project.adapter.ProjectTypeAdapter;
import com.valmeza.android.storepulse.project.storework.ExecutionLevelSelector;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.navigation.InflatedScreenBuilder;
import com.valmeza.android.storepulse.navigation.ToolbarBuilder;
import com.valmeza.android.storepulse.navigation.ToolbarFragment;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link ToolbarFragment} subclass.
 */
public class ProjectTypeFragment extends ToolbarFragment implements View.OnClickListener, InlineSearchView.TextListener {
    private RecyclerView typeList;
    private List<SimpleProjectType> projectTypes;
    private String rtmUrl;
    private boolean forStoreWork;

    public ProjectTypeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View.OnClickListener getNavigationClickListener() {
        return this;
    }

    @Override
    protected ToolbarBuilder createBuilder() {
        InflatedScreenBuilder inflatedScreenBuilder = InflatedScreenBuilder.forLayout(R.layout.fragment_storework_typelist)
                .withTitleBar();

        inflatedScreenBuilder.setTitle(getString(R.string.SELECT_PROJECT_TYPE));

        // The navigation click goes to getNavigationClickListener, which returns this fragment,
        // and onClick then goes back.
        return inflatedScreenBuilder.setNavigationIconType(1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typeList = ViewUtils.findView(view, R.id.typeList);
        InlineSearchView searchView = ViewUtils.findView(view, R.id.searchView);
        typeList.setLayoutManager(new LinearLayoutManager(context));
        typeList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        searchView.setTextListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here rather than in onCreate because filterProjectTypes needs
        // typeList, which is only set once onViewCreated has run.
        Bundle args = getArguments();
        if (args != null) {
            SimpleProjectTypeData typeData = args.getParcelable("typeData");
            rtmUrl = args.getString("rtmUrl");
            forStoreWork = args.getBoolean("forStoreWork");
            if (typeData != null) {
                projectTypes = typeData.getItems();
                // An empty query copies every type, so the list first appears unfiltered.
                filterProjectTypes("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        host.onBackPressed();
    }

    @Override
    public void onQueryChanged(String query) {
        filterProjectTypes(query);
    }

    private void filterProjectTypes(String query) {
        // With no types, or before the types are loaded, no adapter is set and the list stays as
        // it was.
        if (projectTypes != null && projectTypes.size() > 0) {
            ArrayList<SimpleProjectType> filtered = new ArrayList<>();
            if (TextUtils.isEmpty(query)) {
                filtered.addAll(projectTypes);
            } else {
                for (int i = 0; i < projectTypes.size(); i++) {
                    SimpleProjectType p = projectTypes.get(i);
                    // Matching is a case-insensitive substring test on the title. For example, the
                    // query "rem" keeps "Remodel" and "Store Remerch".
                    if (p.getTitle().toLowerCase().contains(query.toLowerCase())) {
                        filtered.add(p);
                    }
                }
            }
            // A new adapter is built on each query instead of updating the old one. The selection
            // callback reads rtmUrl and forStoreWork as they are when the user taps.
            ProjectTypeAdapter typeAdapter = new ProjectTypeAdapter(filtered) {
                @Override
                public void onProjectTypeSelected(SimpleProjectType type) {
                    new ExecutionLevelSelector(ProjectTypeFragment.this.context, rtmUrl, forStoreWork).selectExecution(type);
                }
            };
            typeList.setAdapter(typeAdapter);
        }
    }
}
