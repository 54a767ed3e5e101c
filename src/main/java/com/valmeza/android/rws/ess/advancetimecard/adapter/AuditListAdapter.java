/*
 * Binds audit entries to RecyclerView rows, one TimecardEntry per row. The constructor keeps the
 * list and reads the two label maps and the current associate from AdvanceTimecardRegistry once,
 * so they stay fixed for the adapter's life. onCreateViewHolder inflates the audit row into an
 * AuditViewHolder, and onBindViewHolder fills it in order: user, old and new values (as times or
 * as hour amounts), the day-and-time stamp, the transaction description, then the status. The
 * 12/24-hour choice is read again on every bind. A ParseException ends that bind early and is
 * logged.
 */
package com.valmeza.android.rws.ess.advancetimecard.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.AdvanceTimecardRegistry;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.AssociateDetails;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardEntry;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows audit rows stored in TimecardEntry fields. auditTime holds the audit timestamp,
 * changeType keys the transaction description, and actionType keys the status label.
 */
public class AuditListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String tag = "$" + AuditListAdapter.class.getSimpleName() + "$";
    /**
     * Shared formatters: timestampFormat reads fourteen-digit year-month-day-hour-minute-second
     * values, and the other three only render them. The locale is fixed when the class loads.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    private static final SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat timeFormat12 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE dd", Locale.getDefault());
    private Context context;
    private List<TimecardEntry> auditItems;
    private Map<String, String> txnDescriptions;
    private Map<String, String> statusLabels;
    private AssociateDetails employee;

    /**
     * The list is stored by reference, not copied, so later changes to it reach the rows only
     * after the usual RecyclerView notify calls.
     */
    public AuditListAdapter(Context context, List<TimecardEntry> auditItems) {
        this.context = context;
        this.auditItems = auditItems;
        this.txnDescriptions = AdvanceTimecardRegistry.getAuditTypeDescriptions();
        this.statusLabels = AdvanceTimecardRegistry.getAuditActionDescriptions();
        this.employee = AdvanceTimecardRegistry.getAssociateDetails();
    }

    /**
     * Caches the six TextViews of one row, so a bind does not look them up again.
     */
    class AuditViewHolder extends RecyclerView.ViewHolder {
        private TextView txnDescription, status, newValue, oldValue, user, time;

        AuditViewHolder(View itemView) {
            super(itemView);
            txnDescription = itemView.findViewById(R.id.tvAuditTxnDescription);
            status = itemView.findViewById(R.id.tvAuditStatus);
            newValue = itemView.findViewById(R.id.tvAuditNewValue);
            oldValue = itemView.findViewById(R.id.tvAuditOldValue);
            user = itemView.findViewById(R.id.tvAuditUser);
            time = itemView.findViewById(R.id.tvAuditTime);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.ess_advance_timecard_audit_list_item, parent, false);
        return new AuditViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // This cast holds because onCreateViewHolder only ever creates AuditViewHolder.
            AuditViewHolder viewHolder = (AuditViewHolder) holder;
            TimecardEntry auditItem = auditItems.get(position);
            // Only an exact "Y" selects 24-hour output. A missing property gives null, which means
            // 12-hour.
            boolean use24Hour = "Y".equals(AppState.properties.getProperty(context.getResources().getString(R.string.USE_24HR_FMT)));
            // The user column prefers auditUserName. It shows the associate's status only when
            // auditUserName is blank and approvalStatus equals the current associate's id.
            if (!ViewUtils.isBlank(auditItem.getAuditUserName())) {
                viewHolder.user.setText(auditItem.getAuditUserName());
            } else if (employee.getAssociateId().equals(auditItem.getApprovalStatus())) {
                viewHolder.user.setText(employee.getName());
            } else {
                viewHolder.user.setText("");
            }
            String startTime = "";
            String endTime = "";
            // The numeric auditTime is turned into its decimal text before parsing. A value that
            // does not match the fourteen-digit pattern throws and stops the bind after the user
            // column is set.
            String auditTime = String.valueOf(auditItem.getAuditTime());
            Date date = timestampFormat.parse(auditTime);
            // check for new and old value type
            //0.0, 0.0 -> time, other hours
            if(auditItem.getAmountN() == 0.0 && auditItem.getAmountP() == 0.0) {
                // Time Audit
                if( !ViewUtils.isBlank(String.valueOf(auditItem.getAdjStartTimeP())) &&
                        auditItem.getAdjStartTimeP() != 0 ) {
                    // This value is treated as timestamp digits. Zero means no start time and is
                    // skipped.
                    Date startTimeSource = timestampFormat.parse(String.valueOf(auditItem.getAdjStartTimeP()).toLowerCase());
                    // For 14:30 this gives "14:30", or "02:30 pm" after lowercasing the 12-hour
                    // form.
                    if(use24Hour) {
                        startTime = timeFormat24.format(startTimeSource).toLowerCase();
                    } else {
                        startTime = timeFormat12.format(startTimeSource).toLowerCase();
                    }
                }
                // The N time fills newValue and the P time fills oldValue, in the same way the
                // amounts do in the hours branch.
                if( !ViewUtils.isBlank(String.valueOf(auditItem.getAdjStartTimeN())) &&
                        auditItem.getAdjStartTimeN() != 0 ) {
                    Date endTimeSource = timestampFormat.parse(String.valueOf(auditItem.getAdjStartTimeN()).toLowerCase());
                    if(use24Hour) {
                        endTime = timeFormat24.format(endTimeSource);
                    } else {
                        endTime = timeFormat12.format(endTimeSource);
                    }
                }
                viewHolder.newValue.setText(ViewUtils.isBlank(endTime) ? "" : endTime.toLowerCase());
                viewHolder.oldValue.setText(ViewUtils.isBlank(startTime) ? "" : startTime.toLowerCase());
            } else {
                //Hours Audit
                viewHolder.newValue.setText(auditItem.getAmountN() == 0.0 ? "" : String.valueOf(auditItem.getAmountN()));
                // Each amount is shown as its double text, so 8.0 shows as "8.0" and 7.5 as "7.5".
                // A zero amount shows as empty.
                viewHolder.oldValue.setText(auditItem.getAmountP() == 0.0 ? "" : String.valueOf(auditItem.getAmountP()));
            }
            // The time column is "weekday dd ,time", for example "Mon 05 ,02:30 pm", built from
            // the audit timestamp parsed above.
            String day = dayFormat.format(date);
            String time;
            if(use24Hour) {
                time = timeFormat24.format(date);
            } else {
                time = timeFormat12.format(date);
            }
            viewHolder.time.setText(
                    ViewUtils.isBlank(day.concat(" ,").concat(time)) ? "" : day.concat(" ,").concat(time.toLowerCase())
            );
            // A changeType that is missing from the description map gives null from get.
            viewHolder.txnDescription.setText(txnDescriptions.get(auditItem.getChangeType()));
            String auditStatus = null;
            // A blank actionType, or a code not in the label map, leaves the status empty.
            if (!ViewUtils.isBlank(auditItem.getActionType()))
                auditStatus = statusLabels.get(auditItem.getActionType());
            viewHolder.status.setText(ViewUtils.isBlank(auditStatus) ? "" : auditStatus);
        }catch (ParseException e) {
            // Only ParseException is caught here. Views not reached before the failure keep
            // whatever a recycled row last showed.
            EssLog.infoException(tag, e);
        }
    }

    @Override
    public int getItemCount() {
        // The count always follows the size of the held list.
        return auditItems.size();
    }
}
