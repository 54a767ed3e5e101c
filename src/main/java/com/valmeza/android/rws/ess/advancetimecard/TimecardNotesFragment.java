/*
 * Shows timecard notes in a list, or an error message in its place when no note applies.
 * newInstance puts the notes in the arguments bundle, and onCreateView reads them back before
 * building the list. The static AdvanceTimecardFragment.dateReset flag decides the mode: when it
 * is set, every note is shown; otherwise only notes of type "W" and notes whose date key matches
 * AdvanceTimecardFragment.currentDate are shown. The fragment is also the adapter's click
 * listener, and it opens a details screen for the tapped note.
 */
package com.valmeza.android.rws.ess.advancetimecard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.adapter.DailyNotesAdapter;
import com.valmeza.android.rws.ess.advancetimecard.model.TimecardNote;
import com.valmeza.android.rws.ess.advancetimecard.note.details.ESSTimecardNoteDetailsActivity;
import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimecardNotesFragment extends SessionValue implements DailyNotesAdapter.OnNoteClickListener {
  private static final String TAG = "$" + TimecardNotesFragment.class.getSimpleName() +"$";
  private RecyclerView recyclerView;
  private TextView errorView;
  private List<TimecardNote> notes;

  public TimecardNotesFragment() {
  }

  /**
   * The notes list travels in the arguments bundle, so a fragment the system builds again through
   * the no-argument constructor gets it back when the view is created.
   */
  public static TimecardNotesFragment newInstance(String value, List<TimecardNote> notes) {
    TimecardNotesFragment fragment = new TimecardNotesFragment();
    fragment.setValue(value);
    Bundle args = new Bundle();
    // The cast needs a list class that implements Serializable, such as ArrayList; any other class
    // fails here with a ClassCastException.
    args.putSerializable("notes", (Serializable) notes);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // This read depends on the arguments that newInstance sets, and it runs before the try block
    // below.
    notes = (List<TimecardNote>) getArguments().getSerializable("notes");
    View view = inflater.inflate(R.layout.ess_fragment_timecard_notes, container, false);
    try {

      // The two view fields are only assigned here, so this call must come before any use of
      // recyclerView or errorView.
      bindViews(view);
      LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

      recyclerView.setLayoutManager(layoutManager);

      // With no notes at all, the error text takes the place of the list and the list is hidden.
      if (ViewUtils.isEmptyList(this.notes)) {
        errorView.setText(getResources().getString(R.string.ess_error_notes));
        errorView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
      } else {
        // When dateReset is set, the whole list is shown as given, with no filtering.
        if (AdvanceTimecardFragment.dateReset) {
          recyclerView.setAdapter(new DailyNotesAdapter(getActivity(), this.notes, this));
          errorView.setVisibility(View.GONE);
          recyclerView.setVisibility(View.VISIBLE);
        } else {
          // Keep weekly notes and the notes of the selected day
          List<TimecardNote> newNotes = new ArrayList<>();
          for (TimecardNote warning : this.notes) {
            // The date key is compared as its String.valueOf text, so a note matches only when
            // currentDate holds exactly the same digits. Weekly notes pass whatever the selected
            // day is.
            if ("W".equals(warning.getNoteType()) || String.valueOf(warning.getDateSkey()).equals(AdvanceTimecardFragment.currentDate)) {
              newNotes.add(warning);
            }
          }
          // Notes may exist and still all be filtered out, so the same error view is used again
          // for that case.
          if (ViewUtils.isEmptyList(newNotes)) {
            errorView.setText(getResources().getString(R.string.ess_error_notes));
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
          } else {
            recyclerView.setAdapter(new DailyNotesAdapter(getActivity(), newNotes, this));
            errorView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
          }
        }
      }

    } catch (Exception e) {
      // Any failure while binding is only logged; the inflated view is still returned, and neither
      // the list nor the error text may have been made visible.
      EssLog.infoException(TAG,e);
    }

    return view;
  }

  private void bindViews(View view){
    recyclerView = view.findViewById(R.id.notesRecyclerView);
    errorView = (TextView)view.findViewById(R.id.errorMsgTV);
  }

  @Override
  public void onNoteClick(TimecardNote note) {
    // The fragment is passed as the caller with request code 9494, so the result comes back to
    // this fragment's onActivityResult, which only hands it to the superclass.
    ESSTimecardNoteDetailsActivity.start(this, note, 9494);
  }
}
