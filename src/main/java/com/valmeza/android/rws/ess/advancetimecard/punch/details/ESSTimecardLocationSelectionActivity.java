/*
 * Lets the user pick a location from a server search and returns the chosen Unit to the calling
 * fragment. A caller launches it through start with the currently selected unit string. onCreate
 * reads that string, builds the list with a CodeSelectorAdapter that shares the locations list,
 * and wires up the search box. Each edit restarts a 500 ms timer. Once typing pauses with at least
 * three characters, a LocationSearchTask fetches JSON off the UI thread, replaces the contents of
 * the shared list and refreshes the adapter. Choosing an item returns it with RESULT_OK, while
 * back returns RESULT_CANCELED.
 */
package com.valmeza.android.rws.ess.advancetimecard.punch.details;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.adapter.CodeSelectorAdapter;
import com.valmeza.android.rws.ess.advancetimecard.model.Unit;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class ESSTimecardLocationSelectionActivity extends AppCompatActivity implements View.OnClickListener,
        CodeSelectorAdapter.OnCodeSelectedListener {

    private static final String TAG = "$" + ESSTimecardLocationSelectionActivity.class.getSimpleName() + "$";
    private ImageButton backButton;
    private TextView titleView;
    private EditText searchEdit;
    private RecyclerView listView;
    private TextView errorView;
    private ImageView clearButton;
    private CodeSelectorAdapter adapter;
    /**
     * Same list object the adapter was built with; search results are written into it in place, so
     * it must not be reassigned after onCreate.
     */
    private List<Unit> locations;
    /**
     * Unit string from the caller's intent, or empty when no extras came; it is passed unchanged
     * to the adapter.
     */
    private String selectedUnit;
    private ESSApplication app;

    /**
     * The result comes back to the fragment's onActivityResult with this requestCode; the extra
     * key must match the one onCreate reads.
     */
    public static void start(Fragment fragment, String selectedUnit, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ESSTimecardLocationSelectionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("SELECTED_UNIT_STRING", selectedUnit);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.ess_timecard_list_selection_activity);
            // A missing intent or missing extras falls back to an empty string rather than null.
            if (getIntent() != null && getIntent().getExtras() != null) {
                selectedUnit = getIntent().getExtras().getString("SELECTED_UNIT_STRING");
            } else {
                selectedUnit = "";
            }
            app = (ESSApplication) getApplicationContext();
            // Views must be bound before the title, hint and list setup below use them; bindViews
            // also attaches the search watcher.
            bindViews();
            locations = new ArrayList<>();
            titleView.setText(getString(R.string.ess_location));
            searchEdit.setHint(getString(R.string.ess_search_by_location));
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            listView.setLayoutManager(layoutManager);
            listView.setItemAnimator(new DefaultItemAnimator());
            listView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            adapter = new CodeSelectorAdapter(this, locations, selectedUnit);
            listView.setAdapter(adapter);
        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
        }
    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.tvTitleRequest);
        searchEdit = (EditText) findViewById(R.id.searchValueEdt);
        listView = (RecyclerView) findViewById(R.id.rvCommonList);
        errorView = (TextView) findViewById(R.id.tvError);
        clearButton = (ImageView) findViewById(R.id.ivClear);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        setupSearchWatcher();
    }

    private void setupSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            // Holds at most one pending search at a time; the delay below is in milliseconds.
            private Timer timer = new Timer();
            private final long Delay_Time = 500;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button shows only while the box holds text.
                if (searchEdit.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Restart the delay on every edit; the search runs once typing pauses
                timer.cancel();
                // A cancelled Timer cannot accept new tasks, so a fresh one is needed for each
                // edit.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The text is read when the timer fires, not when the task was scheduled.
                        // For example, typing "ab" and pausing sends nothing, while typing "abc"
                        // and pausing 500 ms sends one search for "abc". Text shorter than three
                        // characters leaves the previous results on screen.
                        if (searchEdit.length() >= 3) {
                            try {
                                new LocationSearchTask().execute(searchEdit.getText().toString());
                            } catch (Exception ex) {
                                EssLog.infoException(TAG, ex);
                            }
                        }
                    }
                }, Delay_Time);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.ivClear:
                // Clearing the text fires the watcher, which also hides the button and schedules a
                // task that sends nothing because the length is zero.
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // RESULT_CANCELED lets the caller tell a dismissal apart from a selection.
            this.setResult(RESULT_CANCELED);
            this.finish();
        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
        }
    }

    /**
     * Runs the HTTP request in doInBackground and applies the JSON on the UI thread in
     * onPostExecute.
     */
    private class LocationSearchTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return searchLocations(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onSearchResult(s);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Only the first search string is sent. Returns the raw response, or null when the
         * response equals "NC" or the request throws; onSearchResult ignores null.
         */
        protected String searchLocations(String... params) {
            String resultJson;
            try {
                String url = getString(R.string.location_dropdown);
                resultJson = RwsHttpClient.send(url, params[0], getString(R.string.GET), getString(R.string.json), ESSTimecardLocationSelectionActivity.this, false);
                boolean isConnection = !"NC".equals(resultJson);
                if (isConnection) {
                    return resultJson;
                }
            } catch (Exception ex) {
                EssLog.infoException(TAG, ex);
                return null;
            }
            return null;
        }

        protected void onSearchResult(String result) {
            super.onPostExecute(result);
            try {
                // A null or blank response changes nothing, so the list and the error view keep
                // their previous state.
                if (!ViewUtils.isBlank(result)) {
                    JSONArray jsonArray = new JSONArray(result);
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Unit>>() {
                    }.getType();
                    // The response must be a JSON array of Unit objects. Anything else throws
                    // before the list is cleared and is only logged, so the list stays as it was.
                    List<Unit> list = gson.fromJson(jsonArray.toString(), type);
                    // Contents are swapped in place on the list the adapter holds, and
                    // notifyDataSetChanged then redraws it.
                    locations.clear();
                    locations.addAll(list);
                    // An empty array hides the list and shows the error view instead.
                    if (ViewUtils.isEmptyList(locations)) {
                        listView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception ex) {
                EssLog.infoException(TAG, ex);
            }
        }
    }

    @Override
    public void onCodeSelected(Unit item) {
        // The chosen Unit goes back under "LOCATION_DATA", which is the key the caller must read.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("LOCATION_DATA", item);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
