/*
 * Lets the user pick an availability reason from the configured reason map and returns its label
 * and code to the caller. onCreate reads the current code from the "AVAIL_REASON" extra, turns
 * each map entry into an Associate whose code is the key and whose label is the value, and hands
 * them with the current code to FilterableItemAdapter. Typing in the search field filters that
 * adapter, and choosing a row calls the selection listener, which sets RESULT_OK with "SEL_ITEM"
 * and "SEL_ITEM_CODE" and finishes. Choosing the reason that was already selected returns both as
 * empty strings, which clears the choice.
 */
package com.valmeza.android.rws.ess.availibility;

import android.app.Activity;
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
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.Associate;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ESSAddAvailReasonActivity extends BaseActivity {

    private final static String logTag = "$" + ESSAddAvailReasonActivity.class.getSimpleName() + "$";

    //data
    private String selectedId = ""; //empty string means no selection
    /**
     * Stays null until reasons are loaded, which is why the text watcher checks it before
     * filtering.
     */
    private FilterableItemAdapter adapter;
    //views
    private EditText searchField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_activity_reason_selector);

        try {
            // Skips all view setup when the activity is already finishing.
            if(!isFinishing()) {
                TextView title = (TextView) findViewById(R.id.tv_title);
                TextView emptyListView = (TextView) findViewById(R.id.tv_empty);
                searchField = (EditText) findViewById(R.id.et_search);
                ImageButton homeButton = (ImageButton)findViewById(R.id.btn_home);
                ImageButton cancelButton = (ImageButton) findViewById(R.id.btn_cancel_search);
                RecyclerView listView = (RecyclerView) findViewById(R.id.reasons_recycler_view);
                listView.setLayoutManager(new LinearLayoutManager(this));
                listView.addItemDecoration(new DividerItemDecoration(this, 1));

                //hide search bar
                searchField.setVisibility(View.GONE);

                title.setText(getString(R.string.ess_select_reason));

                //get selected from intent
                Bundle bundle = getIntent().getExtras();
                // Without the extra, selectedId stays the empty string, meaning no current
                // selection.
                if (bundle != null && bundle.containsKey("AVAIL_REASON")) {
                    selectedId = bundle.getString("AVAIL_REASON");
                }

                homeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the screen without calling setResult, so the caller receives no
                        // chosen reason.
                        onBackPressed();
                        finish();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the text fires afterTextChanged with an empty string, which is
                        // passed to the adapter's filter as the constraint.
                        searchField.setText("");
                    }
                });
                //prepare text watcher for search
                searchField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Text can change before the adapter exists, for example when the reason
                        // map is empty.
                        if (s != null && adapter != null) {
                            adapter.getFilter().filter(s.toString());
                        }
                    }
                });

                //prepare reasons
                HashMap<String, String> availabilityReasons = ConfigParser.getAvailabilityReasons();

                // The search field is shown only when there are reasons to search; otherwise the
                // empty-state text replaces the list.
                if (availabilityReasons != null && availabilityReasons.size() > 0) {
                    emptyListView.setVisibility(View.GONE);
                    searchField.setVisibility(View.VISIBLE);
                    ArrayList<Associate> items = new ArrayList<>();
                    // HashMap iteration order is unspecified, so rows are not ordered by code or
                    // by label.
                    for (Map.Entry<String, String> entry : availabilityReasons.entrySet()) {
                        Associate item = new Associate();
                        item.setCode(entry.getKey()); //ids
                        item.setLabel(entry.getValue()); //reasons
                        items.add(item);
                    }
                    listView.setVisibility(View.VISIBLE);
                    adapter = new FilterableItemAdapter(items, selectedId, this,
                            new FilterableItemAdapter.SelectionListener() {
                                @Override
                                public void onItemSelected(Associate selectedItem) {
                                    // Ignores selections that arrive once the activity is
                                    // finishing, so a second quick tap does not replace the result
                                    // already set.
                                    if (!isFinishing()) {
                                        // transmit selected item back
                                        Intent intent = new Intent();
                                        // Example: opened with "AVAIL_REASON" set to a code,
                                        // tapping the row with that code returns two empty
                                        // strings, while tapping any other row returns that row's
                                        // label and code.
                                        if (selectedId.equals(selectedItem.getCode())) {
                                            //selected the same item - return empty values
                                            intent.putExtra("SEL_ITEM", "");
                                            intent.putExtra("SEL_ITEM_CODE", "");
                                        } else {
                                            //just return selected item
                                            intent.putExtra("SEL_ITEM", selectedItem.getLabel());
                                            intent.putExtra("SEL_ITEM_CODE", selectedItem.getCode());
                                        }
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            });
                    listView.setAdapter(adapter);
                } else { //list is empty
                    searchField.setVisibility(View.GONE);
                    emptyListView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    emptyListView.setText(getString(R.string.ess_no_reason));
                }
            }
        } catch (Exception ex) {
            // Any setup exception is logged and the screen stays open, possibly with a partly
            // built list.
            EssLog.infoException(logTag, ex);
        }
    }

}
