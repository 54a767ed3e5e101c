/*
 * Shows timecard notes as RecyclerView rows and passes a tapped note to OnNoteClickListener. The
 * constructor stores the list and the listener and reads the 12/24-hour setting once, so a later
 * change to that property is not seen by this adapter. onCreateViewHolder and onBindViewHolder
 * hand off to createNoteViewHolder and bindNoteViewHolder, which inflate the notes row and fill
 * its date label, text, editor and last-edit time. Exceptions in the constructor or in a bind are
 * logged and swallowed.
 */
package com.valmeza.android.rws.ess.advancetimecard.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.advancetimecard.AdvanceTimecardRegistry;
import com.valmeza.android.rws.ess.advancetimecard.model.TimecardNote;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Declared with the raw Adapter type, so onBindViewHolder has to cast to DailyNotesViewHolder
 * itself.
 */
public class DailyNotesAdapter extends RecyclerView.Adapter {

    /**
     * Holds the row's container and its four text views. The container may be absent, which
     * bindNoteViewHolder checks for.
     */
    class DailyNotesViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout notesContainer;
        private TextView dateText, noteText, byText, lastUpdatedText;
        DailyNotesViewHolder(View itemView) {
            super(itemView);
            notesContainer = itemView.findViewById(R.id.dailyNotesLL);
            dateText = itemView.findViewById(R.id.dailyNotesDateTV);
            noteText = itemView.findViewById(R.id.dailyNotesTV);
            byText = itemView.findViewById(R.id.dailyNotesByTV);
            lastUpdatedText = itemView.findViewById(R.id.dailyNotesLastUpdatedTV);
        }
    }
    private static final String tag = "$"+ DailyNotesAdapter.class.getSimpleName()+"$";
    private Context context;
    private List<TimecardNote> notes;
    /**
     * Set only in the constructor. It stays false, meaning 12-hour, if the property lookup there
     * throws.
     */
    private boolean use24Hour;

    public interface OnNoteClickListener{
        void onNoteClick(TimecardNote note);
    }

    private OnNoteClickListener listener;
    /**
     * The list, context and listener are assigned before the property lookup, so they are kept
     * even if that lookup fails.
     */
    public DailyNotesAdapter(Context context, List<TimecardNote> notes, OnNoteClickListener listener) {
        try {
            this.context = context;
            this.notes = notes;
            this.listener = listener;
            use24Hour = "Y".equals(AppState.properties.getProperty(context.getResources().getString(R.string.USE_24HR_FMT)));
        }catch (Exception e){
            EssLog.infoException(tag,e);
        }
    }
    /**
     * Inflates without attaching to the parent; RecyclerView attaches the row itself.
     */
    @NonNull
    public DailyNotesViewHolder createNoteViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ess_timecard_notes_list_item, parent, false);
        return new DailyNotesViewHolder(itemView);
    }
    /**
     * Fills one row from notes.get(position). Any failure leaves the rest of the row as a recycled
     * view last showed it.
     */
    public void bindNoteViewHolder(@NonNull DailyNotesViewHolder holder, final int position) {
        try {
            TimecardNote note = notes.get(position);
            // "D" marks a daily note; anything else is shown as a weekly note
            if ("D".equals(note.getNoteType())) {
                // dateSkey's decimal text is read as year, month and day, and then shown in the
                // app's weekday-month-day pattern.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                Date date = format.parse(String.valueOf(note.getDateSkey()));
                holder.dateText.setText(new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault()).format(date));
            } else {
                holder.dateText.setText(context.getResources().getString(R.string.ess_weekly_notes));
            }
            holder.noteText.setText(note.getNoteValue());
            // The note's last editor: the associate's name for their own edits, otherwise the
            // editor's id.
            holder.byText.setText(Objects.equals(AdvanceTimecardRegistry.getAssociateDetails().getAssociateId(), note.getLastEditUserId()) ? AdvanceTimecardRegistry.getAssociateDetails().getName() : note.getLastEditUserId());
            // The fourteen-digit last-edit time is reformatted by TimeUtils into the app's 24- or
            // 12-hour date-time pattern, then lowercased, so "PM" shows as "pm".
            if(use24Hour) {
                holder.lastUpdatedText.setText(TimeUtils.reformatDate(String.valueOf(note.getLastEditTime()), "yyyyMMddHHmmss", AppState.dateTimeFormat24, context).toLowerCase());
            } else {
                holder.lastUpdatedText.setText(TimeUtils.reformatDate(String.valueOf(note.getLastEditTime()), "yyyyMMddHHmmss", AppState.dateTimeFormat12, context).toLowerCase());
            }
            // A click listener is attached only when the layout has the container. Each bind
            // replaces the listener on a recycled row, so a tap reports the note bound last.
            if(holder.notesContainer != null) {
                holder.notesContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onNoteClick(note);
                    }
                });
            }
        }catch (Exception e){
            // Every exception type is caught here, including a failed date parse.
            EssLog.infoException(tag,e);
        }
    }
    @Override
    public int getItemCount() {
        // One row for each note in the held list.
        return notes.size();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView's creation hook routes to the typed factory above.
        return createNoteViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because createNoteViewHolder is the only source of holders.
        bindNoteViewHolder((DailyNotesViewHolder) holder, position);
    }
}
