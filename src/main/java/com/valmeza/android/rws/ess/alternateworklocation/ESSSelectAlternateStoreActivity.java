/*
 * Lets the user pick alternate units from the map in AlternateWorkLocationFragment.mappingCache
 * and returns the picks to the caller. The incoming SELECTED_STORE map seeds the adapter. Each
 * change the adapter reports through SelectionListener replaces selectedStores, and Done sends
 * that map back with RESULT_OK. Two option rows keyed "ALL" and "NONE" head the list, and the
 * user's home unit is left out. The search box filters the adapter as its text changes and is
 * shown only when there are units to list.
 */
package com.valmeza.android.rws.ess.alternateworklocation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.alternateworklocation.adapter.SelectStoreAdapter;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.TextPair2;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ESSSelectAlternateStoreActivity extends BaseActivity {

  private static final String logTag = "$" + ESSSelectAlternateStoreActivity.class.getSimpleName() + "$";
  private SelectStoreAdapter storeAdapter;
  private EditText searchInput;
  /**
   * Maps unit id to name for the current picks. It starts as the caller's map when one is passed,
   * else empty, and is swapped for the adapter's map on every change.
   */
  private HashMap<String, String> selectedStores = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ess_activity_select_alternate_store);

    try {
      TextView emptyMsgTv = (TextView) findViewById(R.id.tv_empty);
      searchInput = (EditText) findViewById(R.id.et_search);
      Button btnCancel = (Button) findViewById(R.id.btn_cancel);
      Button btnDone = (Button) findViewById(R.id.btn_done);
      ImageButton cancelSearch = (ImageButton) findViewById(R.id.btn_cancel_search);

      RecyclerView storeRecycler = (RecyclerView) findViewById(R.id.recycler_view_store);

      // Set the layout manager
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      storeRecycler.setLayoutManager(layoutManager);
      // Add the divider decorator
      DividerItemDecoration storeItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
      storeRecycler.addItemDecoration(storeItemDecoration);

      // By default hide the search input
      searchInput.setVisibility(View.GONE);

      Bundle bundle = getIntent().getExtras();
      if (bundle != null && bundle.containsKey("SELECTED_STORE")) {
        // Expects a HashMap under this key, as ESSAddAlternateWorkLocationRequestActivity sends.
        selectedStores = (HashMap<String, String>) bundle.getSerializable("SELECTED_STORE");
      }

      btnCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // No result is set on cancel, so the caller's RESULT_OK check fails and its selection
          // stays as before.
          onBackPressed();
          finish();
        }
      });

      btnDone.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Return the selected stores
          Intent i = new Intent();
          // Done is the only path that returns RESULT_OK; it sends whatever map the adapter last
          // reported, even an empty one.
          i.putExtra("SELECTED_STORE", selectedStores);
          setResult(RESULT_OK, i);
          finish();
        }
      });

      cancelSearch.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Reset the search field
          searchInput.setText("");
        }
      });

      searchInput.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
          // Apply the search filter
          if (editable != null && storeAdapter != null) {
            // Filtering is delegated to the adapter's Filter; text typed while no adapter exists
            // is ignored by the null check.
            storeAdapter.getFilter().filter(editable.toString());
          }
        }
      });

      // Prepare the unit list
      HashMap<String, String> nearUnits = AlternateWorkLocationFragment.mappingCache;
      // A null or empty map shows the no-eligible-store message instead of the list and search
      // box.
      if (nearUnits != null && nearUnits.size() > 0) {
        // Show the list of unit
        emptyMsgTv.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        ArrayList<TextPair2> storeList = new ArrayList<>();

        // Add the empty and all stores option
        TextPair2 allStore = new TextPair2();
        allStore.setFirst("ALL");
        allStore.setSecond(getString(R.string.ess_select_all));
        // The two option rows are inserted at positions 0 and 1, so they always sit above the unit
        // rows.
        storeList.add(0, allStore);
        TextPair2 noStore = new TextPair2();
        noStore.setFirst("NONE");
        noStore.setSecond(getString(R.string.ess_select_none));
        storeList.add(1, noStore);

        // Remove the home unit id from the list of units to be displayed
        try {
          JSONObject associateBasicDetailsJsonObj = AppState.jsonCache.getJSONObject("associateBasicDetailsBO");
          String homeUnitId = associateBasicDetailsJsonObj.getString("homeUnitId");
          if (!ViewUtils.isBlank(homeUnitId)) {
            // nearUnits is the same reference as mappingCache, so the home unit is removed from
            // that shared map itself and stays gone for its later readers.
            nearUnits.remove(homeUnitId);
          }
        } catch (JSONException e) {
          // If the cached details or homeUnitId are missing, the home unit stays in the list.
          EssLog.warnException(logTag, e);
        }

        // Prepare the list of units
        for (Map.Entry<String, String> entry : nearUnits.entrySet()) {
          TextPair2 pair2 = new TextPair2();
          pair2.setFirst(entry.getKey());
          pair2.setSecond(entry.getValue());
          storeList.add(pair2);
        }

        // Bind the location list with the adapter
        storeRecycler.setVisibility(View.VISIBLE);
        storeAdapter = new SelectStoreAdapter(storeList, selectedStores, new SelectStoreAdapter.SelectionListener() {
          @Override
          public void onSelectionChanged(HashMap<String, String> selected) {
            // A null map from the adapter is ignored, keeping the last non-null selection.
            if (selected != null) {
              // Replace the selected store with new ones
              selectedStores = selected;
            }
          }
        });
        storeRecycler.setAdapter(storeAdapter);

      } else {
        // Show the message
        searchInput.setVisibility(View.GONE);
        emptyMsgTv.setVisibility(View.VISIBLE);
        storeRecycler.setVisibility(View.GONE);
        emptyMsgTv.setText(getString(R.string.ess_no_eligible_store));
      }

    } catch (Exception e) {
      // Any setup failure is only logged, leaving the screen as far as it got.
      EssLog.infoException(logTag, e);
    }
  }
}
