/*
 * Binds a list of timecard notes into RecyclerView rows, each showing a date or weekly label, the
 * note text or a deleted marker, the author and the last edit time. The constructor reads the
 * 24-hour setting and the current user's id and display name from AppState once, so the adapter
 * does not see later changes to them. onCreateViewHolder inflates a row, NotesViewHolder looks up
 * its views, and onBindViewHolder fills them for each position. A tap on a row hands that row's
 * note to the OnNoteClickListener, and a failed bind is logged and blanks the row.
 */
package com.valmeza.android.rws.ess.timecard.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardNote;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NotesViewHolder> {

    private static final String TAG = "$" + NotesAdapter.class.getSimpleName() + "$";
    /**
     * Held by reference as passed in; getItemCount reads its size on each call.
     */
    private List<TimecardNote> notes;
    /**
     * Keyed by last-edit user id; a null or empty map skips straight to the current-user check
     * during bind.
     */
    private Map<String, String> employeeNames;
    private Context context;
    private OnNoteClickListener listener;
    /**
     * Fixed at construction, so rows keep the time format in force when the adapter was built.
     */
    private boolean use24HourFormat;
    /**
     * Stays null when jsonCache is null or the lookup throws, and then no note matches the current
     * user.
     */
    private String currentEmployeeId;
    private String currentEmployeeName;


    public NotesAdapter(Context context, List<TimecardNote> notes, OnNoteClickListener listener, Map<String, String> employeeNames) {
        try {
            this.context = context;
            this.notes = notes;
            this.listener = listener;
            this.employeeNames = employeeNames;
            // Only the exact string "Y" selects 24-hour time; a missing property gives null and
            // 12-hour. If this line throws, the outer catch leaves the 24-hour flag false and both
            // employee fields null, but the four fields above are already set.
            this.use24HourFormat = "Y".equals(AppState.properties.getProperty(context.getResources().getString(R.string.USE_24HR_FMT)));
            try {
                if (AppState.jsonCache != null) {
                    this.currentEmployeeId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("employeeId");
                    // If employeeId is found but displayName is missing, the id stays set and the
                    // name stays null, so the current user's own notes show an empty author.
                    this.currentEmployeeName = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("displayName");
                }
            } catch (JSONException e) {
                EssLog.infoException(TAG, e);
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    @NonNull
    @Override
    public NotesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attach false gives the row the parent's layout params;
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ess_timecard_notes_list_item, parent, false);
        return new NotesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotesViewHolder holder, int position) {
        try {
            // Final so the click listener below captures this row's note, not whatever the holder
            // shows later.
            final TimecardNote note = notes.get(position);
            // Only note type "D" takes the date path: the date is parsed as yyyyMMdd and shown in
            // the weekday-month-day format. A ParseException is caught below and leaves the row
            // blank.
            if ("D".equals(note.getNoteType())) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                Date date = sdf.parse(String.valueOf(note.getDateSkey()));
                holder.dateView.setText(new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault()).format(date));
            } else {
                // Any other type, null included, shows the weekly notes label instead of a date.
                holder.dateView.setText(context.getResources().getString(R.string.ess_weekly_notes));
            }

            if (!ViewUtils.isBlank(note.getNoteValue())) {
                holder.notesView.setText(note.getNoteValue());
                // The colour is set in both branches because holders are reused, and a row that
                // showed a deleted note would otherwise keep that colour.
                holder.notesView.setTextColor(context.getResources().getColor(R.color.ess_black_color));
            } else {
                holder.notesView.setText(context.getString(R.string.ess_notes_deleted));
                holder.notesView.setTextColor(context.getResources().getColor(R.color.ess_time_card_schedule_color));
            }

            // The author is chosen in this order: the names map, then the current user's display
            // name, then the raw value of getLastEditUserId(). A null one shows an empty author.
            if (!ViewUtils.isEmptyMap(employeeNames)) {
                if (employeeNames.containsKey(note.getLastEditUserId())) {
                    holder.authorView.setText(employeeNames.get(note.getLastEditUserId()));
                } else if (currentEmployeeId != null && currentEmployeeId.equals(note.getLastEditUserId())) {
                    holder.authorView.setText(currentEmployeeName);
                } else {
                    holder.authorView.setText(note.getLastEditUserId());
                }
            } else {
                if (currentEmployeeId != null && currentEmployeeId.equals(note.getLastEditUserId())) {
                    holder.authorView.setText(currentEmployeeName);
                } else {
                    holder.authorView.setText(note.getLastEditUserId());
                }
            }

            if (use24HourFormat) {
                // The stored time is read as yyyyMMddHHmmss digits and lowercased after
                // formatting, so a 12-hour AM or PM marker shows as am or pm.
                holder.lastUpdatedView.setText(TimeUtils.reformatDate(String.valueOf(note.getLastEditTime()), "yyyyMMddHHmmss", AppState.dateTimeFormat24, context).toLowerCase());
            } else {
                holder.lastUpdatedView.setText(TimeUtils.reformatDate(String.valueOf(note.getLastEditTime()), "yyyyMMddHHmmss", AppState.dateTimeFormat12, context).toLowerCase());
            }
            // A row layout without dailyNotesLL leaves this null and the row is simply not
            // clickable.
            if (holder.notesLayout != null) {
                holder.notesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onNoteClick(note);
                    }
                });
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
            // All four texts and the click handler are cleared so a reused holder does not keep
            // the previous row's content.
            holder.dateView.setText("");
            holder.notesView.setText("");
            holder.authorView.setText("");
            holder.lastUpdatedView.setText("");
            if (holder.notesLayout != null) {
                holder.notesLayout.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Views are looked up once per inflated row and reused on every bind of that holder.
     */
    class NotesViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView, notesView, authorView, lastUpdatedView;
        private LinearLayout notesLayout;

        NotesViewHolder(View itemView) {
            super(itemView);
            notesLayout = (LinearLayout) itemView.findViewById(R.id.dailyNotesLL);
            dateView = (TextView) itemView.findViewById(R.id.dailyNotesDateTV);
            notesView = (TextView) itemView.findViewById(R.id.dailyNotesTV);
            authorView = (TextView) itemView.findViewById(R.id.dailyNotesByTV);
            lastUpdatedView = (TextView) itemView.findViewById(R.id.dailyNotesLastUpdatedTV);

        }
    }

    /**
     * Implemented by the screen that owns the list; it receives the note of the tapped row.
     */
    public interface OnNoteClickListener {
        void onNoteClick(TimecardNote note);
    }
}
