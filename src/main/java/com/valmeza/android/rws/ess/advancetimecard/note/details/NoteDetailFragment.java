/*
 * Shows one timecard note without letting the user change it. newInstance copies the note's type,
 * date key and text into the fragment arguments, and onCreateView fills a disabled radio group, a
 * date label and a text field from those arguments. Reading from the arguments rather than the
 * note field matters, because Android restores arguments when it recreates a fragment, while the
 * plain field would come back null.
 */
package com.valmeza.android.rws.ess.advancetimecard.note.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.advancetimecard.model.TimecardNote;
import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

public class NoteDetailFragment extends SessionValue {

    private static final String tag = "$" + NoteDetailFragment.class.getSimpleName() + "$";

    private static final String ARG_NOTE_TYPE = "note_type";
    private static final String ARG_NOTE_DATE = "note_date";
    private static final String ARG_NOTE_VALUE = "note_value";

    private RadioGroup noteTypeGroup;
    private RadioButton weeklyButton, dailyButton;
    private TextView dateView;
    private EditText noteInput;
    private TimecardNote note;

    /**
     * The note is set on the instance, and the fields shown are also stored in the fragment arguments.
     */
    public static NoteDetailFragment newInstance(String listName, TimecardNote currentNote) {
        NoteDetailFragment f = new NoteDetailFragment();
        f.setValue(listName);
        f.note = currentNote;
        // A null note leaves the arguments unset, so onCreateView reaches a null Bundle.
        if (currentNote != null) {
            Bundle args = f.getArguments();
            if (args == null) {
                args = new Bundle();
                f.setArguments(args);
            }
            args.putString(ARG_NOTE_TYPE, currentNote.getNoteType());
            // The int date key is stored as its decimal text, the form that TimeUtils.reformatDate
            // reads back with yyyyMMdd.
            args.putString(ARG_NOTE_DATE, String.valueOf(currentNote.getDateSkey()));
            args.putString(ARG_NOTE_VALUE, currentNote.getNoteValue());
        }
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ess_fragment_note_detail, container, false);

        try {

            bindViews(rootView);

            // All three setters are applied to each button so the user can neither tap nor focus
            // them; the buttons only show which type the note has.
            dailyButton.setFocusable(false);
            dailyButton.setClickable(false);
            dailyButton.setEnabled(false);

            weeklyButton.setFocusable(false);
            weeklyButton.setClickable(false);
            weeklyButton.setEnabled(false);

            // Without a note there are no arguments, which throws here, and a null type throws
            // when the switch runs. The catch logs it and the view is returned partly filled.
            final Bundle args = getArguments();
            final String noteType = args.getString(ARG_NOTE_TYPE);

            // Only the exact strings D and W select a button, D for daily and W for weekly; any
            // other type leaves both buttons as the layout set them.
            switch (noteType) {
                case "D":
                    dailyButton.setChecked(true);
                    weeklyButton.setChecked(false);
                    break;

                case "W":
                    weeklyButton.setChecked(true);
                    dailyButton.setChecked(false);
                    break;

                default:
                    break;
            }

            // The stored date key is converted from yyyyMMdd to the
            // AppState.dateFormatMonthDayCommaYear pattern, and getActivity supplies the context
            // the helper asks for.
            dateView.setText(TimeUtils.reformatDate(args.getString(ARG_NOTE_DATE),
                    "yyyyMMdd",
                    AppState.dateFormatMonthDayCommaYear,
                    getActivity()));

            // The text is placed in an EditText, but nothing in this class reads it back, so edits
            // made on screen are not carried anywhere by this fragment.
            noteInput.setText(args.getString(ARG_NOTE_VALUE));

        } catch (Exception e) {
            EssLog.infoException(tag, e);
        }

        return rootView;
    }


    /**
     * Only looks up the views; onCreateView sets their state afterwards.
     */
    private void bindViews(final View rootView) {
        noteTypeGroup = rootView.findViewById(R.id.rgNoteType);

        weeklyButton = rootView.findViewById(R.id.rbWeeklyNote);
        dailyButton = rootView.findViewById(R.id.rbDailyNote);

        dateView = rootView.findViewById(R.id.tvDate);

        noteInput = rootView.findViewById(R.id.etNote);
    }

}
