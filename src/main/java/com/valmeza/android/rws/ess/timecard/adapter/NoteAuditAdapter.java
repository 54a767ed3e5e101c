/*
 * Lists note audit entries in a RecyclerView, one row per AuditEntry, showing the action, the
 * previous and new note text, who made the change and when. The constructor reads the 24-hour
 * setting once, along with the employee id and display name under associateBasicDetailsBO.
 * onBindViewHolder then resolves action codes through translateAction and user ids through the
 * caller's display map or those stored values. It formats epoch times with a date format. Note
 * text found to be ellipsized on the first layout pass after binding gets a right arrow and a tap
 * handler that passes the text to the caller's TextClickListener.
 */
package com.valmeza.android.rws.ess.timecard.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.model.AuditEntry;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteAuditAdapter extends RecyclerView.Adapter<NoteAuditAdapter.NoteViewHolder> {

    private static final String logTag = "$" + NoteAuditAdapter.class.getSimpleName() + "$";
    /**
     * Receives the text of a tapped old or new value that was shown truncated.
     */
    final private TextClickListener auditAdapter;
    private ArrayList<AuditEntry> items;
    private Context context;

    /**
     * Reused for 12-hour output, whereas 24-hour output builds a fresh formatter on each bind.
     */
    private SimpleDateFormat timeFormat;
    private boolean is24Hour;
    /**
     * Both stay null when jsonCache is null at construction. If the second lookup throws,
     * employeeId is set while displayName stays null.
     */
    private String employeeId;
    private String displayName;
    /**
     * Caller's map from user id to display name, checked first when naming who made the change. It
     * is skipped when CollectionUtils.isEmptyMap reports it empty.
     */
    private HashMap<String, String> displayMap;


    /**
     * The list must be an ArrayList: it is cast, not copied, and any other List type throws
     * ClassCastException here.
     */
    public NoteAuditAdapter(List<AuditEntry> items, HashMap<String, String> displayMap, Context context, TextClickListener auditAdapter) {
        this.context = context;
        this.items = (ArrayList<AuditEntry>) items;
        this.displayMap = displayMap;
        this.auditAdapter = auditAdapter;
        is24Hour = "Y".equals(AppState.properties.getProperty(context.getString(R.string.USE_24HR_FMT)));

        // Lowercase am/pm symbols replace the locale's own markers, so a 12-hour time shows "pm"
        // rather than "PM" in English.
        timeFormat = new SimpleDateFormat(AppState.dateTimeFormat12, Locale.getDefault());
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        symbols.setAmPmStrings(new String[]{"am", "pm"});
        timeFormat.setDateFormatSymbols(symbols);

        // Read once here, then used on every bind to name entries made by this employee id.
        try {
            if (AppState.jsonCache != null) {
                employeeId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("employeeId");
                displayName = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("displayName");
            }
        } catch (JSONException e) {
            EssLog.infoException(logTag, e);
        }

    }

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params
        // while RecyclerView adds the view itself.
        return new NoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ess_notes_audit_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final NoteViewHolder holder, int position) {
        try {
            AuditEntry auditEntry = items.get(position);

            // Codes with no description show as the raw code.
            holder.action.setText(translateAction(auditEntry.getActionType()));

            // A blank new value hides the field. The "-" is set but not seen while the view is
            // GONE.
            if (!ViewUtils.isBlank(auditEntry.getNoteNewValue())) {
                holder.newValue.setText(auditEntry.getNoteNewValue());
                holder.newValue.setVisibility(View.VISIBLE);
            } else {
                holder.newValue.setText("-");
                holder.newValue.setVisibility(View.GONE);
            }

            // Fetched once per bind and shared by both layout listeners below.
            final Drawable arrowDrawable = context.getResources().getDrawable(R.drawable.ess_cal_arrow_right1);

            // This runs once, on the first layout pass after binding, and then removes itself (the
            // drawables it sets would ask for another pass). It checks the last line. If it is
            // ellipsized, a right arrow is shown and a tap sends the text to the listener.
            // Otherwise the arrow is cleared and the view is made non-clickable.
            holder.newValue.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            holder.newValue.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            Layout l = holder.newValue.getLayout();
                            if (l != null) {
                                int lines = l.getLineCount();
                                if (lines > 0) {
                                    // A positive count means characters on the last laid-out line
                                    // were replaced by an ellipsis.
                                    if (l.getEllipsisCount(lines - 1) > 0) {
                                        holder.newValue.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
                                        holder.newValue.setClickable(true);
                                        // Padding is in pixels.
                                        holder.newValue.setCompoundDrawablePadding(8);

                                        holder.newValue.setOnClickListener( new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                auditAdapter.onTextClicked(holder.newValue.getText().toString());
                                            }
                                        });
                                    } else {
                                        // Resets the arrow and clickability that a recycled holder
                                        // may still carry from an earlier row. The old click
                                        // listener stays attached but does not fire while the view
                                        // is not clickable.
                                        holder.newValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                        holder.newValue.setClickable(false);
                                    }
                                } else {
                                    holder.newValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                    holder.newValue.setClickable(false);
                                }
                            } else {
                                // A view with no layout yet is treated as not truncated.
                                holder.newValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                holder.newValue.setClickable(false);
                            }
                        }
                    });


            if (!ViewUtils.isBlank(auditEntry.getNotePrevValue())) {
                holder.oldValue.setText(auditEntry.getNotePrevValue());
                holder.oldValue.setVisibility(View.VISIBLE);
            } else {
                holder.oldValue.setText("-");
                holder.oldValue.setVisibility(View.GONE);
            }


            // Same one-shot truncation check as for newValue, applied to the previous value.
            holder.oldValue.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            holder.oldValue.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            Layout l = holder.oldValue.getLayout();
                            if (l != null) {
                                int lines = l.getLineCount();
                                if (lines > 0) {
                                    if (l.getEllipsisCount(lines - 1) > 0) {
                                        holder.oldValue.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
                                        holder.oldValue.setClickable(true);
                                        holder.oldValue.setCompoundDrawablePadding(8);

                                        holder.oldValue.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                auditAdapter.onTextClicked(holder.oldValue.getText().toString());
                                            }
                                        });
                                    } else {
                                        holder.oldValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                        holder.oldValue.setClickable(false);
                                    }
                                } else {
                                    holder.oldValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                    holder.oldValue.setClickable(false);
                                }
                            } else {
                                holder.oldValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                holder.oldValue.setClickable(false);

                            }
                        }
                    }
            );

            // Names resolve in this order: the display map first, then displayName when the id
            // equals employeeId, then the raw user id. A null user id that is not in the map
            // shows as empty text.
            if (!CollectionUtils.isEmptyMap(displayMap) && displayMap.containsKey(auditEntry.getAuditUserId())) {
                holder.auditedBy.setText(displayMap.get(auditEntry.getAuditUserId()));
            } else if (employeeId != null && employeeId.equals(auditEntry.getAuditUserId())) {
                holder.auditedBy.setText(displayName);
            } else {
                holder.auditedBy.setText(auditEntry.getAuditUserId());
            }

            // getAuditTime is taken as epoch milliseconds. A null time clears auditedOn.
            if (auditEntry.getAuditTime() != null) {
                Date date = new Date(auditEntry.getAuditTime());
                String formattedDate;
                if (is24Hour) {
                    formattedDate = new SimpleDateFormat(AppState.dateTimeFormat24, Locale.getDefault()).format(date);
                } else {
                    formattedDate = timeFormat.format(date);
                }
                // If formatting gives blank text, the raw millisecond count is shown as digits
                // instead.
                if (!ViewUtils.isBlank(formattedDate)) {
                    holder.auditedOn.setText(formattedDate);
                } else {
                    holder.auditedOn.setText(String.valueOf(auditEntry.getAuditTime()));
                }
            } else {
                holder.auditedOn.setText("");
            }

        } catch (Exception ex) {
            // A bind failure is logged and leaves the fields set so far. The later fields keep
            // whatever this holder showed for its previous row.
            EssLog.infoException(logTag, ex);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the description for the code from timecardAuditActionDescMap. It returns the code
     * itself when jsonCache is null, the map is missing, the code is not a key, or a lookup
     * throws.
     */
    private String translateAction(String action) {

        try {
            if (AppState.jsonCache != null && AppState.jsonCache.has("timecardAuditActionDescMap")) {
                JSONObject actions = AppState.jsonCache.getJSONObject("timecardAuditActionDescMap");
                if (actions.has(action)) {
                    return actions.getString(action);
                }
            }
        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }

        return action;
    }

    /**
     * Called with the text of the old or new value TextView that was tapped while truncated.
     */
    public interface TextClickListener {

        void onTextClicked(String myItem);
    }

    /**
     * Holds the row's five TextViews, looked up once per inflated row.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder {

        TextView action, oldValue, newValue, auditedBy, auditedOn;

        public NoteViewHolder(View itemView) {
            super(itemView);
            action = itemView.findViewById(R.id.tv_action);
            newValue = itemView.findViewById(R.id.tv_new_value);
            oldValue = itemView.findViewById(R.id.tv_old_value);
            auditedBy = itemView.findViewById(R.id.tv_audited_by);
            auditedOn = itemView.findViewById(R.id.tv_audited_on);
        }
    }

}
