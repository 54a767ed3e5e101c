/*
 * Shows the carrier options passed in by the caller as a sorted, searchable list and returns the
 * carrier the user taps. onCreate turns the option map into CarrierItem rows, sorts them by name
 * and hands them, with the preselected value, to CarrierAdapter. Typing in the search box runs the
 * adapter's filter, and a tap calls back onCarrierSelected, which ends the screen with the name.
 * Leaving by the home button ends it with no result.
 */
package com.valmeza.android.rws.ess.profile;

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

import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.CarrierItem;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mobile carrier picker of the contact info form. Gets MOBILE_CARRIER_OPTION (carrier codes to
 * names) and MOBILE_CARRIER_VALUE (the carrier to check), and returns the picked name as SEL_ITEM.
 */
public class ESSSelectMobileCarrierActivity extends BaseActivity implements CarrierAdapter.OnCarrierSelectedListener {
    /**
     * Tag passed to EssLog for exceptions caught in onCreate.
     */
    private static final String LOG_TAG = "$" + ESSSelectMobileCarrierActivity.class.getSimpleName() + "$";

    /**
     * getSerializable returns a plain Serializable, so the cast to a typed HashMap is unchecked.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_select_mobile_carrier);
        // Any exception during setup lands in the catch below and is only logged. That includes a
        // null map under MOBILE_CARRIER_OPTION. The screen can then be left without a list or a
        // search listener.
        try {
            List<CarrierItem> carriers = new ArrayList<CarrierItem>();
            // Stays empty when MOBILE_CARRIER_VALUE is missing, so the adapter marks no carrier.
            String selected = "";
            Bundle args = getIntent().getExtras();
            if (args != null) {
                if (args.containsKey("MOBILE_CARRIER_OPTION")) {
                    HashMap<String, String> options = (HashMap<String, String>) args.getSerializable("MOBILE_CARRIER_OPTION");
                    // Each map entry becomes one row, with the key as code and the value as name.
                    // A HashMap gives no iteration order, hence the sort that follows.
                    for (Map.Entry<String, String> option : options.entrySet())
                        carriers.add(new CarrierItem(option.getKey(), option.getValue()));
                }
                if (args.getString("MOBILE_CARRIER_VALUE") != null)
                    selected = args.getString("MOBILE_CARRIER_VALUE");
            }
            // Sorts case-insensitively by name: for example Beta, alpha, Gamma becomes alpha,
            // Beta, Gamma.
            Collections.sort(carriers, new Comparator<CarrierItem>() {
                @Override
                public int compare(CarrierItem a, CarrierItem b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });

            ((TextView) findViewById(R.id.tv_title)).setText(R.string.ess_select_mobile_carrier);
            TextView emptyView = (TextView) findViewById(R.id.tv_empty);
            // The empty message is set once from the full list and does not change when the search
            // filter later hides every row.
            emptyView.setVisibility(carriers.isEmpty() ? View.VISIBLE : View.GONE);
            RecyclerView carrierList = (RecyclerView) findViewById(R.id.recycler_view_carrier);
            carrierList.setLayoutManager(new LinearLayoutManager(this));
            // The activity serves as both the context and the selection listener for the adapter.
            final CarrierAdapter adapter = new CarrierAdapter(carriers, selected, this, this);
            carrierList.setAdapter(adapter);

            ((ImageButton) findViewById(R.id.btn_home)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishing without setResult hands the caller RESULT_CANCELED.
                    finish();
                }
            });
            ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every keystroke; the adapter's Filter does the matching.
                    adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    @Override
    public void onCarrierSelected(CarrierItem carrier) {
        // The carrier's name, not its code, goes back as SEL_ITEM, and RESULT_OK marks that a
        // choice was made.
        Intent intent = new Intent();
        intent.putExtra("SEL_ITEM", carrier.getName());
        setResult(RESULT_OK, intent);
        finish();
    }
}
