/*
 * Shows the delegation reasons from ConfigParser as a searchable list and returns the picked
 * reason to the caller. setupList turns each code-to-description pair into an Associate so
 * FilterableItemAdapter can display and filter it, and the search box filters through the adapter
 * on every text change. Picking an item finishes with RESULT_OK plus REASON and REASON_CODE; with
 * no reasons an empty message replaces the list and the search box.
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
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.Associate;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ESSAddReason extends BaseActivity {

    private static final String LOG_TAG = "$" + ESSAddReason.class.getSimpleName() + "$";
    private FilterableItemAdapter adapter;

    private EditText searchBox;

    /**
     * Code treated as already chosen; it is passed to the adapter and compared on selection. It
     * starts empty and nothing in this class changes it.
     */
    private String selectedReasonCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_add_reason);
        setupList();
    }

    private void setupList() {
        try {
            RecyclerView rvList;

            TextView tvTitle = (TextView) findViewById(R.id.tv_title);
            TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
            searchBox = (EditText) findViewById(R.id.et_search);

            ImageButton btnHome = (ImageButton) findViewById(R.id.btn_home);
            rvList = (RecyclerView) findViewById(R.id.reasons_recycler_view);
            rvList.setLayoutManager(new LinearLayoutManager(this));
            rvList.addItemDecoration(new DividerItemDecoration(ESSAddReason.this, 1));
            // The search box stays hidden until reasons are known to exist, so it never appears
            // above an empty list.
            searchBox.setVisibility(View.GONE);

            tvTitle.setText(getString(R.string.ess_select_reason));

            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    finish();
                }
            });

            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Filtering waits for the adapter, which exists only after reasons were
                    // loaded; text typed before that is ignored.
                    if (searchBox.getText().toString() != null && adapter != null)
                        adapter.getFilter().filter(s.toString());
                }
            });


            HashMap<String, String> hmReasons = ConfigParser.getDelegationReasons();
            if (hmReasons != null && hmReasons.size() > 0) {
                tvEmpty.setVisibility(View.GONE);
                searchBox.setVisibility(View.VISIBLE);

                // Items follow the HashMap's iteration order, which is not sorted by code or by
                // description.
                ArrayList<Associate> associates = new ArrayList<>();

                for (Map.Entry<String, String> mapEntry : hmReasons.entrySet()) {
                    Associate associate = new Associate();
                    associate.setCode(mapEntry.getKey());
                    associate.setDescription(mapEntry.getValue());
                    associates.add(associate);
                }

                rvList.setVisibility(View.VISIBLE);
                adapter = new FilterableItemAdapter(associates, selectedReasonCode, this,
                        new FilterableItemAdapter.SelectionListener() {
                            @Override
                            public void onItemSelected(Associate selectedAssociate) {
                                Intent returnIntent = new Intent();

                                // Picking the item whose code equals selectedReasonCode returns
                                // empty strings, clearing the reason; any other pick returns its
                                // description and code.
                                if (selectedReasonCode.equals(selectedAssociate.getCode())) {
                                    returnIntent.putExtra("REASON", "");
                                    returnIntent.putExtra("REASON_CODE", "");
                                } else {
                                    returnIntent.putExtra("REASON", selectedAssociate.getDescription());
                                    returnIntent.putExtra("REASON_CODE", selectedAssociate.getCode());
                                }
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }
                        });
                rvList.setAdapter(adapter);
            } else {
                // A null or empty map shows the no-reason message instead of the list.
                searchBox.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                rvList.setVisibility(View.GONE);
                tvEmpty.setText(getString(R.string.ess_no_reason));
            }
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }
}
