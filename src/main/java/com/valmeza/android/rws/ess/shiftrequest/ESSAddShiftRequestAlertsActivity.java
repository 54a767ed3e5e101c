/*
 * Shows a read-only list of alert strings passed in under the ALERTS extra and lets the user
 * confirm or back out. When the list has entries, onCreate wires a vertical RecyclerView with
 * dividers to AlertsAdapter; otherwise it shows the empty-message view instead. Submit finishes
 * with RESULT_OK and an intent carrying no extras, so the caller learns only that the alerts were
 * accepted. Cancel goes back without setting a result. Failures during setup or row binding are
 * logged at info level and not rethrown.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;

import java.util.List;

public class ESSAddShiftRequestAlertsActivity extends BaseActivity {
    private static final String TAG = "$" + ESSAddShiftRequestAlertsActivity.class.getSimpleName() + "$";
    /**
     * Stays null when the intent carries no ALERTS extra; it is read once in onCreate and handed
     * to the adapter.
     */
    private List<String>        alerts;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_activity_add_shift_request_alerts);
        try {
            final TextView alertsMsgTextView = (TextView) findViewById(R.id.tv_empty);
            final Button cancelButton = (Button) findViewById(R.id.btn_cancel);
            final Button submitButton = (Button) findViewById(R.id.btn_submit);
            final RecyclerView alertsList = (RecyclerView) findViewById(R.id.recycler_view_alerts);
            alertsList.setLayoutManager(new LinearLayoutManager(ESSAddShiftRequestAlertsActivity.this));
            alertsList.addItemDecoration(new DividerItemDecoration(ESSAddShiftRequestAlertsActivity.this, LinearLayoutManager.VERTICAL));
            final Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("ALERTS")) {
                alerts = (List<String>) bundle.getSerializable("ALERTS");
            }
            // Exactly one of the two views is visible: the list when alerts has entries, the empty
            // message otherwise.
            if (!ViewUtils.isEmptyList(alerts)) {
                alertsMsgTextView.setVisibility(View.GONE);
                alertsList.setVisibility(View.VISIBLE);
                final AlertsAdapter alertsAdapter = new AlertsAdapter(alerts);
                alertsList.setAdapter(alertsAdapter);
            } else {
                alertsMsgTextView.setVisibility(View.VISIBLE);
                alertsList.setVisibility(View.GONE);
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ESSAddShiftRequestAlertsActivity.this.onBackPressed();
                    finish();
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            });
        } catch (final Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    /**
     * Binds each alert string into a row built from the store-selection item layout; it keeps a
     * reference to the list it was given rather than a copy.
     */
    class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.AlertViewHolder> {
        private List<String> alerts;

        AlertsAdapter(final List<String> alerts) {
            this.alerts = alerts;
        }

        @Override
        @NonNull
        public AlertViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            return inflateHolder(parent, viewType);
        }

        /**
         * Ignores viewType since every row uses the same layout; attachToRoot is false because
         * RecyclerView adds the row itself.
         */
        @NonNull
        public AlertViewHolder inflateHolder(@NonNull final ViewGroup parent, final int viewType) {
            return new AlertViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ess_select_alternate_store_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final AlertViewHolder holder, final int position) {
            bindItem(holder, position);
        }

        public void bindItem(@NonNull final AlertViewHolder holder, final int position) {
            try {
                // Position indexes the same list that getItemCount sizes, so it stays in range
                // while the list is unchanged.
                final String alert = alerts.get(position);
                holder.storeName.setText(alert);
                // INVISIBLE rather than GONE hides the check mark but keeps its space in the row.
                holder.checkIcon.setVisibility(View.INVISIBLE);
            } catch (final Exception e) {
                EssLog.infoException(TAG, e);
            }
        }

        @Override
        public int getItemCount() {
            return alerts.size();
        }

        /**
         * Holds the text and icon views looked up once when a row is inflated, so binding does no
         * further lookups.
         */
        class AlertViewHolder extends RecyclerView.ViewHolder {
            TextView  storeName;
            ImageView checkIcon;

            public AlertViewHolder(final View itemView) {
                super(itemView);
                this.storeName = (TextView) itemView.findViewById(R.id.tv_alternate_store);
                this.checkIcon = (ImageView) itemView.findViewById(R.id.im_check);
            }
        }
    }
}
