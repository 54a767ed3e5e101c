/*
 * Lets the user pick a report from folders of reports, then a walk type and/or a store unit, and
 * finally builds a report URL that it hands to TakeActionSurveyActivity. onCreate reads a
 * ReportConfig from AppPreferences under reportKey, and buildItems flattens its folders into items
 * and fills unitMap and walkTypeMap, keyed by folder name. onResume calls loadAdapter to show the
 * list. A click goes to selectWalkType or selectReport; each swaps the RecyclerView adapter and
 * ends in openReport. selectedReport and navStack record the current step so goBack can step back,
 * and onBackPressed removes the stored config.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.views.CustomAppCompatCheckBox;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.report.ReportConfig;
import com.valmeza.android.storepulse.model.report.ReportFolder;
import com.valmeza.android.storepulse.model.report.ReportItem;
import com.valmeza.android.storepulse.model.report.ReportNode;
import com.valmeza.android.storepulse.project.report.ReportListAdapter;
import com.valmeza.android.storepulse.project.report.ReportStoreAdapter;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.BackgroundTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;

public class MobilityReportActivity extends LogoutActivity {
  private static final String logTag = MobilityReportActivity.class.getSimpleName();
  /**
   * Preference key under which the ReportConfig is read in onCreate and removed in onBackPressed.
   */
  public static String reportKey = "MobilityReport";
  private RecyclerView recyclerView;
  private ReportListAdapter itemAdapter;
  /**
   * Each folder followed by its reports, in config order; stays null when no config was stored,
   * and onResume then shows the empty view.
   */
  public ArrayList<ReportNode> items;
  public ReportConfig reportData;
  private TextView titleView6;
  private EditText searchField;
  private TextView emptyView;
  /**
   * Non-null means loadAdapter resumes at the walk-type or unit step instead of the report list;
   * goBack and openReport clear it, and it is saved across recreation.
   */
  private ReportItem selectedReport;
  private ReportStoreAdapter unitAdapter;
  /**
   * Maps a folder name to its unit rows; the row chosen is passed to openReport, which reads
   * positions 0 to 3 as unit parameters.
   */
  public final HashMap<String, List<List<String>>> unitMap = new HashMap<>(0);
  /**
   * Filled only for SWA reports; in each row, position 0 is taken as the walk type id, and
   * positions 2 and 3 are tested by the checkbox filter.
   */
  public final HashMap<String, List<List<String>>> walkTypeMap = new HashMap<>(0);
  private CustomAppCompatCheckBox walkCheckBox;
  /**
   * encodeUrl puts these markers in place of the UIOBJECT and VIEWOPTUI placeholders, and
   * decodeUrl strips them.
   */
  private final String startMarker = "XSSSTART";
  private final String endMarker = "XSSEND";
  private boolean isSwaReport;
  String title;
  /**
   * "W" is pushed when an SWA report reaches unit selection after a walk type choice, so goBack
   * can return to the walk-type list.
   */
  Stack<String> navStack = new Stack<>();

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saving the selection lets loadAdapter reopen the selection step after recreation instead of
    // the top-level list.
    outState.putSerializable("selectedReportData", selectedReport);
    outState.putString("title", title);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // This runs after onCreate and before onResume, so the restored report is in place when
    // onResume calls loadAdapter.
    Serializable reportToLoad = savedInstanceState.getSerializable("selectedReportData");
    title = savedInstanceState.getString("title");

    if (reportToLoad != null) {
      selectedReport = (ReportItem) reportToLoad;

    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLayoutWithToolbar(R.layout.activity_mobility_report, StorePulseUtils.isTablet(this));
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setContentInsetsAbsolute(0, 0);
    setSupportActionBar(toolbar);

    Intent intent = getIntent();
    recyclerView = (RecyclerView) findViewById(R.id.reportList);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(new ListDividerDecoration(this, R.drawable.bg_diver));
    
    // When the key is absent, reportData stays null, buildItems is skipped and the screen shows
    // only the empty view.
    if (AppPreferences.getInstance().contains(reportKey)) {
      reportData = (ReportConfig) AppPreferences.getInstance().getObject(
          reportKey, new TypeToken<ReportConfig>() {
          }.getType());
    }

    // isSwaReport must be known before buildItems runs, because walkTypeMap is filled only when it
    // is true.
    if (intent.hasExtra("forSwaReport")) {
      isSwaReport = intent.getBooleanExtra("forSwaReport", false);
    }

    if (intent.hasExtra("TITLE")) {
      titleView6 = (TextView) findViewById(R.id.title);
      titleView6.setText(intent.getStringExtra("TITLE"));
      title = intent.getStringExtra("TITLE");
    }
    
    if (reportData != null)
      buildItems();

    emptyView = (TextView) findViewById(R.id.emptyTextView);
    walkCheckBox = (CustomAppCompatCheckBox) findViewById(R.id.include_wd_walk_cb);
    // Toggling rebuilds the walk-type list for the current report, with or without the filtered
    // rows.
    walkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        selectWalkType(selectedReport);
      }
    });
    emptyView.setVisibility(View.GONE);

    hideKeyboard();
    setupSearch();
  }

  private void setupSearch() {
    ImageButton btnBack = (ImageButton) findViewById(R.id.ib_back_navigation);
    btnBack.setVisibility(View.VISIBLE);
    searchField = (EditText) findViewById(R.id.et_search_id);
    searchField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // An empty query still goes through applyFilter, which resets the current adapter to its
        // full list.
        if (s.length() != 0) {
          applyFilter(s);
        } else {
          applyFilter("");
        }
      }
    });

    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        goBack();
      }
    });
    if (StorePulseUtils.isTablet(this))
      btnBack.setImageResource(R.drawable.ic_action_delete);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The adapter is rebuilt on every resume; openReport clears selectedReport, so returning from
    // a report shows the report list again.
    if (!StorePulseUtils.isEmptyList(items)) {
      recyclerView.setVisibility(View.VISIBLE);
      loadAdapter();
    } else {
      emptyView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    }
  }

  /**
   * Filters whichever adapter is showing: the report list, or a ReportStoreAdapter of units or
   * walk types.
   */
  public void applyFilter(CharSequence text) {
    if (recyclerView.getAdapter() != null) {
      Filter filter;
      if (recyclerView.getAdapter() instanceof ReportListAdapter)
        filter = ((ReportListAdapter) recyclerView.getAdapter()).getFilter();
      else
        filter = ((ReportStoreAdapter) recyclerView.getAdapter()).getFilter();
      if (filter != null) {
        filter.filter(text.toString());
        recyclerView.getAdapter().notifyDataSetChanged();
      }
    }
  }

  public void buildItems() {
    items = new ArrayList<>();
    // Example: folder A with reports r1 and r2, then folder B with none, gives items [A, r1, r2,
    // B]; a repeated folder name overwrites the earlier map entries.
    for (ReportFolder folderData : reportData.getReportList()) {
      items.add(folderData);
      unitMap.put(folderData.getFolderName(), folderData.getUnitDetailList());
      if (isSwaReport)
        walkTypeMap.put(folderData.getFolderName(), folderData.getWalkTypeList());
      if (!StorePulseUtils.isEmptyList(folderData.getReportList()))
        items.addAll(folderData.getReportList());
    }
  }

  public void loadAdapter() {
    // The checkbox is hidden on every load and shown again only by selectWalkType.
    walkCheckBox.setVisibility(View.GONE);
    if (selectedReport != null) {
      // A report that is still selected skips the list: SWA mode goes back to its walk types,
      // otherwise straight to unit selection.
      if (isSwaReport) {
        selectWalkType(selectedReport);
      } else {
        selectReport(selectedReport, true);
      }
    } else {
      itemAdapter = new ReportListAdapter(this, items) {
        @Override
        public void onItemClicked(ReportNode report) {
          // Folder rows do nothing on click; only ReportItem rows move on, to walk types if their
          // params mention p_WalkType.
          if (report instanceof ReportItem) {
            selectedReport = ((ReportItem) report);
            if (selectedReport.getReportParams().contains("p_WalkType"))
              selectWalkType(selectedReport);
            else
              selectReport(selectedReport, false);
          }
        }
      };
      recyclerView.setAdapter(itemAdapter);
    }
  }

  /**
   * A unit list is shown only when unitMap has more than one folder and this folder has units.
   * Example: two folders, this one with three units, shows three rows; with one unit the report
   * opens at once with that row. With one folder in total, openReport gets null and uses the
   * config's default unit values.
   */
  public void selectReport(final ReportItem selectedReport, Boolean isWalkTypeSelected) {
    walkCheckBox.setVisibility(View.GONE);
    // The push happens only for SWA reports that came through walk type selection; otherwise the
    // stack stays as it was.
    if (isWalkTypeSelected && isSwaReport) {
      navStack.push("W");
    }
    titleView6.setText(getString(R.string.SEL_STORE));
    if (!StorePulseUtils.isEmptyMap(unitMap) &&
        unitMap.size() > 1 &&
        !StorePulseUtils.isEmptyList(unitMap.get(selectedReport.getParentFolderName()))) {
      List<List<String>> unitList = unitMap.get(selectedReport.getParentFolderName());
      if (unitList.size()==1) {
        openReport(selectedReport, unitList.get(0));
      }else {
        ReportStoreAdapter storeAdapter = new ReportStoreAdapter(this,
                unitMap.get(selectedReport.getParentFolderName())) {
          @Override
          public void onRowClicked(List<String> report) {
            openReport(selectedReport, report);
          }
        };
        recyclerView.setAdapter(storeAdapter);
      }
      // Clearing the field fires afterTextChanged, which resets the filter on the adapter just
      // set.
      searchField.setText("");
      hideKeyboard();
    } else {
      openReport(selectedReport, null);
    }
  }

  /**
   * If the report's folder has walk types, the list is built in a BackgroundTask from the checkbox
   * state; otherwise the flow goes straight to unit selection.
   */
  public void selectWalkType(final ReportItem report) {
    titleView6.setText(getString(R.string.SELECT_WALK_TYPE));
    walkCheckBox.setVisibility(View.VISIBLE);
    if (!StorePulseUtils.isEmptyMap(walkTypeMap) && !StorePulseUtils.isEmptyList(walkTypeMap.get(report.getParentFolderName()))) {
      new BackgroundTask<Boolean, Void, List<List<String>>>() {
        @Override
        protected void onPreExecute() {
          super.onPreExecute();
          // Resets any filter on the adapter that is still showing, before the new list replaces
          // it.
          applyFilter("");
        }

        @Override
        protected List<List<String>> doInBackground(Boolean... params) {
          List<List<String>> filteredList;
          // Checked shows every walk type. Unchecked drops any row whose position 2 is "WD" or
          // position 3 is "Y", ignoring case, so [id, name, "WD", "N"] is hidden. Rows need at
          // least four entries.
          if (params[0]) {
            filteredList = walkTypeMap.get(report.getParentFolderName());
          }
          else
          {
            filteredList = new ArrayList<>();
            for (List<String> list : walkTypeMap.get(report.getParentFolderName())) {

              if(!(("WD").equalsIgnoreCase(list.get(2))) && !(("Y").equalsIgnoreCase(list.get(3))))
              {
                filteredList.add(list);
              }
            }
          }
          return filteredList;
        }

        @Override
        protected void onPostExecute(List<List<String>> list) {
          super.onPostExecute(list);
          hideProgress();
          searchField.setText("");
          hideKeyboard();
          unitAdapter = new ReportStoreAdapter(MobilityReportActivity.this,list) {
            @Override
            public void onRowClicked(List<String> walkType) {
              // The id at position 0 is stored on the report, and openReport appends it as
              // p_p_WalkType.
              report.setSelectedWalkTypeId(walkType.get(0));
              selectReport(report, true);
            }
          };
          recyclerView.setAdapter(unitAdapter);
        }
      }.execute(walkCheckBox.isChecked());
    } else {

      selectReport(report, true);
    }
  }

  /**
   * An empty stack means either the unit or walk-type step, which clears the selection and shows
   * the list again, or the list itself, which leaves the activity. A popped "W" calls loadAdapter
   * with the selection kept, so an SWA report shows its walk types again.
   */
  private void goBack() {
    try {
      if (navStack.empty()) {
        titleView6.setText(title);
        if (selectedReport != null) {
          selectedReport = null;
          loadAdapter();
        } else
          onBackPressed();
      } else {
        String currentPage = navStack.pop();
        switch (currentPage) {
          case "W":
            titleView6.setText((getString(R.string.SELECT_WALK_TYPE)));
            loadAdapter();
            break;
          default:
            titleView6.setText(title);
            if (selectedReport != null) {
              selectedReport = null;
              loadAdapter();
            } else
              onBackPressed();
            break;
        }
      }
    } catch (Exception e) {
      // Any failure is logged and swallowed, so a press that fails leaves the screen as it was.
      AppLogger.logException(logTag, e);
    }
  }

  @Nullable
  @Override
  public void onBackPressed() {
    // Removing the stored config means it is not read again unless it is stored anew.
    AppPreferences.getInstance().remove(reportKey);
    super.onBackPressed();
  }

  /**
   * Builds the run URL, then the start placeholder, the path and "&", then the unit parameters
   * joined by "&", the optional walk type, the run option, auth and view option, and the end
   * placeholder. Example: ["12","North"] gives p_p_Unit_Id=12&p_p_Unit_Name=North, with each value
   * URL-encoded. Values after the fourth add only their separators.
   */
  public void openReport(ReportItem reportContent, List<String> unitParamValue) {
    StringBuilder builder = new StringBuilder();
    builder.append("url").append("UIOBJECT")
        .append(reportContent.getPath())
        .append("&");
    // A null argument, from selectReport when there is no unit list, falls back to the config's
    // default unit values.
    List<String> unitParamValues = unitParamValue == null ? reportData.getUnitParamValue() : unitParamValue;
    if (!StorePulseUtils.isEmptyList(unitParamValues)) {
      for (int i = 0; i < unitParamValues.size(); i++) {
        switch (i) {
          case 0:
            builder.append("p_p_Unit_Id").append("=")
                .append(StorePulseUtils.urlEncode(unitParamValues.get(i)));
            break;
          case 1:
            builder.append("p_p_Unit_Name").append("=")
                .append(StorePulseUtils.urlEncode(unitParamValues.get(i)));
            break;
          case 2:
            builder.append("p_p_Unit_Org_L").append("=")
                .append(StorePulseUtils.urlEncode(unitParamValues.get(i)));
            break;
          case 3:
            builder.append("p_p_Parent_Unit_Id").append("=")
                .append(StorePulseUtils.urlEncode(unitParamValues.get(i)));
            break;
          default:
            break;
        }
        if (i != unitParamValues.size() - 1) {
          builder.append("&");
        }
      }

      if(isSwaReport && !StorePulseUtils.isEmptyString(reportContent.getSelectedWalkTypeId()) ) {
        builder.append("&");
        builder.append("p_p_WalkType").append("=")
                .append(reportContent.getSelectedWalkTypeId());
      }
      builder.append(reportData.getRunOption())
          .append(reportData.getRarAuth())
          .append(reportData.getViewOption())
          .append("VIEWOPTUI");
      // decodeUrl runs while UIOBJECT and VIEWOPTUI are still placeholders; only encodeUrl turns
      // them into markers and swaps the leading "url" for the run URL.
      String reportUrl = decodeUrl(builder.toString());
      reportUrl = encodeUrl(reportUrl);
      AppLogger.logMessage(logTag, reportUrl);
      openSurvey(reportUrl, reportContent.getName());
    } else {
      // With no unit values, nothing is opened and only a message is shown.
      StorePulseUtils.showSnackbar(this, getString(R.string.NO_DATA_MSG), 0);
    }

  }

  // Escapes the URL and swaps the placeholders for the start/end markers and the run URL.
  public String encodeUrl(String reportUrl) {
    // The order matters: "_" is escaped first so the "_" in "_2a" is not escaped again, and "*"
    // becomes "_2a" before "%" becomes "*". quoteReplacement keeps "$" or "\" in the run URL
    // literal, and replaceFirst swaps only the leading "url" added in openReport.
    return reportUrl.replaceAll("_", "_5f").replaceAll("\\*", "_2a").replaceAll("%", "*").replaceAll("'", "*27")
        .replace("#", "*23")
        .replaceAll("UIOBJECT", startMarker)
        .replaceAll("VIEWOPTUI", endMarker)
        .replaceFirst("url", Matcher.quoteReplacement(reportData.getRunUrl()));
  }

  /**
   * Applies the replacements of encodeUrl in the opposite direction, in the order written, and
   * strips both markers; the patterns are regexes, which is why the asterisk is escaped.
   */
  public String decodeUrl(String reportUrl) {
    return reportUrl.replaceAll("_5f", "_").replaceAll("_2a", "\\*").replaceAll("\\*", "%")
        .replaceAll("\\*27", "'")
        .replaceAll("\\*23", "#")
        .replaceAll(startMarker, "")
        .replaceAll(endMarker, "");

  }

  /**
   * Resets the title, stack, search and selection before launching, so coming back shows the
   * top-level list.
   */
  public void openSurvey(String reportUrl, String title) {
    Intent intent = new Intent(this, TakeActionSurveyActivity.class);
    intent.putExtra("RedirectURL",
        reportUrl);
    intent.putExtra("Title", title);
    intent.putExtra("isReport", true);
    titleView6.setText(this.title);
    navStack.clear();
    searchField.setText("");
    startActivity(intent);
    selectedReport=null;
  }
}
