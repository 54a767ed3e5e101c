/*
 * Lets the user choose floater stores for one week and hands the chosen unit ids back to the
 * calling screen, or saves them on the server as the preferred list. onCreate calls initViews,
 * which reads the preferred set, the selection and the week start from the extras, wires the
 * buttons and the search box, and then starts LoadHierarchyTask. That task fetches the unit
 * hierarchy, orders it into rows and creates the adapter, whose listener from then on replaces
 * filteredStores. Apply, Save, Reset and returnSelection all read that shared selection.
 * SavePreferredTask posts it as JSON, and on success its dialog's OK button returns the selection.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.shiftrequest.adapter.AlternateStoreAdapter;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;
import com.valmeza.android.storepulse.util.AppLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESSSelectFloaterStoreActivity extends BaseActivity {
  /**
   * Example: the tag reads "$ESSSelectFloaterStoreActivity$", taken from this class name.
   */
  private static final String LOG_TAG = "$" + ESSSelectFloaterStoreActivity.class.getSimpleName() + "$";

  private ESSApplication app;
  /**
   * Current selection of unit ids. It is handed to the adapter when the adapter is built, replaced
   * by the adapter's listener, rebuilt by Reset, and returned under
   * FILTERED_FLOATER_STORE_DATA_PARAM.
   */
  private HashSet<String> filteredStores = new HashSet<>();
  /**
   * Saved preferred ids. They seed the selection when the caller passes none, Reset falls back to
   * them, and they are rebuilt after a successful save.
   */
  private HashSet<String> preferredStores = new HashSet<>();
  /**
   * Week bounds sent in the hierarchy query; the end is always derived from the start through
   * TimeUtils.getWeekEnd.
   */
  private Date weekStartDate, weekEndDate;
  private TextView emptyView;
  private EditText searchField;
  private RecyclerView storeList;
  private LinearLayout searchLayout;
  /**
   * Stays null until the hierarchy loads with at least one row, so Reset and search typing have no
   * effect before then.
   */
  private AlternateStoreAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ess_activity_select_floater_store);

    try {
      // Skips all setup when the activity is already closing; any failure, including the
      // ESSApplication cast, is logged and the screen stays blank.
      if (!isFinishing()) {
        app = (ESSApplication) getApplicationContext();
        initViews();
      }
    } catch (Exception e) {
      EssLog.warnException(LOG_TAG, e);
    }
  }

  private void initViews() {
    try {
      emptyView = findViewById(R.id.tv_empty);
      searchField = findViewById(R.id.et_search);
      final Button cancelBtn = findViewById(R.id.btn_cancel);
      final Button btnSaveAltStore = findViewById(R.id.BTN_apply);
      final Button saveFavorite = findViewById(R.id.BTN_save);
      final Button resetBtn = findViewById(R.id.BTN_reset);
      final ImageButton btnCancelSearch = findViewById(R.id.btn_cancel_search);
      searchLayout = findViewById(R.id.ll_search);
      storeList = findViewById(R.id.recycler_view_store);
      storeList.setLayoutManager(new LinearLayoutManager(this));
      storeList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
      // Keys missing from the extras keep the field defaults, and a missing week start falls back
      // to the start of the current week.
      Bundle extras = getIntent().getExtras();
      if(extras != null) {
        if(extras.containsKey("PREFERRED_FLOATER_STORE_DATA")) {
          // Unchecked cast: the caller must put a HashSet<String> under this key, or a
          // ClassCastException aborts initViews before any listener is wired.
          preferredStores =
              (HashSet<String>) extras.getSerializable("PREFERRED_FLOATER_STORE_DATA");
        }
        if(extras.containsKey("FILTERED_FLOATER_STORE_DATA")) {
          filteredStores =
              (HashSet<String>) extras.getSerializable("FILTERED_FLOATER_STORE_DATA");
        }
        if (extras.containsKey("WEEK_START_DATE")) {
          weekStartDate = (Date) extras.getSerializable("WEEK_START_DATE");
        } else {
          weekStartDate = new Date();
          weekStartDate = TimeUtils.getWeekStart(weekStartDate);
        }
      } else {
        weekStartDate = new Date();
        weekStartDate = TimeUtils.getWeekStart(weekStartDate);
        filteredStores = new HashSet<>();
        preferredStores = new HashSet<>();
      }
      weekEndDate = TimeUtils.getWeekEnd(weekStartDate);

      // An empty preferred set is swapped for a new one, so the Reset and seeding code below
      // always works on a fresh set.
      if (ViewUtils.isEmptySet(preferredStores)) {
        preferredStores = new HashSet<>();
      }

      // With no selection passed in, the selection starts as a separate copy of the preferred ids;
      // for example, preferred {A, B} gives selection {A, B}.
      if (ViewUtils.isEmptySet(filteredStores)) {
        filteredStores = new HashSet<>();
        if (!ViewUtils.isEmptySet(preferredStores)) {
          filteredStores.addAll(preferredStores);
        }
      }

      // onBackPressed marks the result as canceled; finish then closes the screen with no
      // selection returned.
      cancelBtn.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          onBackPressed();
          finish();
        }
      });

      resetBtn.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!isFinishing()) {
            // Reset restores the preferred stores as the selection. The adapter is refreshed with
            // that set, even when it is empty.
            filteredStores = new HashSet<>();
            if (!ViewUtils.isEmptySet(preferredStores)) {
              filteredStores.addAll(preferredStores);
            }

            if (filteredStores != null) {
              if (adapter != null) {
                adapter.setSelectedCodes(filteredStores);
                adapter.notifyDataSetChanged();
              }
            }
          }
        }
      });

      // Apply needs at least one selected id; with none it shows an error and the screen stays
      // open.
      btnSaveAltStore.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!isFinishing()) {
            if (ViewUtils.isEmptySet(filteredStores)) {
              showAlert(
                  getString(R.string.ess_error_title),
                  getString(R.string.ess_select_unit_err));
            } else {
              returnSelection();
            }
          }
        }
      });

      // Save has the same non-empty guard as Apply and then posts the selection in the background.
      saveFavorite.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!isFinishing()) {
            if (filteredStores == null || filteredStores.isEmpty()) {
              showAlert(
                  getString(R.string.ess_error_title),
                  getString(R.string.ess_select_unit_err));
            } else {
              new SavePreferredTask().execute();
            }
          }
        }
      });

      // Clearing the text fires afterTextChanged, which filters with an empty string, so the full
      // list shows again.
      btnCancelSearch.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          searchField.setText("");
        }
      });

      searchField.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Filters on every edit through the adapter's Filter.
        @Override
        public void afterTextChanged(Editable s) {
          if (s != null && adapter != null) {
            adapter.getFilter().filter(s.toString());
          }
        }
      });

      // The load starts last, after every listener is wired, because its result builds the adapter
      // those listeners use.
      new LoadHierarchyTask().execute();
    } catch (Exception e) {
      EssLog.warnException(LOG_TAG, e);
    }
  }

  @SuppressLint("StaticFieldLeak")
  private class LoadHierarchyTask extends AsyncTask<Void, Integer, String> {
    String response;

    protected void onPreExecute() {
      if (!isFinishing()) {
        // Hides any progress that is already showing before a dialog is shown for this screen.
        app.hideProgress();
        app.showProgressDialog(ESSSelectFloaterStoreActivity.this);
      }
    }

    protected String doInBackground(Void... parm) {
      try {
        if (!isFinishing()) {
          List<String> params = new ArrayList<>();

          // Falls back to 0 when the cached associate details lack personId; the JSONException is
          // logged and the request is still sent.
          int userId = 0;
          try {
            userId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getInt("personId");
          } catch (JSONException e) {
            EssLog.infoException(LOG_TAG, e);
          }

          // Dates are sent as eight digits, year, month, day, formatted with ASCII digits.
          String sStartDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekStartDate);
          String sEndDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(weekEndDate);
          
          // User id, start date and end date are added in this order and given to
          // ResourceUtils.formatString with the floater_hierarchy resource to build the URL.
          params.add(String.valueOf(userId));
          params.add(sStartDate);
          params.add(sEndDate);

          String url = ResourceUtils.formatString(ESSSelectFloaterStoreActivity.this, R.string.floater_hierarchy, params);
          String contentType = getString(R.string.json);
          // GET request with an empty body; the raw response text is kept in the field and also
          // returned.
          response = RwsHttpClient.send(url, "", getString(R.string.GET), contentType, ESSSelectFloaterStoreActivity.this);

          return response;
        }
      } catch (Exception e) {
        EssLog.infoException(LOG_TAG, e);
      }

      // Null comes back when the activity is finishing or the request throws; onHierarchyLoaded
      // treats that as a blank response and shows the empty state.
      return null;
    }

    /**
     * Builds a flat row list: each level-4 unit, then the records found in unitTypesMap under the
     * ids of that unit's level-5 children, sorted with NameComparator.
     */
    protected void onHierarchyLoaded(String response) {
      try {
        if (!isFinishing()) {
          if (!ViewUtils.isBlank(response)) {
            final JSONArray jsonArray = new JSONArray(response);
            List<AddressRecord> addressRecords = new ArrayList<>();
            if (jsonArray.length() > 0) {
              if (jsonArray.length() > 0) {
                List<AddressRecord> tempRecords = new ArrayList<>();
                Map<String, List<AddressRecord>> unitTypesMap;
                Map<String, String> unitCategoryMap = new LinkedHashMap<>();
                List<AddressRecord> typeRecords = new ArrayList<>();
                // The home unit's id; records carrying it are skipped before they reach any list.
                String prefUnitId = ConfigParser.getHomeAddress().getUnitId();

                for (int i = 0; i < jsonArray.length(); i++) {
                  AddressRecord addressRecord = new AddressRecord();
                  JSONObject jsonObject = jsonArray.getJSONObject(i);
                  if (jsonObject != null) {
                    if (jsonObject.has("unitId")) {
                      addressRecord.setUnitId(jsonObject.getString("unitId"));
                      if (addressRecord.getUnitId().equals(prefUnitId)) {
                        continue;
                      }
                    }

                    if (jsonObject.has("unitName")) {
                      addressRecord.setUnitName(jsonObject.getString("unitName"));
                    }

                    if (jsonObject.has("unitSkey")) {
                      addressRecord.setUnitSkey(jsonObject.getInt("unitSkey"));
                    }

                    if (jsonObject.has("parentUnitId")) {
                      addressRecord.setParentUnitId(jsonObject.getString("parentUnitId"));
                    }

                    if (jsonObject.has("unitOrgLevel")) {
                      addressRecord.setUnitOrgLevel(jsonObject.getInt("unitOrgLevel"));
                    }

                    if (jsonObject.has("unitCategory")) {
                      addressRecord.setUnitCategory(jsonObject.getString("unitCategory"));
                    }

                    if (jsonObject.has("unitCategoryDescription")) {
                      addressRecord.setUnitCategoryDescription(jsonObject.getString("unitCategoryDescription"));
                    }

                    // Every record that is not the home unit goes here, whatever its level, as
                    // input for grouping.
                    tempRecords.add(addressRecord);
                    // Level 5 units are collected per parent unit as a comma-separated id list
                    if (addressRecord.getUnitOrgLevel() == 5) {
                      // For example, level-5 units S1 then S2, both with parent R1, leave the
                      // entry "R1" -> "S1,S2".
                      if (!unitCategoryMap.containsKey(addressRecord.getParentUnitId())) {
                        unitCategoryMap.put(addressRecord.getParentUnitId(), addressRecord.getUnitId());
                      } else {
                        unitCategoryMap.put(addressRecord.getParentUnitId(), unitCategoryMap.get(addressRecord.getParentUnitId()) + "," + addressRecord.getUnitId());
                      }
                    }

                    // Level-4 records keep their JSON order and become the group headers.
                    if (addressRecord.getUnitOrgLevel() == 4) {
                      typeRecords.add(addressRecord);
                    }
                  }
                }

                // Records are sorted by org level, parent id and unit name, then grouped with
                // ConfigParser.groupByParent; each child id below is looked up in this map.
                unitTypesMap = ConfigParser.groupByParent(CollectionUtils.sortByProperties(tempRecords, "unitOrgLevel", "parentUnitId", "unitName"));
                for (AddressRecord record : typeRecords) {
                  if (!record.getUnitId().equals(ConfigParser.getHomeAddress().getUnitId())) {
                    String unitCategory = unitCategoryMap.get(record.getUnitId());
                    // A header with no level-5 children yields an empty array. The set drops
                    // duplicate ids, so each looked-up list is appended only once, and because set
                    // order is arbitrary, tempList is sorted afterwards.
                    String[] unitTypes = unitCategory != null ? unitCategory.split(",") : new String[0];
                    Set<String> unitTypeSet = new HashSet<>(Arrays.asList(unitTypes));
                    // The header is added even when no child rows follow it.
                    addressRecords.add(record);
                    List<AddressRecord> tempList = new ArrayList<>();
                    for (String type : unitTypeSet) {
                      if (!ViewUtils.isBlank(type) && unitTypesMap.get(type) != null) {
                        tempList.addAll(unitTypesMap.get(type));
                      }
                    }

                    // NameComparator orders by getState(), the unit name, so each group's rows
                    // end up sorted by name.
                    Collections.sort(tempList, new NameComparator());
                    if (!ViewUtils.isEmptyList(tempList)) {
                      addressRecords.addAll(tempList);
                    }
                  }
                }
              }
            }

            if (!CollectionUtils.isEmpty(addressRecords)) {
              // The adapter starts from the current selection; each change hands over a new set
              // that replaces filteredStores, and a null set is ignored.
              adapter = new AlternateStoreAdapter(filteredStores, addressRecords, new AlternateStoreAdapter.SelectionListener() {
                @Override
                public void onSelectionChanged(HashSet<String> codes) {
                  if (codes != null) {
                    filteredStores = new HashSet<>();
                    filteredStores = codes;
                  }
                }
              });
              storeList.setAdapter(adapter);
              emptyView.setVisibility(View.GONE);
              searchLayout.setVisibility(View.VISIBLE);
            } else {
              storeList.setVisibility(View.GONE);
              emptyView.setVisibility(View.VISIBLE);
              searchLayout.setVisibility(View.GONE);
            }
          } else {
            storeList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
          }

          app.hideProgress();
        }
      } catch (Exception e) {
        // Any failure, such as unparsable JSON or a null state in NameComparator, dismisses the
        // progress and shows the same empty state.
        EssLog.infoException(LOG_TAG, e);
        app.hideProgress();
        storeList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
      }

      // Logged on every path, including when the activity was finishing.
      EssLog.debug(LOG_TAG, getString(R.string.ess_data_displayed));
    }

    protected void onPostExecute(String response) {
      onHierarchyLoaded(response);
    }
  }

  @SuppressLint("StaticFieldLeak")
  private class SavePreferredTask extends AsyncTask<Void, Integer, String> {

    protected void onPreExecute() {
      if (!isFinishing()) {
        app.showProgressDialog(ESSSelectFloaterStoreActivity.this);
      }
    }

    protected String doInBackground(Void... parm) {
      return savePreferences(parm);
    }

    /**
     * Starts as "NC". A send result of "NC" becomes null, which onSaveResult treats as blank and
     * answers with no alert. An exception thrown before the send returns "NC" unchanged.
     */
    protected String savePreferences(Void...parm) {
      String response = "NC";
      try {
        if (!isFinishing()) {
          String resourceUri = ResourceUtils.loadString(ESSSelectFloaterStoreActivity.this, R.string.save_floater_preferred_filter);
          // Built from filteredStores when the task runs, so a change made while it runs is not
          // sent.
          JSONObject obj = buildPreferredJson();

          String preferredObj = obj.toString();
          String contentType = getString(R.string.json);
          response =
              RwsHttpClient.send(resourceUri, preferredObj, getString(R.string.POST),
                  contentType, ESSSelectFloaterStoreActivity.this, false);

          if ("NC".equals(response)) {
            return null;
          }
        }
      } catch (Exception e) {
        EssLog.infoException(LOG_TAG, e);
      }
      return response;
    }

    protected void onPostExecute(String response) {
      onSaveResult(response);
    }

    /**
     * Status "1" means saved. "-1" shows the server's message or a generic error, and any other
     * status, a null parse or an exception shows the generic error. A blank response only hides
     * the progress.
     */
    protected void onSaveResult(String response) {
      if (!isFinishing()) {
        app.hideProgress();
        try {
          if (!ViewUtils.isBlank(response)) {
            FieldFactorySelector factorySelector = new FieldFactorySelector();
            // 17 and "JSON" are passed to FieldFactorySelector.createField as given; an object of
            // another type would throw ClassCastException and reach the error alert.
            LabeledResponse labeledResponse =
                (LabeledResponse) factorySelector.createField(response, 17, "JSON",
                    ESSSelectFloaterStoreActivity.this);
            if (labeledResponse != null) {
              if ("1".equals(labeledResponse.getStatusCode())) {
                // The preferred set is rebuilt with the same "S" filter as buildPreferredJson, so
                // it matches what was sent; for example, selection {"S12", "R3"} gives {"S12"},
                // which Reset will later restore.
                preferredStores = new HashSet<>();
                if (filteredStores != null && !filteredStores.isEmpty()) {
                  String[] locations = filteredStores.toArray(new String[filteredStores.size()]);
                  for (String location : locations) {
                    if (location.contains("S")) {
                      preferredStores.add(location);
                    }
                  }
                }

                if (!ViewUtils.isBlank(labeledResponse.getMessage())) {
                  // showDialog is used only on success, because its OK button also returns the
                  // selection and closes the screen.
                  showDialog(getString(R.string.ess_save_preferred_list), labeledResponse.getMessage());
                } else {
                  showDialog(getString(R.string.ess_save_preferred_list),
                      getString(R.string.ess_preferred_list_saved_success));
                }
              } else if ("-1".equals(labeledResponse.getStatusCode())) {
                if (!ViewUtils.isBlank(labeledResponse.getMessage())) {
                  showAlert(getString(R.string.ess_save_preferred_list), labeledResponse.getMessage());
                } else {
                  showAlert(getString(R.string.ess_save_preferred_list),
                      getString(R.string.ess_preferred_list_saved_err));
                }
              } else {
                showAlert(getString(R.string.ess_save_preferred_list),
                    getString(R.string.ess_preferred_list_saved_err));
              }
            } else {
              showAlert(getString(R.string.ess_save_preferred_list),
                  getString(R.string.ess_preferred_list_saved_err));
            }
          }
        } catch (Exception e) {
          EssLog.infoException(LOG_TAG, e);
          showAlert(getString(R.string.ess_save_preferred_list),
              getString(R.string.ess_preferred_list_saved_err));
        }

        EssLog.debug(LOG_TAG, getString(R.string.ess_data_displayed));
      }
    }
  }

  /**
   * Only ids containing the letter "S" are sent, in the set's arbitrary order. For example,
   * {"S12", "R3"} gives {"preferredStoreList":["S12"]}, and an empty selection gives an empty
   * array.
   */
  private JSONObject buildPreferredJson() {
    JSONObject obj = new JSONObject();
    try {
      JSONArray storeLocations = new JSONArray();

      if (filteredStores != null && !filteredStores.isEmpty()) {
        String[] locations = filteredStores.toArray(new String[filteredStores.size()]);
        List<String> preferredLocation = new ArrayList<>();
        for (String location : locations) {
          if (location.contains("S")) {
            preferredLocation.add(location);
          }
        }

        storeLocations = new JSONArray(preferredLocation);
      }

      obj.put("preferredStoreList", storeLocations);
    } catch (Exception e) {
      // On a failure the object may lack the key, but it is still returned and posted.
      EssLog.infoException(LOG_TAG, e);
    }

    return obj;
  }

  /**
   * Orders rows by getState() using String.compareTo, which is case-sensitive, so "b" sorts after
   * "C".
   */
  private class NameComparator implements Comparator<AddressRecord> {
    @Override
    public int compare(AddressRecord first, AddressRecord second) {
      return compareByName(first, second);
    }

    public int compareByName(AddressRecord first, AddressRecord second) {
      // A null getState() on the first record throws NullPointerException, which onHierarchyLoaded
      // catches by showing the empty state.
      return first.getState().compareTo(second.getState());
    }
  }

  /**
   * Shows a single-button message; OK dismisses it and returns the current selection with
   * RESULT_OK.
   */
  public void showDialog(String title, String msg) {
    if (!isFinishing()) {
      try {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                returnSelection();
              }
            });
        alertDialog.show();
      } catch (Exception e) {
        EssLog.warnException(LOG_TAG, e);
      }
    }
  }

  /**
   * Does nothing once the activity is finishing, so a second call after finish() sends no further
   * result.
   */
  private void returnSelection() {
    try {
      if (!isFinishing()) {
        final Intent data = new Intent();

        // The caller reads the selection under this key, which differs from the
        // FILTERED_FLOATER_STORE_DATA key it was passed in on.
        data.putExtra("FILTERED_FLOATER_STORE_DATA_PARAM", filteredStores);
        setResult(RESULT_OK, data);
        finish();
      }
    } catch (Exception e) {
      EssLog.infoException(LOG_TAG, e);
    }
  }

  /**
   * Marks the result canceled so the caller receives no selection; any exception goes to AppLogger
   * instead of EssLog.
   */
  @Override
  public void onBackPressed() {
    try {
      super.onBackPressed();
      setResult(RESULT_CANCELED);
    } catch (Exception e) {
      AppLogger.log(LOG_TAG, e);
    }
  }
}
