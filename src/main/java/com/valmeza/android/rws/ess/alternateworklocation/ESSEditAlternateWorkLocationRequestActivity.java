/*
 * Edits an existing alternate work location request that arrives in the launching intent. The
 * screen shows its description, start and end dates, notes and a list of store records sorted by
 * subtitle. Notes and store choices are edited in other screens, and their results come back
 * through onActivityResult with request codes 10 and 12, which rewrite notesView, selectedStores
 * and stores. Swipe deletes also replace stores with the adapter's list, so validation, store
 * selection and buildRequestJson all work from that one shared list. Submit runs validateInput and
 * then UpdateRequestTask, and delete runs DeleteRequestTask after a confirmation; both tasks show
 * a progress dialog before the network call and hide it before showing the outcome.
 */
package com.valmeza.android.rws.ess.alternateworklocation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.alternateworklocation.adapter.AlternateStoreAdapter;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.ChapterGroup;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.ProfileRecord;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup2;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESSEditAlternateWorkLocationRequestActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Wraps the simple class name in dollar signs and is passed to every EssLog call in this
     * class.
     */
    private static final String logTag = "$" + ESSEditAlternateWorkLocationRequestActivity.class.getSimpleName() + "$";

    private ESSApplication essApp;
    private EditText descriptionEditText;
    private TextView startDateView;
    private TextView endDateView;
    private TextView notesView;
    private RecyclerView recyclerView;
    private AlternateStoreAdapter storeAdapter;
    private ItemTouchHelper storeTouchHelper;
    private RecyclerView.ItemDecoration storeOverlayDecoration;
    /**
     * Request being edited, read from the intent extras; its index identifies the request in both
     * the delete URL and the update body, and while it is null populateFields is never run.
     */
    private ChapterGroup requestData;
    /**
     * Maps store title to store subtitle. It is sent to the store selection screen and replaced by
     * that screen's result.
     */
    private HashMap<String, String> selectedStores = new HashMap<>();
    /**
     * Store records currently listed; after a swipe delete this points at the adapter's own list,
     * so both see the same removals.
     */
    ArrayList<ProfileRecord> stores = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_edit_alternate_work_location_request);
        // The application object supplies the progress dialog that both network tasks show and
        // hide.
        essApp = (ESSApplication) getApplicationContext();
        initViews();
    }

    /**
     * Looks up the views, routes their clicks to onClick, attaches the date range watcher, then
     * loads the request from the extras; any exception is only logged, leaving the screen partly
     * set up.
     */
    private void initViews() {
        try{
            Button cancel = (Button) findViewById(R.id.btn_cancel);
            Button submit = (Button) findViewById(R.id.btn_submit);
            Button deleteRequest = (Button) findViewById(R.id.btn_delete_request);
            ImageButton addStoreBtn = (ImageButton) findViewById(R.id.add_store_btn);
            descriptionEditText = (EditText) findViewById(R.id.et_description);
            startDateView = (TextView) findViewById(R.id.tv_start_dt);
            LinearLayout startLayout = (LinearLayout) findViewById(R.id.ll_start_dt);
            endDateView = (TextView) findViewById(R.id.tv_end_dt);
            LinearLayout endDateLayout = (LinearLayout) findViewById(R.id.ll_end_dt);
            notesView = (TextView) findViewById(R.id.tv_my_notes);
            RelativeLayout addNewStoreLayout = (RelativeLayout) findViewById(R.id.rl_add_new_store);

            recyclerView = (RecyclerView) findViewById(R.id.share_data_recycler_view);
            // Vertical, non-reversed list, so stores appear top to bottom in the sorted order.
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            cancel.setOnClickListener(this);
            submit.setOnClickListener(this);
            deleteRequest.setOnClickListener(this);
            addStoreBtn.setOnClickListener(this);
            startLayout.setOnClickListener(this);
            endDateLayout.setOnClickListener(this);
            notesView.setOnClickListener(this);
            addNewStoreLayout.setOnClickListener(this);

            // Each date view gets its own watcher, but both read the two views, so a change to
            // either date re-checks the range.
            startDateView.addTextChangedListener(new DateRangeWatcher());
            endDateView.addTextChangedListener(new DateRangeWatcher());

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Without this key requestData stays null and every field stays empty.
                if (extras.containsKey("EMPLOYEE_SHARE_REQUEST_DATA")) {
                    requestData=(ChapterGroup) extras.getSerializable("EMPLOYEE_SHARE_REQUEST_DATA");
                }
            }
            if(requestData!=null) {
                populateFields();
            }

        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Fills the form from requestData; the dates and notes come from a single record, while every
     * record becomes a row in the store list.
     */
    private void populateFields(){
        try{
            descriptionEditText.setText(requestData.getTitle());
            if(requestData.getEntries()!=null && requestData.getEntries().size()>0){
                HashMap<String, ProfileRecord> entries = requestData.getEntries();
                // Takes whichever key the HashMap yields first, so which record supplies the dates
                // and notes depends on the map's iteration order.
                ProfileRecord record=entries.get(entries.keySet().toArray()[0]);

                // createdAt and updatedAt hold a date as a long whose decimal digits follow
                // yyyyMMdd; it is turned into a string and reformatted into the slashed display
                // format.
                String startDt=TimeUtils.reformatDate(String.valueOf(record.getCreatedAt()),"yyyyMMdd",AppState.dateFormatSlashed,this);
                String endDt=TimeUtils.reformatDate(String.valueOf(record.getUpdatedAt()),"yyyyMMdd",AppState.dateFormatSlashed,this);

                startDateView.setText(startDt);
                endDateView.setText(endDt);

                if(!ViewUtils.isBlank(record.getLabel())){
                    // The first pattern matches a real newline character and the second matches a
                    // backslash followed by n, so both stored forms become line breaks in the
                    // notes view.
                    String content=record.getLabel().replaceAll("\\n", System.getProperty("line.separator"))
                            .replaceAll("\\\\n", System.getProperty("line.separator"));
                    notesView.setText(content);
                }
                // A fresh list is built from all map values and sorted by subtitle before the
                // adapter is created over it.
                stores=new ArrayList<>();
                for(Map.Entry<String, ProfileRecord> entry : entries.entrySet()) {
                    ProfileRecord rec = entry.getValue();
                    stores.add(rec);
                }
                Collections.sort(stores, new StoreNameComparator());
                setupStoreList(stores);
            }
        }catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Builds a new adapter, swipe handler and overlay decoration for the given list. It runs again
     * after each store selection, so the previous touch helper and decoration are detached first;
     * without that, swipes and overlay drawing would stack up on the same RecyclerView.
     */
    private void setupStoreList(ArrayList<ProfileRecord> stores) {
        try{
            if(!isFinishing()){
                storeAdapter = new AlternateStoreAdapter(stores, this);
                recyclerView.setAdapter(storeAdapter);
                // The listener below is what removes a swiped row; the callback itself only
                // reports the position.
                final SwipeToDeleteCallback swipeCallback=new SwipeToDeleteCallback(
                        getApplicationContext(),storeAdapter, true, new SwipeDeleteListener() {
                    @Override
                    public void onDeleteRequested(int pos) {
                        //remove store from the list and refresh
                        storeAdapter.items.remove(pos);
                        // notifyItemRemoved animates the removal, and the range change that
                        // follows rebinds the rows after pos so their bound positions shift down
                        // by one.
                        storeAdapter.notifyItemRemoved(pos);
                        storeAdapter.notifyItemRangeChanged(pos, storeAdapter.getItemCount());
                        // Repoints the activity's list at the adapter's list so that submit,
                        // validation and store selection all see the removal; the cast requires
                        // items to be an ArrayList.
                        ESSEditAlternateWorkLocationRequestActivity.this.stores=(ArrayList<ProfileRecord>) storeAdapter.items;
                    }
                });
                if(storeTouchHelper!=null){
                    // Passing null detaches the old helper from the RecyclerView so that only the
                    // new callback handles swipes.
                    storeTouchHelper.attachToRecyclerView(null);
                }
                if(storeOverlayDecoration!=null){
                    recyclerView.removeItemDecoration(storeOverlayDecoration);
                }
                storeTouchHelper=new ItemTouchHelper(swipeCallback);
                storeTouchHelper.attachToRecyclerView(recyclerView);

                // onDraw runs under the item views on each frame and hands the canvas to the swipe
                // callback to draw its overlay.
                storeOverlayDecoration=new RecyclerView.ItemDecoration() {
                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                        swipeCallback.drawOverlay(c);
                    }
                };
                recyclerView.addItemDecoration(storeOverlayDecoration);
            }
        }catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Dispatches on the clicked view's id; once the activity is finishing, every click is ignored.
     */
    @Override
    public void onClick(View v) {
        try{
            if(!isFinishing()){
                if (v.getId() == R.id.btn_cancel) {
                    onBackPressed();
                } else if (v.getId() == R.id.ll_start_dt) {
                    pickDate(startDateView, true);
                } else if (v.getId() == R.id.ll_end_dt) {
                    pickDate(endDateView, false);
                } else if (v.getId() == R.id.tv_my_notes) {
                    openContentsEditor(true);
                } else if (v.getId() == R.id.rl_add_new_store || v.getId() == R.id.add_store_btn) {
                    //open stores selection activity
                    openStoreSelection();
                } else if (v.getId() == R.id.tv_description) {
                    openContentsEditor(false);
                }else if (v.getId() == R.id.btn_submit) {
                    // The update runs only when every check in validateInput passes; the network
                    // call then happens off the main thread.
                    if(validateInput()){
                        //submit
                        new UpdateRequestTask().execute();
                    }
                }else if (v.getId() == R.id.btn_delete_request) {
                    //delete request api call
                    confirmDelete();
                }
            }
        }catch (Exception e){
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    public void onBackPressed() {
        // finish is also called after the default back handling, so this screen ends even when
        // launched for a result.
        super.onBackPressed();
        finish();
    }

    /**
     * The selection callback is empty, so this screen reacts to a new date only through text
     * changes on the target view, which DateRangeWatcher observes.
     */
    public void pickDate(View view, boolean isStart) {
        try {
            new DatePickerPopup2(this, (TextView) view, isStart,
                    2, new DatePickerPopup2.DateSelectListener() {
                @Override
                public void onDateSelected(String date) {}
            });
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Opens the contents editor with the current notes text and the flag; request code 10 routes
     * its result to the notes branch of onActivityResult.
     */
    private void openContentsEditor(boolean isMyNotes) {
        try{
            if(!isFinishing()){
                Intent addShareRequestDetailsAct = new Intent(
                        this, ESSAddShareRequestContents.class);
                addShareRequestDetailsAct.putExtra("IS_MY_NOTES", isMyNotes);
                addShareRequestDetailsAct.putExtra("MY_CONTENTS", notesView.getText().toString());
                startActivityForResult(addShareRequestDetailsAct,10);
                // Apply the transition
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        }catch (Exception e){
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Sends the titles and subtitles of stores whose code is "N" to the selection screen under
     * SELECTED_STORE with request code 12. For example, three listed stores of which two have code
     * "N" give a map of two entries keyed by title. When stores is null or empty the map is not
     * rebuilt, so the map left by the previous selection is sent.
     */
    private void openStoreSelection() {
        try{
            if(!isFinishing()){
                if(stores!=null && stores.size()>0){
                    // A new map each time, so stores removed by swiping do not stay selected.
                    selectedStores=new HashMap<>();
                    for (int i = 0; i < stores.size(); i++) {
                        ProfileRecord store = stores.get(i);
                        if("N".equals(store.getCode())){
                            selectedStores.put(store.getTitle(), store.getSubtitle());
                        }
                    }
                }
                Intent selectStores = new Intent(this, ESSSelectAlternateStoreActivity.class);
                selectStores.putExtra("SELECTED_STORE", selectedStores);
                startActivityForResult(selectStores, 12);
                // Apply the transition
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        }catch (Exception e){
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * to validate the input by user for submitting
     * @return boolean
     */
    private boolean validateInput(){
        try{
            if (ViewUtils.isBlank(descriptionEditText.getText().toString())) {
                showAlert(getString(R.string.ess_error_title),getString(R.string.ess_description_err_msg));
                return false;
            } else if(ViewUtils.isBlank(startDateView.getText().toString())){
                showAlert(getString(R.string.ess_error_title),getString(R.string.ess_check_eff_date_err_msg));
                return false;
            }
            else if(ViewUtils.isBlank(endDateView.getText().toString())){
                showAlert(getString(R.string.ess_error_title),getString(R.string.ess_check_end_date_err_msg));
                return false;
            }
            else if(stores==null || stores.size()==0){
                showAlert(getString(R.string.ess_error_title),getString(R.string.ess_alternate_unit_err_msg));
                return false;
            }else {
                // Uses the same slashed pattern as the date views; a text that fails to parse
                // leaves that date at the current time.
                SimpleDateFormat formatter = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
                Date effDate = new Date();
                try {
                    effDate = formatter.parse(startDateView.getText().toString());
                } catch (ParseException e) {
                    EssLog.infoException(logTag, e);
                }
                Date endDate = new Date();
                try {
                    endDate = formatter.parse(endDateView.getText().toString());
                } catch (ParseException e) {
                    EssLog.infoException(logTag, e);
                }
                // after is strict, so a start equal to the end passes; only a start later than the
                // end is rejected.
                if(effDate.after(endDate)){
                    showAlert(getString(R.string.ess_error_title),getString(R.string.ess_end_before_eff_err_msg));
                    return false;
                }
                return true;
            }
        }catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
        return false;
    }

    /**
     * Asks before deleting: Yes starts DeleteRequestTask, and No only closes the dialog.
     */
    private void confirmDelete(){
        try{
            if(!isFinishing()){
                final AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .create();
                alertDialog.setTitle(getString(R.string.ess_delete_request));
                alertDialog.setMessage(getString(R.string.ess_request_del_msg));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.ess_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,int which){
                                new DeleteRequestTask().execute();
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.ess_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        }catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs the base handling first; the branches below only act on RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        try{
            if(!isFinishing()){
                switch (requestCode) {
                    case 10:
                        if (resultCode == RESULT_OK) {
                            Bundle bundle = data.getExtras();
                            // Starts empty, so a result without MY_CONTENTS clears the notes view.
                            String contents="";
                            if (bundle != null
                                    && bundle
                                    .containsKey("MY_CONTENTS")) {
                                contents = bundle
                                        .getString("MY_CONTENTS");
                            }
                            notesView.setText(contents);
                        }
                        break;
                    case 12:
                        if (resultCode == RESULT_OK) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null
                                    && bundle
                                    .containsKey("SELECTED_STORE")) {
                                // Replaces the current selection map with the one returned, keyed
                                // by title with the subtitle as value.
                                selectedStores=(HashMap<String,String>) bundle.getSerializable("SELECTED_STORE");
                            }
                            // The store list is rebuilt from the current list. A store is kept if
                            // its title is among the returned selections. A store that is not
                            // selected is dropped only when its code is "N"; stores with any other
                            // code are always kept.
                            ArrayList<ProfileRecord> current = stores;
                            // current keeps the old list while stores is rebuilt into a new one,
                            // so the filter can read one list and write the other.
                            stores=new ArrayList<>();
                            if(current!=null && current.size()>0){
                                for(ProfileRecord rec : current) {
                                    if(selectedStores!=null && selectedStores.containsKey(rec.getTitle())){
                                        stores.add(rec);
                                    } else{
                                        if(!"N".equals(rec.getCode())){
                                            stores.add(rec);
                                        }
                                    }
                                }
                            }
                            // Adds a new record for each selected title not already listed. For
                            // example, with an empty filtered list and selections A and B, A goes
                            // through the empty-list branch; the list then has one entry, so B
                            // goes through the search, is not found, and is added.
                            if(selectedStores!=null && selectedStores.size()>0){
                                for(Map.Entry<String, String> entry : selectedStores.entrySet()) {
                                    if(stores!=null && stores.size()>0){
                                        boolean isFound = false;
                                        for(int i=0;i<stores.size();i++){
                                            // Titles are matched exactly with equals, so a title
                                            // differing only in case counts as a new store.
                                            if(stores.get(i).getTitle().equals(entry.getKey())){
                                                isFound = true;
                                                break;
                                            }
                                        }
                                        if(!isFound){
                                            ProfileRecord record = new ProfileRecord();
                                            record.setCode("N");
                                            // A new record's status depends on
                                            // AppState.twoStepApprovalShare, as in the
                                            // empty-list branch below.
                                            if (AppState.twoStepApprovalShare) {
                                                record.setStatus("N");
                                            } else {
                                                record.setStatus("A");
                                            }
                                            // New records copy the current notes and both dates
                                            // from the form; each date is converted from the
                                            // slashed format back to yyyyMMdd digits and parsed as
                                            // a long.
                                            record.setLabel(notesView.getText().toString());
                                            record.setTitle(entry.getKey());
                                            record.setSubtitle(entry.getValue());
                                            // Long.valueOf throws when the reformatted date is not
                                            // a number, which sends control to the outer catch and
                                            // skips the adapter rebuild below.
                                            record.setCreatedAt(Long.valueOf(TimeUtils.reformatDate(startDateView.getText().toString(),AppState.dateFormatSlashed,"yyyyMMdd",this)));
                                            record.setUpdatedAt(Long.valueOf(TimeUtils.reformatDate(endDateView.getText().toString(),AppState.dateFormatSlashed,"yyyyMMdd",this)));
                                            stores.add(record);
                                        }
                                    }else{
                                        ProfileRecord record = new ProfileRecord();
                                        record.setCode("N");
                                        record.setStatus(AppState.twoStepApprovalShare ? "N" : "A");
                                        record.setLabel(notesView.getText().toString());
                                        record.setTitle(entry.getKey());
                                        record.setSubtitle(entry.getValue());
                                        record.setCreatedAt(Long.valueOf(TimeUtils.reformatDate(startDateView.getText().toString(),AppState.dateFormatSlashed,"yyyyMMdd",this)));
                                        record.setUpdatedAt(Long.valueOf(TimeUtils.reformatDate(endDateView.getText().toString(),AppState.dateFormatSlashed,"yyyyMMdd",this)));
                                        stores.add(record);
                                    }
                                }
                            }
                            // The adapter is rebuilt even when the selection leaves no stores.
                            if(stores!=null){
                                // Detaches the old adapter before setupStoreList creates a new one
                                // over the sorted list.
                                recyclerView.setAdapter(null);
                                Collections.sort(stores, new StoreNameComparator());
                                setupStoreList(stores);
                                // Refreshes the new adapter after it is attached to the
                                // RecyclerView.
                                storeAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            }
        }catch (Exception e){
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Watches both date views; after any text change it compares the two dates, and when both
     * parse and the start is later, it moves the end date.
     */
    private class DateRangeWatcher implements TextWatcher {
        /**
         * Moves the end date forward when it falls before the start date
         */
        public void afterTextChanged(Editable s) {
            try{
                if(!isFinishing()){
                    String startDate = startDateView.getText().toString();
                    String endDate = endDateView.getText().toString();
                    try{
                        // Nothing changes while either date is blank; a parse failure is logged by
                        // the inner catch and both dates are left as they are.
                        if (!ViewUtils.isBlank(startDate)
                                && !ViewUtils.isBlank(endDate)) {
                            SimpleDateFormat formatter = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
                            Date _start = formatter.parse(startDate);
                            Date _end = formatter.parse(endDate);
                            if (_start.after(_end)) {
                                // The new end is the end of the week holding the start, formatted
                                // back into the slashed pattern.
                                Date endOfWeek = TimeUtils.endOfWeek(_start);
                                String newEndDate = formatter.format(endOfWeek);
                                // Setting the end view fires this watcher again through that
                                // view's own listener; the second pass makes no change once the
                                // new end is not before the start.
                                endDateView.setText(newEndDate);
                            }

                        }
                    }
                    catch(Exception ex){
                        EssLog.infoException(logTag, ex);
                    }
                }
            }catch (Exception e){
                EssLog.infoException(logTag, e);
            }
        }

        /** not used **/
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /** not used **/
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /** Used for sorting the stores */
    private class StoreNameComparator implements Comparator{

        @Override
        public int compare(Object lhs, Object rhs) {
            // The raw Comparator casts both arguments, so the list must hold only ProfileRecord
            // objects.
            return compareByName((ProfileRecord) lhs,(ProfileRecord) rhs);
        }

        public int compareByName(ProfileRecord item1, ProfileRecord item2) {
            // String.compareTo compares UTF-16 code units and is case-sensitive: "Gamma" sorts
            // before "beta" because 'G' is 71 and 'b' is 98. A null subtitle throws, which ends
            // the sort, and the caller's catch logs the exception.
            return item1.getSubtitle().compareTo(item2.getSubtitle());
        }

    }

    /**
     * Async task for delete request
     * */
    private class DeleteRequestTask extends AsyncTask<Void, Void, JSONObject> {

        /**
         * Runs the network call on a background thread; the result goes to onPostExecute on the
         * main thread.
         */
        @Override
        protected JSONObject doInBackground(Void... params) {
            return deleteRequest(params);
        }

        /**
         * Shows the progress dialog on the main thread before the call starts; handleDeleteResult
         * hides it.
         */
        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                essApp.showProgressDialog(ESSEditAlternateWorkLocationRequestActivity.this);
            }
        }

        @Override
        protected void onPostExecute(JSONObject jObject) {
            handleDeleteResult(jObject);
        }

        /**
         * Fills the request index into the delete URL resource and sends a GET with an empty body.
         * The literal response "NC" and any exception both give null, which the handler shows as a
         * delete error.
         */
        protected JSONObject deleteRequest(Void... params) {
            String response = "";
            try {
                if (!isFinishing()) {
                    //send the delete request here
                    String requestURL;
                    ArrayList<String> paramList = new ArrayList<String>();
                    // The index of requestData is the only URL parameter, so requestData must be
                    // set before a delete is attempted.
                    paramList.add(String.valueOf(requestData.getIndex()));
                    requestURL = ResourceUtils.formatString(
                            ESSEditAlternateWorkLocationRequestActivity.this, R.string.delete_alternate_work_location_request,
                            paramList);
                    String input = "";

                    String method = getString(R.string.GET);
                    String accept = getString(R.string.json);

                    response = RwsHttpClient.send(requestURL, input, method,
                            accept, ESSEditAlternateWorkLocationRequestActivity.this, false);
                    if ("NC".equals(response)) {
                        return null;
                    } else {
                        return new JSONObject(response);
                    }
                }
            } catch (Exception e) {
                EssLog.warnException(logTag, e);
            }
            return null;
        }

        protected void handleDeleteResult(JSONObject jsonObject) {
            if (!isFinishing()) {
                // hideProgress is called before either result is shown, whether the call succeeded
                // or failed.
                essApp.hideProgress();
                try {
                    // JSONObject.get throws JSONException when statusCode is absent, which lands
                    // in the catch below and shows the error alert.
                    if (jsonObject != null && jsonObject.get("statusCode")!=null) {
                        // getString also throws when message is absent, so a reply with a status
                        // code but no message is shown as an error.
                        String statusMessage=jsonObject.getString("message");
                        String statusCode=jsonObject.getString("statusCode");
                        String title=getString(R.string.ess_alternate_work_location);
                        // Codes "1" and "-1" go through showMessage, whose OK button closes the
                        // screen; the server message is preferred when not blank. Any other code
                        // uses showAlert instead.
                        if ("1".equals(statusCode)) {
                            //successfully completed
                            if(!ViewUtils.isBlank(statusMessage)){
                                showMessage(title,statusMessage);
                            }
                            else{
                                showMessage(title, getString(R.string.ess_share_request_delete_success));
                            }
                        } else if("-1".equals(statusCode)){
                            if(!ViewUtils.isBlank(statusMessage)){
                                showMessage(title,statusMessage);
                            }
                            else{
                                showMessage(title, getString(R.string.ess_share_request_delete_error));
                            }
                        } else{
                            showAlert(title, getString(R.string.ess_share_request_delete_error));
                        }
                    } else {
                        showAlert(getString(R.string.ess_alternate_work_location), getString(R.string.ess_share_request_delete_error));
                    }
                } catch (JSONException e) {
                    EssLog.warnException(logTag,e);
                    showAlert(getString(R.string.ess_alternate_work_location), getString(R.string.ess_share_request_delete_error));
                }
            }
        }

    }

    /**
     * Async task to update the request after changes
     * */
    private class UpdateRequestTask extends AsyncTask<Void, Void, LabeledResponse> {

        /**
         * Builds and sends the update on a background thread and hands the parsed reply to
         * onPostExecute.
         */
        @Override
        protected LabeledResponse doInBackground(Void... params) {
            return submitUpdate(params);
        }

        /**
         * Shows the progress dialog before the call; handleUpdateResult hides it.
         */
        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                essApp.showProgressDialog(ESSEditAlternateWorkLocationRequestActivity.this);
            }
        }

        @Override
        protected void onPostExecute(LabeledResponse jObject) {
            handleUpdateResult(jObject);
        }

        /**
         * Posts the JSON from buildRequestJson to the update URL; the parameter list is empty, so
         * the URL resource gets no values filled in. The literal response "NC" and any exception
         * give null, which the handler shows as an update error.
         */
        protected LabeledResponse submitUpdate(Void... params) {
            String response = "";
            try {
                if (!isFinishing()) {
                    JSONObject input = buildRequestJson();
                    String requestURL;
                    ArrayList<String> paramList = new ArrayList<String>();
                    requestURL = ResourceUtils.formatString(
                            ESSEditAlternateWorkLocationRequestActivity.this, R.string.update_alternate_work_location_request,
                            paramList);

                    String method = getString(R.string.POST);
                    String accept = getString(R.string.json);

                    response = RwsHttpClient.send(requestURL, input.toString(), method,
                            accept, ESSEditAlternateWorkLocationRequestActivity.this, false);
                    if ("NC".equals(response)) {
                        return null;
                    } else {
                        // The raw response is parsed by FieldFactorySelector, and its result is
                        // cast to LabeledResponse; a failed cast is caught below and returns null.
                        FieldFactorySelector rfss = new FieldFactorySelector();
                        return (LabeledResponse) rfss.createField(response,
                                17, "JSON",
                                ESSEditAlternateWorkLocationRequestActivity.this);
                    }
                }
            } catch (Exception e) {
                EssLog.warnException(logTag, e);
            }
            return null;
        }

        /**
         * Hides the progress dialog and then reports the outcome. For example, status "-1" with a
         * blank message shows the update error text through showMessage, so pressing OK still
         * closes the screen with result 1; a null reply or any other code shows an alert instead.
         */
        protected void handleUpdateResult(LabeledResponse jsonObject) {
            if (!isFinishing()) {
                essApp.hideProgress();
                try {
                    if (jsonObject != null) {
                        if ("1".equals(jsonObject.getStatusCode()) || "-1".equals(jsonObject.getStatusCode())) {
                            if(!ViewUtils.isBlank(jsonObject.getMessage())){
                                showMessage(getString(R.string.ess_alternate_work_location),jsonObject.getMessage());
                            } else if("1".equals(jsonObject.getStatusCode())){
                                showMessage(getString(R.string.ess_alternate_work_location), getString(R.string.ess_share_request_update_success));
                            } else{
                                showMessage(getString(R.string.ess_alternate_work_location), getString(R.string.ess_share_request_update_error));
                            }
                        } else {
                            showAlert(getString(R.string.ess_alternate_work_location), getString(R.string.ess_share_request_update_error));
                        }
                    } else {
                        showAlert(getString(R.string.ess_alternate_work_location), getString(R.string.ess_share_request_update_error));
                    }
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                    // The finishing check is repeated before the alert so that no dialog is shown
                    // on a screen that is closing.
                    if (!isFinishing()) {
                        showAlert(getString(R.string.ess_alternate_work_location), getString(R.string.ess_share_request_update_error));
                    }
                }
            }
        }

    }

    /**
     * builds the json request body to update the request
     * @return jsonObject
     */
    private JSONObject buildRequestJson(){
        JSONObject requestBody=new JSONObject();
        try{
            JSONObject basicDetailsJson = AppState.jsonCache
                    .getJSONObject("associateBasicDetailsBO");
            String personId=basicDetailsJson.getString("personId");

            requestBody.put("requestNo", requestData.getIndex());
            requestBody.put("personId",personId);
            requestBody.put("shareGroupDesc",descriptionEditText.getText().toString());
            JSONArray shareRequestDetails =new JSONArray();
            if(stores!=null && stores.size()>0){
                for(int i=0;i<stores.size();i++){
                    ProfileRecord storeData = stores.get(i);
                    JSONObject storeJson = new JSONObject();
                    // The record's code and status are sent as the source and destination status,
                    // so new records carry code "N" and a status that depends on
                    // twoStepApprovalShare.
                    storeJson.put("sourceStoreStatus",storeData.getCode());
                    storeJson.put("destStoreStatus",storeData.getStatus());
                    // Every store entry carries the same notes text from the view, not the label
                    // stored on the record.
                    storeJson.put("empComment",notesView.getText().toString());
                    storeJson.put("unitId", storeData.getTitle());
                    // Sequences 0 and -1 are both sent as mapping number 0, and any other value is
                    // sent unchanged; for example, -1 becomes 0 and 7 stays 7.
                    if(storeData.getSequence()==0 || storeData.getSequence()==-1){
                        storeJson.put("mappingNo", 0);
                    }else{
                        storeJson.put("mappingNo", storeData.getSequence());
                    }

                    // Dates come from the form rather than from the record, so every entry gets
                    // the same start and end, each reformatted from the slashed display pattern
                    // into yyyyMMdd.
                    String startDt=TimeUtils.reformatDate(startDateView.getText().toString(),AppState.dateFormatSlashed,"yyyyMMdd",this);
                    String endDt=TimeUtils.reformatDate(endDateView.getText().toString(),AppState.dateFormatSlashed,"yyyyMMdd",this);

                    storeJson.put("effDateSkey",startDt);
                    storeJson.put("endDateSkey",endDt);
                    storeJson.put("unitName", storeData.getSubtitle());
                    shareRequestDetails.put(storeJson);
                }
            }
            requestBody.put("shareRequestDetails", shareRequestDetails);
        }catch (Exception e){
            EssLog.infoException(logTag, e);
        }
        return requestBody;
    }

    /**
     * displays a message dialog
     * @param title
     * @param msg
     */
    public void showMessage(String title, String msg) {
        try{
            if (!isFinishing()) {
                final AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(msg);

                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.ess_ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                onBack();
                            }
                        });
                // Display the alert
                alertDialog.show();
            }
        }catch(Exception e){
            EssLog.infoException(logTag, e);
        }

    }

    /**
     * Result code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller must check
     * for 1 specifically to learn that a request was updated or deleted.
     */
    protected void onBack() {
        setResult(1);
        finish();
    }
}
