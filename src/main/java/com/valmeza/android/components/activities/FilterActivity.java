/*
 * Lets the user edit a shared FeedFilter for either the incoming feed or the calendar, chosen by
 * the "forCalender" intent extra, and ends by finishing with a result code. The changes are
 * written straight into the FeedFilter instance from getFeedFilter, so apply and clear return no
 * data. The custom toolbar has two tabs, filter and saved filters, and summary rows that each open
 * a FilterEntityFragment by mode number. selectedEntity and selectedTab track which fragment and
 * tab are showing and are kept across recreation. Saved filters load on a background AsyncTask
 * that rebuilds the model, refreshes the views and then applies it. Saving sends a
 * semicolon-separated query built from the model to a remote service.
 */
package com.valmeza.android.components.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.dataservices.CalenderService;
import com.valmeza.android.components.dataservices.RSPAuthenticationService;
import com.valmeza.android.components.views.DragdropListView;
import com.valmeza.android.components.views.RSPImageButton;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.pulse.Feed;
import com.valmeza.android.storepulse.model.pulse.items.ProjectType;
import com.valmeza.android.storepulse.model.pulse.notice.Notice;
import com.valmeza.android.storepulse.model.pulse.status.StatusItem;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.model.selection.SortOption;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.response.GroupResponse;
import com.valmeza.android.storepulse.project.filter.FilterEntityFragment;
import com.valmeza.android.storepulse.project.adapters2.SortOrderAdapter;
import com.valmeza.android.storepulse.project.items.CodedOption;
import com.valmeza.android.storepulse.project.items.SavedFilter;
import com.valmeza.android.storepulse.project.items.SourceInfo;
import com.valmeza.android.storepulse.project.items.StoreResponse;
import com.valmeza.android.storepulse.project.filter.listeners.SourceListener;
import com.valmeza.android.storepulse.project.source.SourceSpinnerView;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.FragmentTransitions;
import com.valmeza.android.storepulse.util.KeyboardUtil;
import com.valmeza.android.storepulse.util.ProgressListener;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles its own clicks for the toolbar back button and the tag delete icons, receives
 * saved-filter picks from FilterEntityFragment and source changes from SourceSpinnerView.
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener, FilterEntityFragment.EntitySelectionListener, SourceListener {

    /**
     * Model behind every summary row, the sort list and the saved-filter query. It is reassigned
     * from getFeedFilter in onCreate and again in the sort list's drop listener.
     */
    private FeedFilter mFilter;
    private EditText mFilterSearchEdit;
    /**
     * Kept so refreshSummaryViews can detach the previous watcher before attaching a new one.
     * refreshSummaryViews runs on every onStart and after each fragment closes, so without this
     * the watchers would pile up.
     */
    private TextWatcher mSearchWatcher;
    private SwitchCompat mCheckBox;
    private ArrayList<SortOption> mSortItems;
    private ListView mSortList;
    private View mApplySection;
    private TextView mProjectTypeCountView;
    private TextView mMessageCountView;
    private TextView mStatusCountView;
    private TextView mPriorityCountView;
    private TextView mPriorityText;
    private TextView mProjectTypesText;
    private TextView mMessageTypesText;
    private TextView mStatusText;
    private TextView mExecutionText;
    private TextView mViewExecutionUnitText;
    private RSPImageButton done;
    private boolean storeWalk;
    /**
     * Sent to the entity fragment in calendar mode only; feed mode sends an empty string.
     */
    private String sourceId;
    /**
     * -1 means no entity fragment is open. Otherwise it holds the mode number of the open
     * fragment, 1 to 7, as mapped in onGetEntity.
     */
    private int selectedEntity = -1;
    private Button save_filter_btn;
    private View filterButtons;
    /**
     * Picks the "calendar" filter instance, shows the source spinner and execution rows, hides the
     * tag row, and sends "CALENDAR" rather than "FEED" as the source.
     */
    private boolean forCalendar;
    /**
     * Used only in calendar mode. It picks which cached project-type map is read, hides the
     * execution rows, is passed negated to loadFromPreferences, and picks the SOURCE value in the
     * saved query.
     */
    private boolean showMyProjectTypes;
    private LinearLayout titleLayout, executionLayout, executionUnitLayout, separatorLayout, tagLayout;
    private FlexboxLayout flexBox;
    private String logTag = FilterActivity.class.getSimpleName();
    private SourceSpinnerView presenter;

    /**
     * Maps the flag to the key given to FeedFilter.getInstance: true gives "calendar" and false
     * gives "incoming".
     */
    public static FeedFilter getFeedFilter(boolean calendarMode) {
        return FeedFilter.getInstance(calendarMode ? "calendar" : "incoming");
    }

    /**
     * -1 means no tab chosen yet, and restoreTab treats it as 0. Otherwise it holds the child
     * index in toggleLayout: 0 for the filter tab, 1 for the saved-filter tab.
     */
    private int selectedTab = -1;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both indices are saved so a recreated activity can reopen the same tab and entity
        // screen.
        outState.putInt("mSelectedEntity", selectedEntity);
        outState.putInt("selectedTab", selectedTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedEntity = savedInstanceState.getInt("mSelectedEntity", -1);
        selectedTab = savedInstanceState.getInt("selectedTab", -1);
        // On recreation, onCreate called setupMenu(false), which skips the tab highlight. That
        // highlight is done here, once selectedTab is back.
        restoreTab();
        if (selectedEntity!=-1){
            // If the fragment manager has already restored the entity fragment, openEntityFragment
            // finds it by tag and adds no second one. It then only re-applies the done button, the
            // title and the hidden apply buttons.
            selectEntityTab(selectedEntity);
        }
    }

    /**
     * Holds the inflated filter menu. setupMenu and showDoneMode do nothing to the menu while it
     * is null.
     */
    private LinearLayout toolbarContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_filter_new, StorePulseUtils.isTablet(this));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbarContainer = toolbar.findViewById(R.id.customViewContainer);
        setSupportActionBar(toolbar);
        findViewById(R.id.ib_back_navigation).setVisibility(View.INVISIBLE);

        // The extras must be read before initViews and getFeedFilter, because both depend on
        // forCalendar and showMyProjectTypes.
        storeWalk = getIntent().getBooleanExtra("isStoreWalk", false);
        sourceId = getIntent().getStringExtra("sourceId");
        forCalendar = getIntent().getBooleanExtra("forCalender", false);
        showMyProjectTypes = getIntent().getBooleanExtra("showMyProjectTypeList", false);
        mFilter = getFeedFilter(forCalendar);
        initViews();
        // The checkbox listener calls setSortEnabled only when the checked state actually changes.
        // The explicit setSortEnabled call below makes sure the alpha and drag state are applied
        // even when the state did not change.
        mCheckBox.setChecked(mFilter.sortActive);
        flexBox = findViewById(R.id.flexBox);
        setSortEnabled(mFilter.sortActive);
        // On a fresh start the tab is highlighted at once. After recreation it waits for
        // onRestoreInstanceState, which has the saved tab.
        setupMenu(savedInstanceState == null);
        setupSortList();
        // A system filter cannot be edited from the filter tab, so a fresh start jumps to the
        // saved-filter tab (1) and opens the saved-filter list (entity 5).
        if (savedInstanceState == null && isSystemFilter()) {
            selectedTab = 1;
            selectedEntity = 5;
            restoreTab();
            selectEntityTab(selectedEntity);
        }
    }

    /**
     * selectTab indexes this layout's children by tab position, so the filter tab must be child 0
     * and the saved-filter tab child 1, as the click handlers pass them.
     */
    private LinearLayout toggleLayout;

    /**
     * Every child is first reset to the unselected style, then only the child at pos is
     * highlighted. pos must be a valid child index and every child background must be a
     * GradientDrawable, or the casts and the highlight fail.
     */
    private void selectTab(int pos) {
        selectedTab = pos;
        for (int i = 0; i < toggleLayout.getChildCount(); i++) {
            TextView childAt = (TextView) toggleLayout.getChildAt(i);
            GradientDrawable mDrawable = (GradientDrawable) childAt.getBackground();
            mDrawable.setColor(StyleHelper.getInstance().getColor("HEADER_COLOR"));
            mDrawable.setStroke(StorePulseUtils.dpToPx(2), ContextCompat.getColor(this, R.color.transparent));
            childAt.setTextColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
            childAt.setTypeface(null, 0);
        }
        highlightTab(toggleLayout.getChildAt(pos));
    }

    /**
     * Swaps the two header colors: the background takes the header text color and the text takes
     * the header color.
     */
    private void highlightTab(View view) {
        GradientDrawable mDrawable = (GradientDrawable) view.getBackground();
        mDrawable.setColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
        ((TextView) view).setTextColor(StyleHelper.getInstance().getColor("HEADER_COLOR"));
    }

    private TextView menuTitleView;

    private void setupMenu(boolean showFilters) {
        if (toolbarContainer != null) {
            toolbarContainer.removeAllViews();
            // The menu is rebuilt from scratch on every call, so done, menuTitleView and toggleLayout
            // are replaced each time.
            View menuView = LayoutInflater.from(this).inflate(R.layout.filter_menu_layout, null, false);
            menuView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StorePulseUtils.dpToPx(40)));
            done = menuView.findViewById(R.id.sectionDone);
            toolbarContainer.addView(menuView);
            menuTitleView = menuView.findViewById(R.id.title);
            if (menuTitleView != null) {
                menuTitleView.setText(getString(R.string.FILTER));
            }
            toggleLayout = menuView.findViewById(R.id.ll_toggle);
            // The toggle's own background uses the header text color for both fill and stroke, so
            // unselected tabs, filled with the header color, appear as cut-outs inside it.
            GradientDrawable mDrawable = (GradientDrawable) toggleLayout.getBackground();
            mDrawable.setColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
            mDrawable.setStroke(StorePulseUtils.dpToPx(2), StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
            TextView filterText = toggleLayout.findViewById(R.id.filterTab);
            TextView savedText = toggleLayout.findViewById(R.id.savedFilterTab);
            filterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filter tab is blocked while a system filter is loaded. The user must
                    // stay on saved filters until another filter replaces it.
                    if (isSystemFilter()) {
                        StorePulseUtils.showToast(FilterActivity.this, getString(R.string.SYSTEM_FILTER_SEL_ERROR));
                        return;
                    }
                    // removeEntityFragment rebuilds the menu and may restore a different tab, so
                    // selectTab(0) runs after it to win.
                    removeEntityFragment(v);
                    selectTab(0);
                }
            });
            savedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // savedText has the id R.id.savedFilterTab, so onGetEntity maps this click to
                    // entity 5, the saved-filter list.
                    onGetEntity(v);
                    selectTab(1);
                }
            });
            if (showFilters) {
                restoreTab();
            }
            ImageButton button = menuView.findViewById(R.id.ib_back_navigation);
            button.setVisibility(View.VISIBLE);
            // Back clicks go to this activity's onClick, which closes an open entity screen first
            // and leaves the activity only when none is open or the filter is a system filter.
            button.setOnClickListener(this);
            if (StorePulseUtils.isTablet(this)) {
                button.setImageResource(R.drawable.ic_action_delete);
            } else {
                button.setImageResource(R.drawable.back_arrow3);
            }
        }
    }

    /**
     * Reapplies the current tab's highlight, falling back to the filter tab when none is recorded.
     */
    private void restoreTab() {
        if (selectedTab == -1) {
            selectTab(0);
        } else {
            selectTab(selectedTab);
        }
    }

    /**
     * Entity screens other than saved filters replace the tab toggle with a done button that
     * closes the fragment. INVISIBLE keeps the toggle's space so the title does not shift.
     */
    private void showDoneMode() {
        if (toolbarContainer != null) {
            toggleLayout.setVisibility(View.INVISIBLE);
            done.setVisibility(View.VISIBLE);
            // submitFilter reaches removeEntityFragment through this listener via performClick, so
            // the listener must be set before submitFilter is called.
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeEntityFragment(null);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        // The spinner reports choices back through onSourceSelected, since this activity is passed
        // as its listener.
        presenter = new SourceSpinnerView(this, findViewById(R.id.sourceLayout), this);
        if (forCalendar) {
            presenter.show();
            presenter.init();
        } else
            presenter.hide();

        mSortList = findViewById(R.id.sort_list);
        mApplySection = findViewById(R.id.sectionApply);
        mProjectTypeCountView = ((TextView) findViewById(R.id.tvProjectTypes));
        mMessageCountView = ((TextView) findViewById(R.id.tvMessageType));
        mStatusCountView = ((TextView) findViewById(R.id.tvStatus));
        mPriorityCountView = ((TextView) findViewById(R.id.tvPriority));
        mProjectTypesText = ((TextView) findViewById(R.id.tvSelectedTextProjectType));
        mMessageTypesText = ((TextView) findViewById(R.id.tvSelectedTextMessageType));
        mStatusText = ((TextView) findViewById(R.id.tvSelectedTextStatus));
        mPriorityText = ((TextView) findViewById(R.id.tvSelectedPriorityText));
        tagLayout = findViewById(R.id.tagLayout);
        titleLayout = findViewById(R.id.titleEditText);
        executionLayout = findViewById(R.id.viewExecutionLayout);
        executionUnitLayout = findViewById(R.id.viewExecutionUnitLayout);
        separatorLayout = findViewById(R.id.separator);
        mExecutionText = ((TextView) findViewById(R.id.tvSelectedExecution));
        mViewExecutionUnitText = ((TextView) findViewById(R.id.tvSelectedExecutionUnit));
        // Feed mode shows the tag row. Calendar mode hides it and shows the execution level and
        // unit rows only when showMyProjectTypes is false; in feed mode those rows keep their
        // layout state.
        if (!forCalendar) {
            tagLayout.setVisibility(View.VISIBLE);
        } else {
            tagLayout.setVisibility(View.GONE);
            if (!showMyProjectTypes) {
                executionLayout.setVisibility(View.VISIBLE);
                executionUnitLayout.setVisibility(View.VISIBLE);
                separatorLayout.setVisibility(View.VISIBLE);
            }
        }

        mCheckBox = findViewById(R.id.sortCheckBox);
        mFilterSearchEdit = findViewById(R.id.filterSearchEdit);

        // Tapping anywhere on the title row focuses the search field, puts the cursor at the end
        // and opens the keyboard.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFilterSearchEdit.requestFocus();
                mFilterSearchEdit.setSelection(mFilterSearchEdit.getText().length());
                KeyboardUtil.showKeyboard(FilterActivity.this);
            }
        });
        mFilterSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                mFilterSearchEdit.setSelection(mFilterSearchEdit.getText().length());
            }
        });
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                setSortEnabled(checked);
            }
        });

        save_filter_btn = ((Button) findViewById(R.id.save_filter_btn));
        filterButtons = findViewById(R.id.btn_layout);
        save_filter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSaveDialog();
            }
        });

        findViewById(R.id.apply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An apply marks the filter active, and a null or empty filterId is normalised to
                // "". applyFilter may still refuse to finish if the search text fails validation.
                if (mFilter != null) {
                    mFilter.filterActive = true;
                    if (StorePulseUtils.isEmptyString(mFilter.filterId)) {
                        mFilter.filterId = "";
                    }
                }
                applyFilter();
            }
        });
        findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets the model and then writes the empty state back into every view.
                // setText(null) fires the search watcher, which sets feedTitle to null. Unchecking
                // the sort toggle sets sortActive to false through setSortEnabled.
                resetModel();
                mFilterSearchEdit.setText(null);
                refreshSummaryViews();
                setupSortList();
                mCheckBox.setChecked(false);
                setResult(RESULT_OK);
                // When a sort field is stored under preference "25", SortOption.applyTo is called
                // on the cleared filter before finishing.
                String sortField = AppPreferences.getInstance().getString("25");
                if (!TextUtils.isEmpty(sortField)) {
                    SortOption.applyTo(FilterActivity.this, mFilter);
                }
                finish();
            }
        });
        setTitleText(getString(R.string.FILTER));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so the summary rows pick up changes made
        // while another screen was in front.
        refreshSummaryViews();
    }

    private void applyFilter() {

        // Search text containing regex special characters is refused: the error is shown on the
        // field and the activity stays open. Otherwise the result is RESULT_OK and the activity
        // finishes, leaving the edits in mFilter.
        if (mFilterSearchEdit != null && StorePulseUtils.containsSpecialRegexChars(mFilterSearchEdit.getText().toString())) {
            mFilterSearchEdit.setError(getString(R.string.FILTER_STRING_VALIDATE_ERROR, "^$?*"));
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The literal is the receiver of the comparison, so a null filterType yields false rather than
     * failing. The case is ignored.
     */
    private boolean isSystemFilter() {
        return "SYSTEM".equalsIgnoreCase(mFilter.filterType);
    }

    /**
     * Writes straight into mFilter.sortActive. A disabled list is dimmed to 0.6 alpha and cannot
     * be dragged. mSortList must be a DragdropListView for the cast.
     */
    private void setSortEnabled(boolean enabled) {
        mFilter.sortActive = enabled;
        mSortList.setAlpha(enabled ? 1 : 0.6f);
        ((DragdropListView) mSortList).setDragEnabled(enabled);
    }

    @Override
    public void onBackPressed() {
        // Only the result code differs from apply. Edits already written into mFilter are not
        // undone here.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.ib_back_navigation:
                    // With no entity screen open, or with a system filter, back leaves the
                    // activity. Otherwise it only closes the entity fragment.
                    if (isSystemFilter() || selectedEntity == -1) {
                        onBackPressed();
                    } else {
                        removeEntityFragment(null);
                    }
                    break;
                case R.id.ivDeleteTag:
                    // Each delete icon's tag holds its chip's position in flexBox, as set by
                    // renderTags.
                    int tag = (int) view.getTag();
                    flexBox.removeViewAt(tag);
                    StringBuilder tagValue = new StringBuilder();
                    // After a removal the remaining icons are renumbered so their tags match their
                    // new positions. The tag string is rebuilt from the chip texts: for chips a,
                    // b, c with index 1 deleted, the icons become 0 and 1 and the string becomes
                    // "a,c," and then "a,c".
                    for (int j = 0; j < flexBox.getChildCount(); j++) {
                        View child = flexBox.getChildAt(j);
                        ImageView ivDeleteTag = child.findViewById(R.id.ivDeleteTag);
                        ivDeleteTag.setTag(j);
                        tagValue.append(((TextView) child.findViewById(R.id.tagText)).getText().toString()).append(",");
                    }
                    mFilter.tags = !TextUtils.isEmpty(tagValue.toString()) ? tagValue.substring(0, tagValue.length() - 1) : "";
                    // When the last chip is removed, tags becomes "" and the box is hidden.
                    if (tagValue.length() < 1) {
                        flexBox.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure in either branch, such as a missing or non-integer tag, is logged and
            // the click is ignored.
            AppLogger.logException(logTag, e);
        }
    }

    /**
     * Maps a clicked row to an entity mode: project types 1, message types 2, status 3, priority
     * 4, saved filters 5, execution level 6, execution unit 7. The tag row instead starts the tag
     * search screen with request code 8, which onActivityResult handles. Any other id is ignored.
     */
    public void onGetEntity(View v) {
        switch (v.getId()) {
            case R.id.tagLayout:
                Intent tagSearchIntent = new Intent(this, SmartSearchTagSelectionActivity.class);
                tagSearchIntent.putExtra("TAGS", mFilter.tags);
                startActivityForResult(tagSearchIntent, 8);
                break;
            case R.id.viewProjectTypes:
                selectEntityTab(1);
                break;
            case R.id.viewMessageTypes:
                selectEntityTab(2);
                break;
            case R.id.viewPriorityList:
                selectEntityTab(4);
                break;
            case R.id.viewStatusList:
                selectEntityTab(3);
                break;
            case R.id.savedFilterTab:
                selectEntityTab(5);
                break;
            case R.id.viewExecutionLayout:
                selectEntityTab(6);
                break;
            case R.id.viewExecutionUnitLayout:
                selectEntityTab(7);
                break;
        }
    }

    /**
     * Opens the fragment for the mode and titles the menu for it. Only mode 5 opens without done
     * mode, since picking a saved filter acts at once. Positions outside 1 to 7 do nothing.
     */
    private void selectEntityTab(int pos) {
        switch (pos) {
            case 1:
                openEntityFragment(1, false);
                menuTitleView.setText(getString(R.string.EVENT_TYPE));
                break;
            case 2:
                openEntityFragment(2, false);
                menuTitleView.setText(getString(R.string.MESSAGE_TYPE));
                break;
            case 6:
                openEntityFragment(6, false);
                menuTitleView.setText(getString(R.string.EXEC_LEVEL));
                break;
            case 7:
                openEntityFragment(7, false);
                menuTitleView.setText(getString(R.string.UNIT_NAME));
                break;
            case 3:
                openEntityFragment(3, false);
                menuTitleView.setText(getString(R.string.STATUS));
                break;
            case 4:
                openEntityFragment(4, false);
                menuTitleView.setText(getString(R.string.PRIORITY));
                break;
            case 5:
                openEntityFragment(5, true);
                menuTitleView.setText(getString(R.string.SAVED_FILTER));
                break;
        }
    }

    /**
     * The sort list comes from the first available source: the filter's own sortOptions; else
     * sortBy and sortOrder in its query map; else options parsed from preference "25"; else the
     * resource arrays, with every order set to "A".
     */
    @SuppressWarnings("unchecked")
    public void setupSortList() {
        ArrayList<SortOption> sortItems = mFilter.sortOptions;
        if (!StorePulseUtils.isEmptyList(sortItems)) {
            mSortItems = sortItems;
        } else {
            // Read defaults
            HashMap<String, String> queryMap = mFilter.toQueryMap();
            // The two comma lists are paired by index. sortBy "f1,f2" with sortOrder "o1,o2" gives
            // f1/o1 and f2/o2. sortOrder must have at least as many entries as sortBy, or indexing
            // past its end throws.
            if (!StorePulseUtils.isEmptyMap(queryMap) && queryMap.containsKey("sortBy") && queryMap.containsKey("sortOrder")) {
                // The checkbox listener writes mFilter.sortActive, so checking or unchecking here
                // carries through to the final sync at the end of this method.
                mCheckBox.setChecked(true);
                String[] sortBy = queryMap.get("sortBy").split(",");
                String[] sortOrders = queryMap.get("sortOrder").split(",");
                mSortItems = new ArrayList<>();
                for (int i = 0; i < sortBy.length; i++) {
                    SortOption s = new SortOption();
                    s.setField(sortBy[i]);
                    s.setLabel(SortOption.labelFor(this, sortBy[i]));
                    s.setOrder(sortOrders[i]);
                    mSortItems.add(i, s);
                }
            } else {
                mCheckBox.setChecked(false);
                String sortField = AppPreferences.getInstance().getString("25");
                if (!TextUtils.isEmpty(sortField)) {
                    mSortItems = SortOption.parseAll(this);
                } else {
                    // Titles and codes are paired by index and the loop runs over the titles, so
                    // the code array needs at least as many entries.
                    String[] titles = getResources().getStringArray(R.array.sort_title_array);
                    String[] titleCodes = getResources().getStringArray(R.array.sort_code_array);
                    int size = titles.length;
                    mSortItems = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        SortOption s = new SortOption();
                        s.setLabel(titles[i]);
                        s.setField(titleCodes[i]);
                        s.setOrder("A");
                        mSortItems.add(i, s);
                    }
                }
            }
        }

        // A one-element array lets the anonymous drop listener replace the adapter reference,
        // since captured locals must stay effectively final.
        final SortOrderAdapter[] adapter = {new SortOrderAdapter(FilterActivity.this, R.layout.list_item_sort, mSortItems, forCalendar)};
        mSortList.setAdapter(adapter[0]);
        ((DragdropListView) mSortList).setDragEnabled(mFilter.sortActive);
        ((DragdropListView) mSortList).setDropListener(new ProgressListener() {

            // While an item is dragged, the parent is asked not to intercept touches so that a
            // scrolling container does not take over the gesture. onComplete gives the touches
            // back.
            @Override
            public void onStart() {
                mSortList.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onComplete() {
                mSortList.getParent().requestDisallowInterceptTouchEvent(false);
            }

            @Override
            public void onProgress(int from, int to) {
                // The filter is fetched again by mode, then a new adapter over the same mSortItems
                // list receives the from and to positions. The list itself keeps its current
                // adapter and is forced to redraw.
                mFilter = getFeedFilter(forCalendar);
                adapter[0] = new SortOrderAdapter(FilterActivity.this, R.layout.list_item_sort, mSortItems, forCalendar);
                adapter[0].onProgress(from, to);
                mSortList.invalidateViews();
                mSortList.refreshDrawableState();
                mSortList.invalidate();
                adapter[0].notifyDataSetChanged();
            }
        });
        // Brings the toggle back in line with sortActive after the branches above may have changed
        // it.
        mCheckBox.setChecked(mFilter.sortActive);
    }

    /**
     * The menu is rebuilt first so the tab toggle comes back. The removal uses the mirror of the
     * opening transition: AppIn for saved filters, AppOut for the others. Closing the saved-filter
     * list falls back to the filter tab.
     */
    public void removeEntityFragment(View v) {
        setupMenu(true);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager.findFragmentByTag("FilterEntityFragment");
        if (fragment != null) {
            FragmentTransitions
                    .applyTransition(supportFragmentManager.beginTransaction()
                            , selectedEntity == 5 ? FragmentTransitions.Transition.AppIn : FragmentTransitions.Transition.AppOut)
                    .remove(fragment)
                    .commit();
            if (selectedEntity == 5) {
                selectedTab = 0;
            }
            selectedEntity = -1;
            // Pops the back-stack entry that openEntityFragment added together with the fragment.
            supportFragmentManager.popBackStackImmediate();
            restoreTab();
        }
        // These run whether or not a fragment was open, so the done button is hidden, the apply
        // buttons return and the summaries show any picks made in the fragment.
        done.setVisibility(View.GONE);
        filterButtons.setVisibility(View.VISIBLE);
        refreshSummaryViews();
    }

    /**
     * Only one entity fragment exists at a time: when one tagged "FilterEntityFragment" is already
     * present, no new one is created and selectedEntity keeps its value. The fragment receives the
     * mode, the source and, for the calendar only, sourceId, and gets filterId as its keyword.
     */
    private void openEntityFragment(int mode, boolean showImmediate) {
        if (!showImmediate) {
            showDoneMode();
        } else {
            done.setVisibility(View.GONE);
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager.findFragmentByTag("FilterEntityFragment");
        if (fragment == null) {
            selectedEntity = mode;
            String source = forCalendar ? "CALENDAR" : "FEED";
            String cSourceId = forCalendar ? sourceId : "";
            fragment = FilterEntityFragment.newInstance(mode, source, cSourceId);
            if (fragment != null)
                ((FilterEntityFragment) fragment).setKeyword(mFilter.filterId);
            // System filters open without a transition. Otherwise saved filters slide with AppOut
            // and the other entities with AppIn, the reverse of removeEntityFragment.
            if (isSystemFilter()) {
                supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.fragment, fragment, "FilterEntityFragment")
                        .addToBackStack(null)
                        .commit();
            } else {
                FragmentTransitions
                        .applyTransition(supportFragmentManager
                                .beginTransaction(), mode == 5 ? FragmentTransitions.Transition.AppOut : FragmentTransitions.Transition.AppIn)
                        .replace(R.id.fragment, fragment, "FilterEntityFragment")
                        .addToBackStack(null)
                        .commit();
            }
        }
        // The apply and save buttons stay hidden while any entity screen is up, even when no new
        // fragment was added.
        filterButtons.setVisibility(View.GONE);
    }

    private void refreshSummaryViews() {

        // An empty feedTitle leaves the field's current text untouched rather than clearing it.
        if (!StorePulseUtils.isEmptyString(mFilter.feedTitle)) {
            mFilterSearchEdit.setText(mFilter.feedTitle);
            mFilterSearchEdit.setSelection(mFilterSearchEdit.getText().length());
        }

        mFilterSearchEdit.removeTextChangedListener(mSearchWatcher);
        // Every edit writes back into the model: non-empty text becomes feedTitle and an empty
        // field sets it to null.
        mFilterSearchEdit.addTextChangedListener(mSearchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    mFilter.feedTitle = editable.toString();
                } else {
                    mFilter.feedTitle = null;
                }
            }
        });

        if (!forCalendar)
            renderTags(mFilter.tags);
        // The cached project-type map is picked by mode: "PROJECT_TYPE_LIST_MAP_MYPROJ" or
        // "PROJECT_TYPE_LIST_MAP_STOREPROJ" for the calendar, depending on showMyProjectTypes, and
        // "PROJECT_TYPE_LIST_MAP_INC" for the feed.
        HashMap<String, ProjectType> eventTypesMap;
        if (forCalendar) {
            if (showMyProjectTypes) {
                eventTypesMap = (HashMap<String, ProjectType>) AppPreferences.getInstance().getObject("PROJECT_TYPE_LIST_MAP_MYPROJ", new TypeToken<HashMap<String, ProjectType>>() {
                }.getType());
            } else {
                eventTypesMap = (HashMap<String, ProjectType>) AppPreferences.getInstance().getObject("PROJECT_TYPE_LIST_MAP_STOREPROJ", new TypeToken<HashMap<String, ProjectType>>() {
                }.getType());
            }
        } else {
            eventTypesMap = (HashMap<String, ProjectType>) AppPreferences.getInstance().getObject("PROJECT_TYPE_LIST_MAP_INC", new TypeToken<HashMap<String, ProjectType>>() {
            }.getType());
        }

        // The count is the number of selected ids, but only ids found in the map add a name, so
        // ids {a, b} with only a cached show a's name and a count of 2. The map is read for every
        // id, so it must be cached whenever ids are selected.
        int count = mFilter.feedTypeIds.size();
        StringBuilder builder = new StringBuilder(0);
        if (count > 0) {
            for (String s : mFilter.feedTypeIds) {
                if (eventTypesMap.get(s) != null) {
                    builder.append(eventTypesMap.get(s).getTypeName()).append(",");
                }
            }
            int len = builder.length();
            // Drops the trailing comma. With an empty builder the length guard yields substring(0,
            // 0), an empty string.
            mProjectTypesText.setText(builder.substring(0, len > 1 ? len - 1 : 0));

            mProjectTypeCountView.setText(String.valueOf(count));
            showView(mProjectTypeCountView);
        } else {
            // No selection means no restriction, so the row reads ALL and the count badge is
            // hidden.
            ViewUtils.setTextFromResource(mProjectTypesText, R.string.ALL);
            mProjectTypeCountView.setText(String.valueOf(0));
            mProjectTypeCountView.setVisibility(View.GONE);
        }

        // Same pattern as project types, reading names from the map cached under preference "11".
        HashMap<String, Feed> messageTypes = (HashMap<String, Feed>) AppPreferences.getInstance().getObject("11", new TypeToken<HashMap<String, Feed>>() {
        }.getType());
        count = mFilter.messageTypes.size();
        builder.setLength(0);
        if (count > 0) {
            for (String s : mFilter.messageTypes) {
                if (messageTypes.get(s) != null) {
                    builder.append(messageTypes.get(s).getName()).append(",");
                }
            }
            int len = builder.length();
            mMessageTypesText.setText(builder.substring(0, len > 1 ? len - 1 : 0));

            mMessageCountView.setText(String.valueOf(count));
            showView(mMessageCountView);
        } else {
            mMessageCountView.setText(String.valueOf(0));
            ViewUtils.setTextFromResource(mMessageTypesText, R.string.ALL);
            mMessageCountView.setVisibility(View.GONE);
        }

        count = mFilter.statuses.size();
        builder.setLength(0);
        if (count > 0) {
            ArrayList<StatusItem> statusItems = (ArrayList<StatusItem>) AppPreferences.getInstance().getObject("15", new TypeToken<ArrayList<StatusItem>>() {
            }.getType());

            for (String s : mFilter.statuses) {
                // Lookup relies on StatusItem equality against an item built from the code alone.
                // Codes with no match are left out of the text but still counted.
                int index = statusItems.indexOf(new StatusItem(s));
                if (index != -1)
                    builder.append(statusItems.get(index).getName()).append(",");
            }
            mStatusCountView.setText(String.valueOf(count));
            int len = builder.length();
            mStatusText.setText(builder.substring(0, len > 1 ? len - 1 : 0));
            showView(mStatusCountView);
        } else {
            mStatusCountView.setText("0");
            // Unlike the other rows, an empty status selection shows ACTIVE instead of ALL.
            ViewUtils.setTextFromResource(mStatusText, R.string.ACTIVE);
            mStatusCountView.setVisibility(View.GONE);
        }

        count = mFilter.priorities.size();
        builder.setLength(0);
        if (count > 0) {
            mPriorityCountView.setText(String.valueOf(count));

            ArrayList<Notice> noticeList = (ArrayList<Notice>) AppPreferences.getInstance().getObject("14", new TypeToken<ArrayList<Notice>>() {
            }.getType());

            // Without cached notices the row falls back to the set's own toString form of the raw
            // codes.
            String labels = mFilter.priorities.toString();

            if (!StorePulseUtils.isEmptyList(noticeList)) {
                // Cached notices become code and label pairs, and each selected code is matched by
                // CodedOption equality, so the row shows labels such as "[label1, label2]" in
                // selection order.
                ArrayList<CodedOption> serverPriorityOptions = new ArrayList<>(0);
                for (Notice n : noticeList) {
                    CodedOption option = new CodedOption();
                    option.code = n.getPriority();
                    option.label = n.getText();
                    serverPriorityOptions.add(option);
                }

                ArrayList<String> serverPriorityTitles = new ArrayList<>();
                ArrayList<Integer> selectedPriorities = new ArrayList<>(mFilter.priorities);

                for (int i = 0; i < selectedPriorities.size(); i++) {

                    CodedOption option = new CodedOption();
                    option.code = selectedPriorities.get(i);

                    // Selected priority codes missing from the cached notices are skipped.
                    int index = serverPriorityOptions.indexOf(option);
                    if (index != -1)
                        serverPriorityTitles.add(serverPriorityOptions.get(index).label);
                }

                labels = serverPriorityTitles.toString();
            }

            mPriorityText.setText(StorePulseUtils.stripQuotes(labels));
            showView(mPriorityCountView);
        } else {
            mPriorityCountView.setText("0");
            ViewUtils.setTextFromResource(mPriorityText, R.string.ALL);
            mPriorityCountView.setVisibility(View.GONE);
        }

        count = mFilter.calFilterOrgLevel.size();
        builder.setLength(0);
        if (count > 0) {
            // If the chosen execution level differs from the one stored under "49", the unit
            // choice is cleared and the cached units under "48" removed, because units belong to a
            // level. The new level is then stored. firstKey must not return null here.
            String selected = FilterEntityFragment.firstKey(mFilter.calFilterOrgLevel);
            String savedSelected = AppPreferences.getInstance().getString("49");
            if (!selected.equals(savedSelected)) {
                mFilter.calFilterUnit.clear();
                AppPreferences.getInstance().remove("48");
                AppPreferences.getInstance().putString("49", selected);
            }
            mExecutionText.setText(StorePulseUtils.stripQuotes(mFilter.calFilterOrgLevel.values().toString()));
        } else {
            // With no level chosen, the stored level and any unit are dropped too, so the unit row
            // below shows PLEASE_SELECT.
            AppPreferences.getInstance().remove("49");
            mFilter.calFilterUnit.clear();
            ViewUtils.setTextFromResource(mExecutionText, R.string.PLEASE_SELECT);
        }


        count = mFilter.calFilterUnit.size();
        builder.setLength(0);
        if (count > 0) {
            mViewExecutionUnitText.setText(StorePulseUtils.stripQuotes(mFilter.calFilterUnit.values().toString()));
        } else {
            ViewUtils.setTextFromResource(mViewExecutionUnitText, R.string.PLEASE_SELECT);
        }
    }


    /**
     * The saved filter is unpacked on the thread pool, and the progress dialog is shown after the
     * task is queued. The model is reset and then filled only from non-empty fields. onLoaded
     * reads the returned filter, so a null saved filter is not supported.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onEntitySelected(final SavedFilter savedFilter) {
        new AsyncTask<SavedFilter, Void, SavedFilter>() {
            @Override
            protected SavedFilter doInBackground(SavedFilter... savedFilters) {
                SavedFilter filter = savedFilters[0];
                if (filter != null) {
                    resetModel();
                    // Only a SYSTEM type is copied into the model, which makes isSystemFilter lock
                    // the filter tab and send the back button straight out.
                    if ("SYSTEM".equalsIgnoreCase(filter.getType())) {
                        mFilter.filterType = filter.getType();
                    }
                    if (!StorePulseUtils.isEmptyString(filter.getSubtitle())) {
                        mFilter.filterId = filter.getSubtitle();
                    }
                    if (!StorePulseUtils.isEmptyString(filter.getName())) {
                        mFilter.statusText = filter.getName();
                    }
                    if (!StorePulseUtils.isEmptyString(filter.getStatus())) {
                        String[] statuses = filter.getStatus().split(",");
                        mFilter.statuses.addAll(Arrays.asList(statuses));
                    }
                    if (!StorePulseUtils.isEmptyString(filter.getMessageType())) {
                        String[] msgTypes = filter.getMessageType().split(",");
                        mFilter.messageTypes.addAll(Arrays.asList(msgTypes));
                    }
                    // The end-time field's comma list is loaded into feedTypeIds, and further down
                    // the from-time field becomes feedTitle.
                    if (!StorePulseUtils.isEmptyString(filter.getEndTime())) {
                        String[] eventTypes = filter.getEndTime().split(",");
                        mFilter.feedTypeIds.addAll(Arrays.asList(eventTypes));
                    }
                    // Sorting is switched on only when both the order and field lists are present;
                    // otherwise sortActive is cleared.
                    if (!StorePulseUtils.isEmptyString(filter.getSortOrder()) && !StorePulseUtils.isEmptyString(filter.getSortBy())) {
                        List<String> sortOrders = Arrays.asList(filter.getSortOrder().split(","));
                        List<String> sortBy = Arrays.asList(filter.getSortBy().split(","));

                        // Labels are looked up from the saved sort fields. The loop stops at the
                        // shorter of the two lists, so lists of unequal length are cut short
                        // rather than indexed past their end.
                        if (!sortBy.isEmpty()) {

                            ArrayList<SortOption> sortOptions = new ArrayList<>(0);
                            for (int i = 0; i < sortBy.size() && i < sortOrders.size(); i++) {
                                SortOption option = new SortOption();
                                try {
                                    // If no label is found for a field, the raw field name is used
                                    // as its label.
                                    option.setLabel(SortOption.labelFor(FilterActivity.this, sortBy.get(i)));
                                } catch (Exception e) {
                                    option.setLabel(sortBy.get(i));
                                    AppLogger.logException(logTag, e);
                                }
                                option.setField(sortBy.get(i));
                                option.setOrder(sortOrders.get(i));
                                sortOptions.add(option);
                            }

                            mFilter.sortOptions.addAll(sortOptions);
                            mFilter.sortActive = true;

                        } else {
                            mFilter.sortActive = false;
                        }
                    } else {
                        mFilter.sortActive = false;
                    }
                    if (!StorePulseUtils.isEmptyString(filter.getFromTime())) {
                        mFilter.feedTitle = filter.getFromTime();
                    }

                    if (!StorePulseUtils.isEmptyString(filter.getEventTags())) {
                        mFilter.tags = filter.getEventTags();
                    }


                    // Each comma-separated priority is parsed as an int. Entries that fail to
                    // parse are logged and skipped, and the rest are kept.
                    if (!StorePulseUtils.isEmptyString(filter.getPriority())) {
                        List<String> selectedPriorities = Arrays.asList(filter.getPriority().split(","));
                        for (String priority : selectedPriorities) {
                            try {
                                mFilter.priorities.add(Integer.parseInt(priority));
                            } catch (Exception e) {
                                AppLogger.logException(logTag, e);
                            }
                        }
                    }

                    if (!StorePulseUtils.isEmptyString(filter.getEventLabel())) {
                        // The event label is matched, ignoring case, against the group levels
                        // cached under "47". The first match becomes the only execution level and
                        // is stored under "49", the key refreshSummaryViews compares against.
                        GroupResponse groups = (GroupResponse) AppPreferences.getInstance().
                                getObject("47",
                                        new TypeToken<GroupResponse>() {
                                        }.getType());

                        if (groups != null && !StorePulseUtils.isEmptyList(groups.getGroups())) {
                            for (GroupResponse.Group g : groups.getGroups()) {
                                if (g.getGroupLevel().equalsIgnoreCase(filter.getEventLabel())) {
                                    // Save selected
                                    AppPreferences.getInstance().putString("49", g.getGroupLevel());
                                    mFilter.calFilterOrgLevel.clear();
                                    mFilter.calFilterOrgLevel.put(g.getGroupLevel(), g.getGroupName());
                                    break;
                                }
                            }
                        }
                    }
                    if (!StorePulseUtils.isEmptyString(filter.getSupplier())) {
                        String unitDetails = "";
                        try {
                            // The unit list is fetched synchronously, which is allowed here
                            // because this runs off the main thread. It asks for the units of the
                            // saved event label. On any failure unitDetails stays empty and the
                            // unit is not restored.
                            CalenderService calenderService = ApiClient.createStringService(FilterActivity.this, CalenderService.class, StorePulseUtils.getServerUrl(FilterActivity.this));
                            unitDetails = calenderService.getUnitDetails(StorePulseUtils.getDomainId(FilterActivity.this),
                                    StorePulseUtils.getLoginAuthToken(), filter.getEventLabel(), StorePulseUtils.getLangCode());
                        } catch (Exception e) {
                            AppLogger.logException(logTag, e);
                        }

                        StoreResponse units;
                        if (!StorePulseUtils.isEmptyString(unitDetails)) {
                            units = new Gson().fromJson(unitDetails, StoreResponse.class);
                            if (units != null) {
                                // The parsed units are cached under "48", and the first unit whose
                                // key matches the supplier, ignoring case, becomes the only unit
                                // selection.
                                AppPreferences.getInstance().putObject("48", units);
                                for (StoreResponse.StoreEntry s : units.getStores()) {
                                    if (s.getUnitSkey().equalsIgnoreCase(filter.getSupplier())) {
                                        mFilter.calFilterUnit.clear();
                                        mFilter.calFilterUnit.put(s.getUnitSkey(), s.getStoreName());
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }
                return filter;
            }


            @Override
            protected void onPostExecute(SavedFilter s) {
                onLoaded(s);
            }

            // Runs on the main thread. The search text is set from the saved from-time field,
            // which also writes feedTitle through the watcher. The views and sort list are then
            // rebuilt, filterActive follows the saved flag, and applyFilter finishes the activity
            // unless the text fails validation.
            protected void onLoaded(SavedFilter saved) {
                super.onPostExecute(saved);
                hideProgress();
                if (!StorePulseUtils.isEmptyString(saved.getFromTime())) {
                    mFilterSearchEdit.setText(saved.getFromTime());
                }
                refreshSummaryViews();
                setupSortList();
                mFilter.filterActive = saved.isEnabled();
                applyFilter();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, savedFilter);
        showProgress("");
    }

    /**
     * Clicking done closes the open entity screen through showDoneMode's listener. The apply is
     * posted 100 ms later on the done view so it runs after the close.
     */
    public void submitFilter(boolean apply) {
        done.performClick();
        if (apply) {
            done.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyFilter();
                }
            }, 100);
        }

    }

    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }


    /**
     * The dialog passes the entered name back as the clicked view's tag. A null tag does nothing,
     * and only a String tag starts the save. The keyboard is hidden 200 ms later.
     */
    public void showSaveDialog() {
        StorePulseUtils.showInputDialog(this, getString(R.string.SAVING_FILTER_TITLE), getString(R.string.ENTER_FILTER_NAME),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null) {
                            done.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideKeyboard();
                                }
                            }, 200);
                            Object tag = v.getTag();
                            if (tag instanceof String) {
                                saveFilterRemote((String) tag);
                            }
                        }
                    }
                }
        );
    }

    private void saveFilterRemote(String name) {
        String[] strings = new String[1];
        strings[0] = buildFilterQuery();
        // An empty query means nothing is selected, so an error dialog is shown and no request is
        // sent. In calendar mode the query always carries a SOURCE part, so this check only stops
        // feed-mode saves.
        if (StorePulseUtils.isEmptyString(strings[0])) {
            StorePulseUtils.showConfirmDialog(this, getString(R.string.ERROR), getString(R.string.FILTER_SELECT_OPTIONS), getString(R.string.OK), null, null, null, false);
            return;
        }
        showProgress(getString(R.string.LOADING_TITLE));
        RSPAuthenticationService service = ApiClient.createStringService(this, RSPAuthenticationService.class, StorePulseUtils.getServerUrl(this));
        service.saveFilter(StorePulseUtils.getAuthToken(this), name, strings[0],
                StorePulseUtils.getOrgLevel(),
                forCalendar ? "CALENDAR" : "FEED",
                StorePulseUtils.getUserId(),
                StorePulseUtils.getDomainId(this),
                StorePulseUtils.getUserId(),
                StorePulseUtils.getUnitId(),
                StorePulseUtils.getDeptId(),
                new Callback<String>() {
                    @Override
                    public void success(String response, Response _response) {
                        handleResponse(response, _response);
                    }

                    // STATUS_OK is checked first, so a response containing both markers counts as
                    // success. For an error reply the text after the last "|" is shown: "ER|msg"
                    // shows "msg", and with no "|" the whole response is shown. A reply with
                    // neither marker only hides the progress.
                    public void handleResponse(String response, Response _response) {
                        hideProgress();
                        if (!StorePulseUtils.isEmptyString(response)) {
                            if (response.contains(Constants.STATUS_OK)) {
                                StorePulseUtils.showToast(FilterActivity.this, getString(R.string.FILTER_SAVED_SUCCESS_MSG));
                            } else if (response.contains("ER")) {
                                String errMsg = response.substring(response.lastIndexOf("|") + 1);
                                StorePulseUtils.showToast(FilterActivity.this, errMsg);
                            }
                        } else {
                            StorePulseUtils.showToast(FilterActivity.this, getString(R.string.ART_ERROR));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A transport failure hides the progress and is logged, with no message
                        // shown to the user.
                        hideProgress();
                        AppLogger.logException(logTag, error);
                    }
                });
    }

    @NonNull
    private String buildFilterQuery() {
        // Each selected part becomes a KEY:value segment ending in ";". Feed title "abc" with tags
        // "t1,t2" gives "FT:abc;EVENT_TAGS:t1,t2;". Empty parts are left out entirely.
        StringBuilder queryBuilder = new StringBuilder(0);

        if (!StorePulseUtils.isEmptyString(mFilter.feedTitle)) {
            queryBuilder.append("FT:").append(mFilter.feedTitle).append(";");
        }

        if (!StorePulseUtils.isEmptyString(mFilter.tags)) {
            queryBuilder.append("EVENT_TAGS:").append(mFilter.tags).append(";");
        }


        if (!StorePulseUtils.isEmptySet(mFilter.statuses)) {
            String statusCodes = mFilter.statuses.toString();
            // Set values are written from their toString form with spaces removed: statuses A and
            // B give "[A, B]" and then "[A,B]" before stripQuotes.
            statusCodes = statusCodes.replaceAll(" ", "");
            queryBuilder.append("ST:").append(StorePulseUtils.stripQuotes(statusCodes)).append(";");
        }

        if (!StorePulseUtils.isEmptySet(mFilter.priorities)) {
            String priorityCodes = mFilter.priorities.toString();
            priorityCodes = priorityCodes.replaceAll(" ", "");
            queryBuilder.append("PR:").append(StorePulseUtils.stripQuotes(priorityCodes)).append(";");
        }

        if (!StorePulseUtils.isEmptySet(mFilter.messageTypes)) {
            String msgTypes = mFilter.messageTypes.toString();
            msgTypes = msgTypes.replaceAll(" ", "");
            queryBuilder.append("MT:").append(StorePulseUtils.stripQuotes(msgTypes)).append(";");
        }

        if (!StorePulseUtils.isEmptySet(mFilter.feedTypeIds)) {
            String eventTypes = mFilter.feedTypeIds.toString();
            eventTypes = eventTypes.replaceAll(" ", "");
            queryBuilder.append("ET:").append(StorePulseUtils.stripQuotes(eventTypes)).append(";");
        }


        if (!StorePulseUtils.isEmptyList(mFilter.sortOptions)) {
            // Sort fields and orders are written only when sorting is on, as two comma lists kept
            // in the same order: options f1/A and f2/A give "SB:f1,f2;SO:A,A;".
            if (mFilter.sortActive) {
                StringBuilder sortBy = new StringBuilder(0);
                StringBuilder sortOrders = new StringBuilder(0);
                for (SortOption option : mFilter.sortOptions) {
                    sortBy.append(option.getField()).append(",");
                    sortOrders.append(option.getOrder()).append(",");
                }
                queryBuilder.append("SB:").append(sortBy.substring(0, sortBy.length() > 1 ? sortBy.length() - 1 : 0)).append(";");
                queryBuilder.append("SO:").append(sortOrders.substring(0, sortOrders.length() > 1 ? sortOrders.length() - 1 : 0)).append(";");
            }
        }
        // Level and unit are each written as the first key of their map, matching how
        // refreshSummaryViews reads the level.
        if (mFilter.calFilterOrgLevel.size() > 0) {
            queryBuilder.append("EL:").append(FilterEntityFragment.firstKey(mFilter.calFilterOrgLevel)).append(";");
        }
        if (mFilter.calFilterUnit.size() > 0) {
            queryBuilder.append("SU:").append(FilterEntityFragment.firstKey(mFilter.calFilterUnit)).append(";");
        }
        // SOURCE is the only segment written without a trailing ";" and is always last.
        if (forCalendar) {
            queryBuilder.append("SOURCE:").append(showMyProjectTypes ? ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS) : "CALENDAR");
        }
        return queryBuilder.toString();
    }

    /**
     * Calendar filters reload from preferences, with the flag negated from showMyProjectTypes,
     * while feed filters are reset in place. Clear, saved-filter loading and source changes all
     * call this first.
     */
    public void resetModel() {
        if (forCalendar) {
            mFilter.loadFromPreferences(!showMyProjectTypes);
        } else {
            mFilter.reset();
        }
    }


    /**
     * Existing chips are removed before the string is rebuilt, so rendering again never duplicates
     * them. Each chip's delete icon is tagged with the child count before it is added, which is
     * its position, and routes clicks to onClick. A null or empty string hides the box.
     */
    private void renderTags(String tags) {
        if (!TextUtils.isEmpty(tags)) {
            String[] tagArr = tags.split(",");
            if (tags.length() > 0) {
                flexBox.removeAllViews();
                flexBox.setVisibility(View.VISIBLE);
                for (String aTagArr : tagArr) {
                    View child = LayoutInflater.from(this).inflate(R.layout.smart_search_tag, flexBox, false);
                    TextView textView = child.findViewById(R.id.tagText);
                    ImageView ivDeleteIcon = child.findViewById(R.id.ivDeleteTag);
                    textView.setText(aTagArr);
                    int cCount = flexBox.getChildCount();
                    ivDeleteIcon.setTag(cCount);
                    ivDeleteIcon.setOnClickListener(this);
                    flexBox.addView(child, cCount);
                }
            } else {
                flexBox.setVisibility(View.GONE);
            }
        } else {
            flexBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSourceSelected(SourceInfo sourceInfo) {
        // A source change drops the current selections, stores the new source under "43" and
        // finishes. The "SourceChange" extra sets this result apart from apply and clear, which
        // return RESULT_OK with no intent.
        resetModel();
        AppPreferences.getInstance().putObject("43", sourceInfo);
        Intent initResult = new Intent();
        initResult.putExtra("SourceChange", "");
        setResult(RESULT_OK, initResult);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // Request 8 is the tag search started by onGetEntity. The returned TAGS replace the
            // filter's tags outright, and a null value hides the tag box.
            if(requestCode == 8){
                String tags = data.getStringExtra("TAGS");
                mFilter.tags = tags;
                renderTags(tags);
            }
        }
    }
}
