/*
 * A filter screen that edits the FeedFilter returned by FeedFilter.getInstance("leadership"). The
 * search text and both checkboxes write into that object as the user edits, not when the filter is
 * applied. Tapping a section row opens an EntityListFragment for a numbered entity type and
 * records that number in selectedEntity. Closing the list clears selectedEntity and redraws the
 * "selected" labels. Apply marks the filter active and posts ToggleState(true); Clear resets it,
 * posts ToggleState(filterApplied) and finishes. onCreate also requests the org data when nothing
 * is cached under key "66".
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.dataservices.CalenderService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.model.session.PermissionResponse;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.calendar.fragments.EntityListFragment;
import com.valmeza.android.storepulse.project.groups.model.ToggleState;
import com.valmeza.android.storepulse.project.response.GroupResponse;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.FragmentTransitions;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LSCFilterActivity extends LogoutActivity {
    private static final String TAG = LSCFilterActivity.class.getSimpleName();
    private View projCheckBoxContainer;
    private Toolbar toolbar;
    private View filterTitleContainer;
    private LinearLayout customViewContainer;
    private EditText filterSearchEdit;
    private TextView selectedTypeText;
    private TextView selectedExecText;
    private TextView selectedViewText;
    private TextView selectedAssignedToText;
    private TextView selectedDeptText;
    private TextView selectedLegendText;
    private TextView selectedPriorityText;
    private CheckBox myProjCheckBox;
    private CheckBox fldProjCheckBox;
    /**
     * Read from the "isFilterApplied" intent extra. It is used only by clearFilter, which posts it
     * back in the ToggleState event.
     */
    boolean filterApplied = false;
    private View projectTypesView;
    private View execLvlView;
    private View selectView;
    private View assignedToView;
    private View deptView;
    private View legendView;
    private View priorityView;
    /**
     * -1 while no entity list is open; otherwise the type number passed to openEntityFragment (1
     * to 7). Both back handlers use it to decide between closing the list and leaving the screen,
     * and it survives recreation through the saved-state bundle.
     */
    private int selectedEntity = -1;
    private FeedFilter filterState = FeedFilter.getInstance("leadership");

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated activity would show the restored list fragment while
        // selectedEntity is -1, so back would leave the screen instead of closing the list.
        outState.putInt("mSelectedEntity", selectedEntity);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.selectedEntity = savedInstanceState.getInt("mSelectedEntity", -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_lsc_filter, StorePulseUtils.isTablet(this), false);
        // Runs before the views exist because it touches no views; it only fills the preference
        // cache, and only when that cache is empty.
        fetchOrgData();
        initToolbar();
        setupViews();
        // Read after setupViews; nothing in setupViews depends on it.
        this.filterApplied = getIntent().getBooleanExtra("isFilterApplied", false);
        // Also prunes level, team and role selections whose stored key string no longer matches
        // the current exec-level keys, so the first labels drawn already reflect that pruning.
        updateFilterLabels();
    }

    private void setupViews() {
        this.filterSearchEdit = findViewById(R.id.filterSearchEdit);
        // The saved title is shown only for a filter that was applied. A title typed but never
        // applied is still in filterState, but it is not displayed here.
        if (this.filterState.filterActive) {
            this.filterSearchEdit.setText(this.filterState.feedTitle);
        }
        this.filterSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable cs) {
                // Clearing the field stores null rather than an empty string, so an empty search
                // and "no title" are the same state.
                if (cs.length() > 0) {
                    LSCFilterActivity.this.filterState.feedTitle = cs.toString();
                } else {
                    LSCFilterActivity.this.filterState.feedTitle = null;
                }
            }
        });
        this.myProjCheckBox = findViewById(R.id.myProjCheckBox);
        this.myProjCheckBox.setChecked(this.filterState.featureEnabled);
        this.myProjCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LSCFilterActivity.this.filterState.featureEnabled = isChecked;
            }
        });
        this.fldProjCheckBox = findViewById(R.id.fldProjCheckBox);
        // Hidden by default. It appears, with its checked state and listener, only when a
        // PermissionEntry is stored under "SH_FLD_CRET_PRJ" and isPermissionAllowed() is true. In
        // every other case lookupEnabled cannot be changed from this screen.
        this.fldProjCheckBox.setVisibility(View.GONE);
        if (!StorePulseUtils.isEmptyString(AppPreferences.getInstance().getString("SH_FLD_CRET_PRJ"))) {
            PermissionResponse.PermissionEntry entry = (PermissionResponse.PermissionEntry) AppPreferences.getInstance().getObject("SH_FLD_CRET_PRJ", new TypeToken<PermissionResponse.PermissionEntry>() {
            }.getType());
            if (entry.isPermissionAllowed()) {
                if (!StorePulseUtils.isEmptyString(entry.getPermissionText())) {
                    // The stored permission text replaces the layout's label only when it is
                    // non-empty.
                    this.fldProjCheckBox.setText(entry.getPermissionText());
                }
                this.fldProjCheckBox.setVisibility(View.VISIBLE);
                this.fldProjCheckBox.setChecked(this.filterState.lookupEnabled);
                this.fldProjCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        LSCFilterActivity.this.filterState.lookupEnabled = isChecked;
                    }
                });
            }
        }
        this.selectedTypeText = findViewById(R.id.tvSelectedType);
        this.selectedExecText = findViewById(R.id.tvSelectedExec);
        this.selectedViewText = findViewById(R.id.tvSelectedView);
        this.selectedAssignedToText = findViewById(R.id.tvSelectedAssignedTo);
        this.selectedDeptText = findViewById(R.id.tvSelectedDept);
        this.selectedLegendText = findViewById(R.id.tvSelectedLegend);
        this.selectedPriorityText = findViewById(R.id.tvSelectedPriority);
        this.projectTypesView = findViewById(R.id.viewProjectTypes);
        this.execLvlView = findViewById(R.id.viewExecLvl);
        this.selectView = findViewById(R.id.viewSelect);
        this.assignedToView = findViewById(R.id.viewAssignedTo);
        this.deptView = findViewById(R.id.viewDept);
        this.legendView = findViewById(R.id.viewLegend);
        this.priorityView = findViewById(R.id.viewPriority);
        this.projCheckBoxContainer = findViewById(R.id.projCheckBoxContainer);
        this.filterTitleContainer = findViewById(R.id.filterTitleContainer);
        // The compare ignores case, so "b" also hides the sections. Any other value, or no extra
        // at all, leaves every section visible.
        if (getIntent().hasExtra("SELECTED_CAL_TYPE")) {
            if ("B".equalsIgnoreCase(getIntent().getStringExtra("SELECTED_CAL_TYPE"))) {
                setFilterSectionsVisibility(View.GONE);
            }
        }
    }

    private void initToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setContentInsetsAbsolute(0, 0);
        this.customViewContainer = this.toolbar.findViewById(R.id.customViewContainer);
        ImageButton actionBack = this.toolbar.findViewById(R.id.ib_back_navigation);
        actionBack.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no list open, the toolbar arrow leaves and resets filterState, discarding
                // every edit made here. With a list open, it only closes the list.
                if (LSCFilterActivity.this.selectedEntity == -1) {
                    LSCFilterActivity.this.exitFilter(true);
                } else {
                    LSCFilterActivity.this.removeEntityFragment(null);
                }
            }
        });
        setTitleText(getString(R.string.FILTER));
    }

    /**
     * Pass true to reset filterState before finishing. Apply and Clear pass false: Apply must keep
     * its state, and Clear has already reset.
     */
    private void exitFilter(boolean resetFilters) {
        if (resetFilters) {
            this.filterState.reset();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // With a list open, back closes only the list, as the toolbar back button does.
        if (this.selectedEntity != -1) {
            // Pops the back-stack entry that openEntityFragment added, which removes the list
            // fragment; the fields and labels are then brought back in line with
            // removeEntityFragment.
            super.onBackPressed();
            this.selectedEntity = -1;
            setSubtitle("");
            updateFilterLabels();
            return;
        }
        // Unlike the toolbar arrow, system back keeps the edits when a filter was applied earlier.
        // It resets only when no filter is active.
        if (!this.filterState.filterActive) {
            this.filterState.reset();
        }
        super.onBackPressed();
    }

    /**
     * Dispatches clicks by view id. The section rows map to entity types: project types 1, exec
     * level 2, select 3, assigned-to 4, department 5, legend 6, priority 7. A null view or an
     * unknown id does nothing.
     */
    public void onViewClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.apply_button:
                    applyFilter();
                    return;
                case R.id.clear_button:
                    clearFilter();
                    return;
                case R.id.viewAssignedTo:
                    openEntityFragment(4);
                    return;
                case R.id.viewDept:
                    openEntityFragment(5);
                    return;
                case R.id.viewExecLvl:
                    openEntityFragment(2);
                    return;
                case R.id.viewLegend:
                    openEntityFragment(6);
                    return;
                case R.id.viewPriority:
                    openEntityFragment(7);
                    return;
                case R.id.viewProjectTypes:
                    openEntityFragment(1);
                    return;
                case R.id.viewSelect:
                    openEntityFragment(3);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Applies one visibility value to the section rows, the checkbox container and the title
     * container at once.
     */
    private void setFilterSectionsVisibility(int visibility) {
        this.projectTypesView.setVisibility(visibility);
        this.execLvlView.setVisibility(visibility);
        this.assignedToView.setVisibility(visibility);
        this.deptView.setVisibility(visibility);
        this.legendView.setVisibility(visibility);
        this.priorityView.setVisibility(visibility);
        this.projCheckBoxContainer.setVisibility(visibility);
        this.filterTitleContainer.setVisibility(visibility);
    }

    private void applyFilter() {
        // filterActive true is what later makes setupViews restore the title and system back keep
        // the state.
        this.filterState.filterActive = true;
        EventBus.getDefault().post(new ToggleState(true));
        exitFilter(false);
    }

    private void clearFilter() {
        this.filterState.reset();
        // Setting null text fires afterTextChanged with an empty Editable, which sets feedTitle
        // back to null after the reset.
        this.filterSearchEdit.setText(null);
        updateFilterLabels();
        // These keys hold the strings pruneFilterSelections compares with the exec-level keys;
        // removing them clears the saved level, team and role context.
        AppPreferences.getInstance().remove("71");
        AppPreferences.getInstance().remove("72");
        AppPreferences.getInstance().remove("73");
        EventBus.getDefault().post(new ToggleState(this.filterApplied));
        exitFilter(false);
    }

    /**
     * The View argument is not read; the toolbar handler passes null. The fragment is looked up by
     * the same TAG that openEntityFragment used when adding it.
     */
    public void removeEntityFragment(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment frag = fragmentManager.findFragmentByTag(TAG);
        if (frag != null) {
            FragmentTransitions.applyTransition(fragmentManager.beginTransaction(), FragmentTransitions.Transition.AppOut).remove(frag).commit();
        }
        this.selectedEntity = -1;
        setSubtitle("");
        updateFilterLabels();
    }

    /**
     * replace() swaps whatever list is in R.id.fragment for the new one. addToBackStack lets the
     * system back press pop it.
     */
    private void openEntityFragment(int entityType) {
        this.selectedEntity = entityType;
        FragmentManager fragmentManager = getSupportFragmentManager();
        EntityListFragment entityListFragment = EntityListFragment.newInstance(entityType);
        FragmentTransitions.applyTransition(fragmentManager.beginTransaction(), FragmentTransitions.Transition.AppIn).replace(R.id.fragment, entityListFragment, TAG).addToBackStack(null).commit();
    }

    /**
     * Runs only while exec-level selections exist. Their keys become one string:
     * keySet().toString() gives, for example, "[10, 20]", which is passed through stripQuotes and
     * then has its spaces removed. The level, team and role selections are each cleared when the
     * string stored under "71", "72" or "73" differs from that string.
     */
    private void pruneFilterSelections() {
        String strFilterLevel;
        String levelKeys;
        // With no exec-level selection, nothing is pruned, whatever is stored.
        if (!StorePulseUtils.isEmptyMap(this.filterState.calFilterOrgLevel)) {
            strFilterLevel = StorePulseUtils.stripQuotes(this.filterState.calFilterOrgLevel.keySet().toString()).replaceAll(" ", "");
            levelKeys = AppPreferences.getInstance().getString("71");
            String teamKeys = AppPreferences.getInstance().getString("72");
            CharSequence roleKeys = AppPreferences.getInstance().getString("73");
            if (!levelKeys.equals(strFilterLevel)) {
                this.filterState.levelFilters.clear();
            }
            if (!teamKeys.equals(strFilterLevel)) {
                this.filterState.teamFilters.clear();
            }
            if (!roleKeys.equals(strFilterLevel)) {
                this.filterState.roleFilters.clear();
            }
        }
    }

    /**
     * Each label shows ALL for an empty map, or else the map's values through stripQuotes. For
     * example, values North and South give "[North, South]" before stripping. The map-to-label
     * pairing: locationFilters→type, calFilterOrgLevel→exec, unitFilters→legend,
     * orgFilters→priority, roleFilters→department, levelFilters→assigned-to, teamFilters→view.
     */
    private void updateFilterLabels() {
        pruneFilterSelections();
        if (StorePulseUtils.isEmptyMap(this.filterState.locationFilters)) {
            ViewUtils.setTextFromResource(this.selectedTypeText, R.string.ALL);
        } else {
            this.selectedTypeText.setText(StorePulseUtils.stripQuotes(this.filterState.locationFilters.values().toString()));
        }
        if (StorePulseUtils.isEmptyMap(this.filterState.calFilterOrgLevel)) {
            ViewUtils.setTextFromResource(this.selectedExecText, R.string.ALL);
        } else {
            this.selectedExecText.setText(StorePulseUtils.stripQuotes(this.filterState.calFilterOrgLevel.values().toString()));
        }
        if (StorePulseUtils.isEmptyMap(this.filterState.unitFilters)) {
            ViewUtils.setTextFromResource(this.selectedLegendText, R.string.ALL);
        } else {
            this.selectedLegendText.setText(StorePulseUtils.stripQuotes(this.filterState.unitFilters.values().toString()));
        }
        if (StorePulseUtils.isEmptyMap(this.filterState.orgFilters)) {
            ViewUtils.setTextFromResource(this.selectedPriorityText, R.string.ALL);
        } else {
            this.selectedPriorityText.setText(StorePulseUtils.stripQuotes(this.filterState.orgFilters.values().toString()));
        }
        if (StorePulseUtils.isEmptyMap(this.filterState.roleFilters)) {
            ViewUtils.setTextFromResource(this.selectedDeptText, R.string.ALL);
        } else {
            this.selectedDeptText.setText(StorePulseUtils.stripQuotes(this.filterState.roleFilters.values().toString()));
        }
        if (StorePulseUtils.isEmptyMap(this.filterState.levelFilters)) {
            ViewUtils.setTextFromResource(this.selectedAssignedToText, R.string.ALL);
        } else {
            this.selectedAssignedToText.setText(StorePulseUtils.stripQuotes(this.filterState.levelFilters.values().toString()));
        }
        if (StorePulseUtils.isEmptyMap(this.filterState.teamFilters)) {
            ViewUtils.setTextFromResource(this.selectedViewText, R.string.ALL);
        } else {
            this.selectedViewText.setText(StorePulseUtils.stripQuotes(this.filterState.teamFilters.values().toString()));
        }
    }

    /**
     * The network call is made only when key "66" holds no GroupResponse. On success, a non-empty
     * body is parsed with Gson and stored under "66"; an empty body stores nothing, so the next
     * visit asks again. On failure the error is only logged. This activity never reads the result
     * itself.
     */
    private void fetchOrgData() {
        GroupResponse groupsResponse = (GroupResponse) AppPreferences.getInstance().getObject("66", new TypeToken<GroupResponse>() {
        }.getType());
        if (groupsResponse == null) {
            // Initial capacity 0; the map grows on the single put.
            HashMap<String, String> queryParam = new HashMap<>(0);
            queryParam.put("langCode", StorePulseUtils.getLangCode());
            Callback<String> callback = new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    parseOrgResponse(s, response);
                }

                public void parseOrgResponse(String arg0, Response response) {
                    if (!StorePulseUtils.isEmptyString(arg0)) {
                        GroupResponse responseData = new Gson().fromJson(arg0, GroupResponse.class);
                        AppPreferences.getInstance().putObject("66", responseData);
                    }
                }

                @Override
                public void failure(RetrofitError arg0) {
                    AppLogger.log(LSCFilterActivity.TAG, arg0);
                }
            };
            ApiClient.createStringService(this, CalenderService.class, StorePulseUtils.getBaseUrlKey()).getOrgService(StorePulseUtils.getLoginAuthToken(), "S", queryParam, callback);
        }
    }
}
