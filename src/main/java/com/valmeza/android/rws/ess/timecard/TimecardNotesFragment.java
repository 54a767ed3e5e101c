/*
 * Shows a list of timecard notes passed in through the fragment arguments, or an error text when
 * there is nothing to show. Before the list is filled, onCreateView collects the last-editor ids
 * that differ from the signed-in employee's id. If there are any, showNotes starts NotesLoadTask,
 * which posts them to the name-details service on a background thread and copies the response's
 * top-level entries into noteValues before the adapter is set. With no such ids the adapter is set
 * at once with an empty map. Tapping a note opens the note editor activity and also stores the
 * note in AppState.currentNote.
 */
package com.valmeza.android.rws.ess.timecard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.AdvanceTimecardFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.adapter.NotesAdapter;
import com.valmeza.android.rws.ess.timecard.model.TimecardNote;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TimecardNotesFragment extends SessionValue implements NotesAdapter.OnNoteClickListener
{
    private static final String TAG = "$" + TimecardNotesFragment.class.getSimpleName() + "$";
    private RecyclerView recyclerView;
    private List<TimecardNote> timecardNotes;
    private ESSApplication essApplication;
    /**
     * Last-editor ids of notes edited by someone other than the current employee, in note order
     * with repeats kept; a non-empty list is what makes showNotes call the network.
     */
    private ArrayList<String> noteEmployeeIds = new ArrayList<String>();
    /**
     * Shared with each NotesAdapter built here; only handleNotesResponse fills it, so it stays
     * empty when no lookup runs.
     */
    private Map<String, String> noteValues = new HashMap<>();
    private TextView errorView;

    /**
     * The notes list travels in the arguments bundle, so a fragment the system builds again
     * through the no-argument constructor gets it back when the view is created.
     */
    public static TimecardNotesFragment newInstance(String hashId, List<TimecardNote> timecardNotes)
    {
        TimecardNotesFragment fragment = new TimecardNotesFragment();
        fragment.setValue(hashId);
        Bundle args = new Bundle();
        args.putSerializable("timecardNotes", (Serializable) timecardNotes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        timecardNotes = (List<TimecardNote>) getArguments().getSerializable("timecardNotes");
        View view = inflater.inflate(R.layout.ess_fragment_timecard_notes, container, false);

        // Any exception below is only logged, so the inflated view is still returned, with the
        // list and error view in whatever state they had reached.
        try
        {
        	if (isAdded() && getActivity() != null) {
	            essApplication = (ESSApplication) getActivity().getApplicationContext();
	
	            bindViews(view);
	
	            LinearLayoutManager ll = new LinearLayoutManager(getActivity());
	            recyclerView.setLayoutManager(ll);
	
	            if (ViewUtils.isEmptyList(timecardNotes)) {
	                errorView.setText(getResources().getString(R.string.ess_error_notes));
	                errorView.setVisibility(View.VISIBLE);
	                recyclerView.setVisibility(View.GONE);
	            } else {
	
	                // Stays empty when there is no cached JSON, so every non-blank last-editor id
	                // then counts as someone else's.
	                String currentEmployeeId = "";
	                if (AppState.jsonCache != null) {
	                    currentEmployeeId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("employeeId");
	                }
	                // Example: with current id 1001 and notes last edited by 1001, 1002 and 1002,
	                // the list becomes [1002, 1002].
	                for (TimecardNote tc : timecardNotes) {
	                    if (!ViewUtils.isBlank(tc.getLastEditUserId())) {
	                        if (!tc.getLastEditUserId().equals(currentEmployeeId)) {
	                            noteEmployeeIds.add(tc.getLastEditUserId());
	                        }
	                    }
	                }
	
	                errorView.setVisibility(View.GONE);
	                recyclerView.setVisibility(View.VISIBLE);
	                if (AdvanceTimecardFragment.dateReset) {
	                    this.showNotes();
	                } else {
	                    // The filtered list only decides between the error text and showNotes;
	                    // showNotes still hands the full timecardNotes list to the adapter.
	                    List<TimecardNote> filteredTimecardNotes = new ArrayList<>();
	                    for (TimecardNote tc : timecardNotes) {
	                        if ("W".equals(tc.getNoteType()) || String.valueOf(tc.getDateSkey()).equals(TimecardFragment2.weekStartDate)) {
	                            filteredTimecardNotes.add(tc);
	                        }
	                    }
	
	                    if (ViewUtils.isEmptyList(filteredTimecardNotes)) {
	                        errorView.setText(getResources().getString(R.string.ess_error_notes));
	                        errorView.setVisibility(View.VISIBLE);
	                        recyclerView.setVisibility(View.GONE);
	                    } else {
	                        this.showNotes();
	                    }
	                }
	            }
        	}
        }
        catch (Exception e)
        {
            EssLog.infoException(TAG, e);
        }

        return view;
    }

    private void showNotes()
    {
        try
        {
            // The lookup runs only when someone other than the current employee edited a note;
            // otherwise the adapter is set with no network call.
            if (!CollectionUtils.isEmpty(noteEmployeeIds)) {
                NotesLoadTask task = new NotesLoadTask();
                task.execute();
            } else {
                recyclerView.setAdapter(new NotesAdapter(getActivity(), timecardNotes, this, noteValues));
            }
        }
        catch (Exception e)
        {
            EssLog.infoException(TAG, e);
        }
    }

    /**
     * Runs the name lookup off the main thread: onPreExecute shows the progress dialog,
     * doInBackground posts the ids, and onPostExecute fills noteValues and sets the adapter back
     * on the main thread.
     */
    private class NotesLoadTask extends AsyncTask<Void, Void, JSONObject>
    {
    	
    	@Override
    	protected JSONObject doInBackground(Void... voids) {
    		return fetchNotes(voids);
    	}
    	
    	@Override
    	protected void onPostExecute(JSONObject responseJson) {
    		handleNotesResponse(responseJson);
    	}
    	
        @Override
        protected void onPreExecute()
        {
        	if (isAdded() && getActivity() != null) { 
	            essApplication.showProgressDialog(TimecardNotesFragment.this.getActivity());
        	}
        }

        /**
         * Returns the parsed response, or null when the fragment is detached, when the service
         * answers NC, or when the reply is not valid JSON.
         */
        protected JSONObject fetchNotes(Void... params)
        {
            JSONObject responseJson = null;

            try
            {
                if (isAdded() && getActivity() != null) { 
	                String url = getString(R.string.associate_name_details);
	                // The body is the list's toString form, so ids 1002 and 1003 are sent as
	                // [1002, 1003].
	                String requestBody = noteEmployeeIds.toString();
	                String response = RwsHttpClient.send(url, requestBody, getString(R.string.POST), getString(R.string.json), getActivity(), false);
	                if ("NC".equals(response)) {
	                } else {
	                    responseJson = new JSONObject(response);
	                    return responseJson;
	                }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A null response still hides the progress dialog and sets the adapter, just with no new
         * entries in noteValues.
         */
        protected void handleNotesResponse(JSONObject responseJson)
        {
            try
            {
                if (isAdded() && getActivity() != null) { 
                	essApplication.hideProgress();
                    JSONObject json = responseJson;
                    // A null response becomes an empty iterator, so the loop is skipped.
                    Iterator iterator = json != null ? json.keys() : new ArrayList<String>().iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String value = "";
                        // A key whose value cannot be read is stored with an empty string.
                        try {
                            value = json.get(key).toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The first value stored for a key is kept; a later response with the same
                        // key does not replace it.
                        if (!noteValues.containsKey(key)) {
                            noteValues.put(key, value);
                        }
                    }
	                recyclerView.setAdapter(new NotesAdapter(TimecardNotesFragment.this.getActivity(), timecardNotes, TimecardNotesFragment.this, noteValues));
                }
            }
            catch(Exception e)
            {
            	EssLog.infoException(TAG, e);
            }
        }
    }

    private void bindViews(View view)
    {
        try
        {
            recyclerView = (RecyclerView) view.findViewById(R.id.notesRecyclerView);
            errorView = (TextView) view.findViewById(R.id.errorMsgTV);
        }
        catch(Exception e)
        {
            EssLog.infoException(TAG, e);
        }
    }

    @Override
    public void onNoteClick(TimecardNote timecardNote) {
        try {
        	if (isAdded() && getActivity() != null) {
	            Intent intent = new Intent(getActivity(), ESSAddTimecardNotesActivity.class);
	            Bundle extras = new Bundle();
	            extras.putString("noteValue", timecardNote.getNoteValue());
	            extras.putString("noteType", timecardNote.getNoteType());
	            extras.putInt("dateSkey", timecardNote.getDateSkey());
	            extras.putInt("personId",timecardNote.getPersonId());
	            // editNote is N when the note has no text yet and Y when it has some.
	            if (ViewUtils.isBlank(timecardNote.getNoteValue())) {
	                extras.putString("editNote", "N");
	            } else {
	                extras.putString("editNote", "Y");
	            }
	            // The whole note object is kept in AppState.currentNote in addition to the
	            // separate fields put in the extras.
	            AppState.currentNote = timecardNote;
	            intent.putExtras(extras);
	            startActivity(intent);
        	}
        } catch(Exception e) {
            EssLog.infoException(TAG, e);
        }
    }
}
