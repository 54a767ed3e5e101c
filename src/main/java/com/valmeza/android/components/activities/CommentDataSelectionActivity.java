/*
 * Lets the user pick one recipient ("send to") or one reason code, filters the list by typed text,
 * and returns the choice to the caller. The lists come from a CommentCodes object stored in
 * preferences, and the intent extras decide which list is shown. onCreate prepares the search box
 * and the list before loadCodesAndExtras sets the mode. onPostCreate then shows the unfiltered
 * list, and every query change rebuilds the filtered list and a new adapter. A tap sets RESULT_OK
 * with the chosen object under "item" and finishes.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.valmeza.android.components.views.InlineSearchView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.pulse.comment.CommentCodes;
import com.valmeza.android.storepulse.model.pulse.comment.ReasonCode;
import com.valmeza.android.storepulse.model.pulse.comment.SentTo;
import com.valmeza.android.storepulse.project.pulse.messaging.list.MessageAdapter;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentDataSelectionActivity extends LogoutActivity implements InlineSearchView.TextListener {

    InlineSearchView searchView;
    /**
     * This defaults to false, so without "IS_SEND_TO" the reason-code list is shown.
     */
    boolean isSendTo;
    RecyclerView entityList;
    MessageAdapter adapter;
    List<SentTo> items;
    List<ReasonCode> reasonList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_selection, StorePulseUtils.isTablet(this));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        searchView = (InlineSearchView) findViewById(R.id.searchView);
        searchView.setTextListener(this);
        entityList = (RecyclerView) findViewById(R.id.entityList);
        entityList.setLayoutManager(new LinearLayoutManager(this));
        entityList.addItemDecoration(new ListDividerDecoration(this, R.drawable.bg_diver));
        loadCodesAndExtras();
    }

    private void loadCodesAndExtras() {
        Bundle extras = getIntent().getExtras();

        // comment codes are stored under preference key "113"
        CommentCodes codes = (CommentCodes) AppPreferences.getInstance().getObject("113", CommentCodes.class);

        // The stored CommentCodes object must exist, because a null value here fails on this first
        // access.
        items = codes.getSentTo();
        reasonList = codes.getReasonCodes();

        if (extras != null) {
            if (extras.containsKey("TITLE")) {
                setTitleText(extras.getString("TITLE", ""));
            }
            // "IS_SEND_TO" is checked first, so it wins when both extras are present.
            if (extras.containsKey("IS_SEND_TO")) {
                isSendTo = true;
            } else if (extras.containsKey("REASON_LIST")) {
                isSendTo = false;
            }
        }


    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after onCreate, so the mode flag and both lists are already set when the
        // first, unfiltered list is drawn.
        filterList("");
    }

    @Override
    public void onQueryChanged(String query) {
        filterList(query);
    }


    private void filterList(String query) {
        SelectionListener selectionListener = new SelectionListener() {
            @Override
            public void onItemSelected(SentTo item) {
                Intent result = new Intent();
                result.putExtra("item", item);
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onReasonSelected(ReasonCode item) {
                Intent result = new Intent();
                result.putExtra("item", item);
                setResult(RESULT_OK, result);
                finish();
            }


        };
        if (isSendTo) {
            ArrayList<SentTo> filteredList = new ArrayList<>();
            // The empty check reads the search box itself, while matching uses the query argument.
            if (TextUtils.isEmpty(searchView.getText())) {
                filteredList.addAll(items);
            } else {
                for (SentTo item : items) {
                    // Matching is a case-insensitive substring test. For example, the query "man"
                    // keeps "Store Manager". Each display name must be non-null.
                    if (item.getDisplayName().toLowerCase().contains(query.toLowerCase())) {
                        filteredList.add(item);
                    }
                }
            }
            // The send-to list uses the constructor with the extra true flag. The reason list
            // below uses the one without it.
            adapter = new MessageAdapter(filteredList, true, selectionListener);
            entityList.setAdapter(adapter);
        } else {
            ArrayList<ReasonCode> filteredList = new ArrayList<>();
            if (TextUtils.isEmpty(searchView.getText())) {
                filteredList.addAll(reasonList);
            } else {
                for (ReasonCode item : reasonList) {
                    if (item.getLabel().toLowerCase().contains(query.toLowerCase())) {
                        filteredList.add(item);
                    }
                }
            }
            adapter = new MessageAdapter(filteredList, selectionListener);
            entityList.setAdapter(adapter);
        }


    }

    /**
     * Both callbacks end the activity with a result, so at most one selection is returned per
     * launch.
     */
    public interface SelectionListener {
        void onItemSelected(SentTo item);

        void onReasonSelected(ReasonCode item);
    }
}
