/*
 * Lets the user pick one unit from the unit names that DelegationFragment cached in
 * AppState.stringCache, and returns the choice to the caller. Each map entry becomes an Associate
 * carrying the code and name, shown through a FilterableItemAdapter that the search box narrows as
 * the user types. A selection ends the activity with RESULT_OK and the SEL_ITEM and SEL_ITEM_CODE
 * extras; an empty cache shows a no-unit message instead.
 */
package com.valmeza.android.rws.ess.delegation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.rws.ess.availibility.adapter.FilterableItemAdapter;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.Associate;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ESSFunctionUnitSelectorActivity extends BaseActivity {
    private static final String logTag = "$" + ESSFunctionUnitSelectorActivity.class.getSimpleName() + "$";

    private FilterableItemAdapter unitAdapter;
    /**
     * Code of the current choice, compared against a tapped item to decide between returning it
     * and clearing the choice; it is also given to the adapter.
     */
    private String selectedCode  = "";
    private EditText searchBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_activity_reason_selector);

        try {
            TextView title = (TextView) findViewById(R.id.tv_title);
            TextView noReasons = (TextView) findViewById(R.id.tv_empty);
            searchBox = (EditText)this.findViewById(R.id.et_search);
            ImageButton backButton = (ImageButton) findViewById(R.id.btn_home);

            final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.reasons_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

            // The search box starts hidden and is shown only once there are units to filter.
            searchBox.setVisibility(View.GONE);

            title.setText(getString(R.string.ess_select_unit));

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish after onBackPressed closes the screen without setting a result, so
                    // the caller receives a cancel.
                    onBackPressed();
                    finish();
                }
            });

            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // unitAdapter is null when no units were cached, so typing then filters
                    // nothing.
                    if (searchBox.getText().toString() != null && unitAdapter != null) {
                        unitAdapter.getFilter().filter(s.toString());
                    }
                }
            });

            // The map is filled by DelegationFragment's unit hierarchy load; if that never
            // succeeded, it is null or empty and the no-unit message is shown.
            HashMap<String, String> unitNames = AppState.stringCache;
            if (unitNames != null && unitNames.size() > 0) {
                noReasons.setVisibility(View.GONE);
                searchBox.setVisibility(View.VISIBLE);
                ArrayList<Associate> pairs = new ArrayList<>();
                // A HashMap gives no fixed order, so the list order follows the map's iteration
                // order rather than names or codes.
                for (Map.Entry<String, String> entry : unitNames.entrySet()) {
                    Associate nameValuePair = new Associate();
                    nameValuePair.setCode(entry.getKey());
                    nameValuePair.setName(entry.getValue());
                    pairs.add(nameValuePair);
                }

                recyclerView.setVisibility(View.VISIBLE);
                unitAdapter = new FilterableItemAdapter(pairs, selectedCode, this, new FilterableItemAdapter.SelectionListener() {
                    @Override
                    public void onItemSelected(Associate selectedReason) {
                        Intent i = new Intent();
                        // Tapping the entry whose code equals selectedCode returns empty strings
                        // for both extras, which clears the choice; any other entry returns its
                        // name and code.
                        if (selectedCode.equals(selectedReason.getCode())) {
                            i.putExtra("SEL_ITEM", "");
                            i.putExtra("SEL_ITEM_CODE", "");
                        } else {
                            i.putExtra("SEL_ITEM", selectedReason.getName());
                            i.putExtra("SEL_ITEM_CODE", selectedReason.getCode());
                        }
                        setResult(RESULT_OK, i);
                        finish();
                    }
                });
                recyclerView.setAdapter(unitAdapter);

            } else {
                searchBox.setVisibility(View.GONE);
                noReasons.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                noReasons.setText(getString(R.string.ess_no_unit));
            }

        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }
}
