/*
 * Shows one alternate work location request passed in through the intent as a serialized
 * ChapterGroup and lists its ProfileRecord entries, sorted by subtitle, in a RecyclerView.
 * initViews reads the extra and calls bindDetails, which fills the header from one entry and sets
 * button visibility from the entries' codes. A swipe on a row leads through confirmWithdraw or
 * confirmRemove to WithdrawTask or DeleteLocationTask, and the delete button leads through
 * confirmDelete to DeleteRequestTask. Each task shows the app's progress dialog, sends an HTTP
 * request on a background thread, then hides the progress and shows a result dialog on the main
 * thread. Result code 1 is set before finishing when the whole request is deleted, when the last
 * entry is removed, or when the edit screen returns 1.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.alternateworklocation.adapter.AlternateStoreAdapter;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.ChapterGroup;
import com.valmeza.android.rws.ess.model.ProfileRecord;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the home, edit and delete buttons, so onClick dispatches on
 * the view id.
 */
public class ESSAlternateWorkLocationRequestDetailsActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = "$" + ESSAlternateWorkLocationRequestDetailsActivity.class.getSimpleName() + "$";
    private ESSApplication app;
    private Button editButton;
    private LinearLayout buttonLayout;
    private TextView descriptionView;
    private TextView startDateView;
    private TextView endDateView;
    private TextView notesView;
    private RecyclerView recyclerView;
    /**
     * Created only in bindDetails. The swipe callback and the task handlers read and change its
     * items list by adapter position, so they assume the list has not been reordered since the
     * swipe.
     */
    private AlternateStoreAdapter adapter;
    /**
     * Stays null when the intent carries no EMPLOYEE_SHARE_REQUEST_DATA extra. Nothing is bound
     * then, and tasks that read it throw inside their own catch blocks.
     */
    private ChapterGroup requestData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_alternate_work_location_request_details);
        // Kept so the tasks can show and hide the shared progress dialog through the application
        // object.
        app = (ESSApplication) getApplicationContext();
        initViews();
    }
    /**
     * Finds the views, wires the three buttons to this activity and binds the request when it is
     * present. Any exception, such as a missing view id, is only logged and leaves the screen
     * partly set up.
     */
    private void initViews(){
        try{
            ImageButton btnHome = (ImageButton) findViewById(R.id.btn_home);
            editButton = (Button)findViewById(R.id.btn_edit);
            Button deleteButton = (Button)findViewById(R.id.btn_delete_request);
            buttonLayout = (LinearLayout) findViewById(R.id.ll_buttons);
            this.descriptionView = (TextView) findViewById(R.id.tv_description);
            startDateView = (TextView)findViewById(R.id.tv_start_dt);
            endDateView = (TextView)findViewById(R.id.tv_end_dt);
            notesView = (TextView)findViewById(R.id.tv_my_notes);
            recyclerView = (RecyclerView) findViewById(R.id.share_data_recycler_view);
            // Vertical and not reversed, so rows appear in the subtitle order set in bindDetails.
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            btnHome.setOnClickListener(this);
            editButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            Bundle b = getIntent().getExtras();
            // Both checks are needed because getExtras returns null when the intent has no extras
            // at all.
            if(b!=null&&b.containsKey("EMPLOYEE_SHARE_REQUEST_DATA")){
                requestData = (ChapterGroup) b.getSerializable("EMPLOYEE_SHARE_REQUEST_DATA");
            }
            if(requestData !=null){
                bindDetails();
            }
            // Logged even when no request was bound.
            EssLog.debug(LOG_TAG,getString(R.string.ess_details_data_displayed));
        }catch (Exception e){
            EssLog.warnException(LOG_TAG,e);
        }
    }

    /**
     * The home button behaves like the system back button. The edit and delete buttons each open
     * their own flow.
     */
    @Override
    public void onClick(View view) {
        try{
            if (view.getId() == R.id.btn_home){
                onBackPressed();
            }else if(view.getId() == R.id.btn_edit){
                openEditScreen();
            }else if(view.getId() == R.id.btn_delete_request){
                confirmDelete();
            }
        }catch (Exception e){
            EssLog.warnException(LOG_TAG,e);
        }
    }

    /**
     * Request code 0 is matched in onActivityResult. If the editor returns result 1, this screen
     * also closes with result 1.
     */
    private void openEditScreen() {
        try{
            Intent editIntent = new Intent(this, ESSEditAlternateWorkLocationRequestActivity.class);
            editIntent.putExtra("EMPLOYEE_SHARE_REQUEST_DATA", requestData);
            startActivityForResult(editIntent, 0);
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }catch (Exception e){
            EssLog.warnException(LOG_TAG,e);
        }
    }

    /**
     * Binds only the title when the entries map is null or empty. In that case the buttons keep
     * their layout visibility and no adapter or swipe handling is attached.
     */
    private void bindDetails(){
        try{
            descriptionView.setText(requestData.getTitle());
            if(requestData.getEntries()!=null && requestData.getEntries().size() > 0){
                HashMap<String, ProfileRecord> data = requestData.getEntries();
                // The dates and notes in the header come from whichever key a HashMap iterates
                // first, which is not tied to insertion order.
                ProfileRecord temp=data.get(data.keySet().toArray()[0]);
                // The stored date numbers are turned into text, read as yyyyMMdd and rewritten in
                // the app's slashed format. A value that does not match that pattern depends on
                // how TimeUtils handles it.
                String start = TimeUtils.reformatDate(String.valueOf(temp.getCreatedAt()),"yyyyMMdd",AppState.dateFormatSlashed,this);
                String end = TimeUtils.reformatDate(String.valueOf(temp.getUpdatedAt()),"yyyyMMdd",AppState.dateFormatSlashed,this);
                startDateView.setText(start);
                endDateView.setText(end);
                if(!ViewUtils.isBlank(temp.getLabel())){
                    // The first regex matches real newline characters and the second matches a
                    // literal backslash followed by n. Both become the platform line separator, so
                    // escaped notes text shows as separate lines.
                    String notes=temp.getLabel().replaceAll("\\n",System.getProperty("line.separator")).replaceAll("\\\\n",System.getProperty("line.separator"));
                    notesView.setText(notes);
                }
                // pending is set if any entry has code N. complete is set if any entry's code is
                // anything other than A, including null. For codes A and N both are true, for
                // codes A and A both stay false and both the edit button and the button row are
                // hidden, and for code W alone only complete is true.
                boolean pending = false,complete = false;
                ArrayList<ProfileRecord> list = new ArrayList<>();
                for(Map.Entry<String,ProfileRecord> entry : data.entrySet()){
                    ProfileRecord pr = entry.getValue();
                    String status = pr.getCode();
                    if("N".equals(status)){
                        pending = true;
                    }
                    complete = complete || !"A".equals(status);
                    list.add(pr);
                }
                // A null subtitle makes the sort throw. The catch below then logs it, after the
                // header is filled but before the buttons and list are set.
                Collections.sort(list,new UnitNameComparator());
                if(pending){
                    editButton.setVisibility(View.VISIBLE);
                }else{
                    editButton.setVisibility(View.GONE);
                }
                if(complete){
                    buttonLayout.setVisibility(View.VISIBLE);
                }else{
                    buttonLayout.setVisibility(View.GONE);
                }
                adapter = new AlternateStoreAdapter(list,this);
                recyclerView.setAdapter(adapter);
                if(adapter != null) {
                    // On a swipe, the record is taken from the adapter at the swiped position.
                    // Code A goes to withdraw confirmation and every other code goes to remove
                    // confirmation.
                    final SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(getApplicationContext(), adapter, false, new SwipeDeleteListener() {
                        @Override
                        public void onDeleteRequested(int position) {
                            final ProfileRecord record = adapter.items.get(position);
                            String status = record.getCode();
                            if("A".equals(status)){
                                confirmWithdraw(record,position);
                            }else{
                                confirmRemove(record,position);
                            }
                        }
                    });
                    final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
                    itemTouchHelper.attachToRecyclerView(recyclerView);
                    // On each draw pass of the list, the canvas is passed to the swipe callback's
                    // drawOverlay.
                    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                            swipeToDeleteCallback.drawOverlay(c);
                        }
                    });
                }
            }

        }catch (Exception e){
            EssLog.warnException(LOG_TAG,e);

        }
    }

    /**
     * Skipped while the activity is finishing, because showing a dialog on a finishing activity
     * fails. Yes starts a WithdrawTask for this record and position, and No only dismisses the
     * dialog.
     */
    private void confirmWithdraw(final ProfileRecord data,final int position){
        try{
            if(!isFinishing()){
                //set alert for executing the task
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle(getString(R.string.ess_withdraw));
                alert.setMessage(getString(R.string.ess_withdraw_for) + " " + data.getSubtitle() + "?");
                alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new WithdrawTask(data,position).execute();
                    }
                });
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ess_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alert.show();
            }
        }catch (Exception e){
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Same guard and button layout as confirmWithdraw, but Yes starts a DeleteLocationTask. The
     * title and the message prefix both use the ess_remove text.
     */
    private void confirmRemove(final ProfileRecord data,final int position){
        try{
            if(!isFinishing()){
                //set alert for executing the task
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle(getString(R.string.ess_remove));
                alert.setMessage(getString(R.string.ess_remove) + " " + data.getSubtitle() + "?");
                alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteLocationTask(data,position).execute();
                    }
                });
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ess_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alert.show();
            }
        }catch (Exception e){
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Confirms deleting the whole request. Yes starts a DeleteRequestTask, which reads requestData
     * itself, so no record is passed in.
     */
    private void confirmDelete(){
        try{
            if(!isFinishing()){
                //set alert for executing the task
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle(getString(R.string.ess_delete));
                alert.setMessage(getString(R.string.ess_request_del_msg));
                alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteRequestTask().execute();
                    }
                });
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ess_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alert.show();
            }
        }catch (Exception e){
            EssLog.infoException(LOG_TAG,e);
        }
    }
    /**
     * Copies the record's getters onto the field names the withdraw endpoint takes. If a put
     * throws, the exception is logged and the fields already added are still returned.
     */
    private JSONObject buildRequestJson(ProfileRecord data){
        JSONObject json = new JSONObject();
        try{
            json.put("requestNo",data.getVersion());
            json.put("mappingNo",data.getSequence());
            json.put("unitId",data.getTitle());
            json.put("unitName",data.getSubtitle());
            json.put("effDateSkey",data.getCreatedAt());
            json.put("endDateSkey",data.getUpdatedAt());
            json.put("sourceStoreStatus",data.getCode());
            json.put("destStoreStatus",data.getStatus());
            json.put("sourceStoreLastUpdateTime",data.getStartTime());
            json.put("destStoreLastUpdateTime",data.getEndTime());
            json.put("sourceStoreLastUser",data.getOwner());
            json.put("destStoreLastUser",data.getRegion());
            json.put("empComment",data.getLabel());
            json.put("sourceStoreComment",data.getNotes());
            json.put("destStoreComment",data.getReference());
        }catch (Exception e){
            EssLog.infoException(LOG_TAG, e);
        }
        return json;
    }
    /**
     * Withdraws one entry with a POST whose body is the record built by buildRequestJson. It keeps
     * the record and position from the swipe so the handler can update that row.
     */
    private class WithdrawTask extends AsyncTask<Void, String, String> {
        private ProfileRecord request;
        private int position;
        protected void onPreExecute(){
            // Progress is shown only while the activity is alive. The handler likewise hides it
            // only under the same check.
            if(!isFinishing()) {
                app.showProgressDialog(ESSAlternateWorkLocationRequestDetailsActivity.this);
            }
        }
        /**
         * Runs off the main thread. The URL is formatted from a string resource with the request's
         * getSize value and the record's getUpdatedAt value as its two parameters. Any exception
         * is logged and gives null.
         */
        protected String doInBackground(Void... params){
            try{
                if(!isFinishing()){
                    JSONObject json = buildRequestJson(request);
                    ArrayList<String> param = new ArrayList<>();
                    param.add(String.valueOf(requestData.getSize()));
                    param.add(String.valueOf(request.getUpdatedAt()));
                    String url = ResourceUtils.formatString(ESSAlternateWorkLocationRequestDetailsActivity.this, R.string.withdraw_specific_alternate_work_location,param);
                    String type = getString(R.string.json);
                    String response = RwsHttpClient.send(url,json.toString(),getString(R.string.POST),type,ESSAlternateWorkLocationRequestDetailsActivity.this,false);
                    // The client's NC reply is turned into null, so the handler shows the generic
                    // withdraw error.
                    if("NC".equals(response)){
                        return null;
                    }
                    return response;

                }
            }catch (Exception e){
                EssLog.warnException(LOG_TAG,e);
            }
            return null;
        }

        protected void onPostExecute(String response) {
            handleWithdrawResponse(response);
        }
        private WithdrawTask(ProfileRecord data,int position){
            this.request = data;
            this.position = position;
        }
        /**
         * Prefers the server's message and falls back to a string resource on both success and
         * failure. A blank response, a missing statusCode or a missing message key ends in the
         * withdraw error alert, the last two through JSONException from get and getString.
         */
        protected void handleWithdrawResponse(String response){
            if(!isFinishing()){
                app.hideProgress();
                try{
                    if (!ViewUtils.isBlank(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.get("statusCode")!=null){
                            String msg = jsonObject.getString("message");
                            if("1".equals(jsonObject.getString("statusCode"))){
                                // On status 1 the row is marked W locally instead of reloading. A
                                // code other than A counts as complete in bindDetails, so the
                                // button row is shown here to match.
                                adapter.items.get(position).setCode("W");
                                adapter.notifyItemRangeChanged(position,adapter.getItemCount());
                                if(buttonLayout.getVisibility() != View.VISIBLE){
                                    buttonLayout.setVisibility(View.VISIBLE);
                                }
                                if(!ViewUtils.isBlank(msg)){
                                    showAlert(getString(R.string.ess_alternate_work_location),msg);
                                }else{
                                    showAlert(getString(R.string.ess_alternate_work_location),getString(R.string.ess_share_store_withdraw_success));
                                }
                            }else{
                                if(!ViewUtils.isBlank(msg)){
                                    showAlert(getString(R.string.ess_alternate_work_location),msg);
                                }else{
                                    showAlert(getString(R.string.ess_alternate_work_location),getString(R.string.ess_share_store_withdraw_error));
                                }
                            }
                        }else{
                            showAlert(getString(R.string.ess_alternate_work_location),getString(R.string.ess_share_store_withdraw_error));
                        }
                    }else{
                        showAlert(getString(R.string.ess_alternate_work_location),getString(R.string.ess_share_store_withdraw_error));
                    }

                }catch (JSONException e){
                    EssLog.warnException(LOG_TAG, e);
                    showAlert(getString(R.string.ess_alternate_work_location),getString(R.string.ess_share_store_withdraw_error));
                }
            }
        }
    }

    /**
     * Removes one entry with a GET and an empty body. The URL parameters are the record's version
     * and sequence, the same values sent as requestNo and mappingNo in buildRequestJson.
     */
    private class DeleteLocationTask extends AsyncTask<Void, String, JSONObject> {
        private ProfileRecord request;
        private int position;
        protected void onPreExecute(){
            if(!isFinishing()) {
                app.showProgressDialog(ESSAlternateWorkLocationRequestDetailsActivity.this);
            }
        }
        protected JSONObject doInBackground(Void... params){
            try{
                if(!isFinishing()){
                    ArrayList<String> param = new ArrayList<>();
                    param.add(String.valueOf(request.getVersion()));
                    param.add(String.valueOf(request.getSequence()));
                    String url = ResourceUtils.formatString(ESSAlternateWorkLocationRequestDetailsActivity.this, R.string.delete_specific_alternate_work_location,param);
                    String type = getString(R.string.json);
                    String response = RwsHttpClient.send(url,"",getString(R.string.GET),type,ESSAlternateWorkLocationRequestDetailsActivity.this,false);
                    if("NC".equals(response)){
                        return null;
                    }
                    // A reply that is not a JSON object throws here and is caught below, so the
                    // task returns null and the delete error is shown.
                    return new JSONObject(response);
                }
            }catch (Exception e){
                EssLog.warnException(LOG_TAG,e);
            }
            return null;
        }

        protected void onPostExecute(JSONObject response) {
            handleDeleteLocationResponse(response);
        }
        private DeleteLocationTask(ProfileRecord data,int position){
            this.request = data;
            this.position = position;
        }
        /**
         * On status 1, showMessageAndRemove removes the row only after OK is pressed. Any other
         * status, a null response or a missing key shows the delete error or the server's message
         * and leaves the list unchanged.
         */
        protected void handleDeleteLocationResponse(JSONObject response){
            if(!isFinishing()){
                app.hideProgress();
                try{
                    if (response != null && response.get("statusCode")!=null) {
                        String msg = response.getString("message");
                        if("1".equals(response.getString("statusCode"))){
                            if(!ViewUtils.isBlank(msg)){
                                showMessageAndRemove(getString(R.string.ess_alternate_work_location),msg,position);
                            }else{
                                showMessageAndRemove(getString(R.string.ess_alternate_work_location),getString(R.string.ess_share_store_delete_success),position);
                            }
                        }else{
                            if(!ViewUtils.isBlank(msg)){
                                showAlert(getString(R.string.ess_alternate_work_location),msg);
                            }else{
                                showAlert(getString(R.string.ess_alternate_work_location),getString(R.string.ess_share_store_delete_error));
                            }
                        }
                    }else{
                        showAlert(getString(R.string.ess_alternate_work_location),getString(R.string.ess_share_store_delete_error));
                    }
                }catch (JSONException e){
                    EssLog.warnException(LOG_TAG, e);
                    showAlert(getString(R.string.ess_alternate_work_location),getString(R.string.ess_share_store_delete_error));
                }
            }
        }
    }

    /**
     * Deletes the whole request with a GET whose only URL parameter is the request's getIndex
     * value.
     */
    private class DeleteRequestTask extends AsyncTask<Void, String, JSONObject> {
        protected void onPreExecute(){
            if(!isFinishing()) {
                app.showProgressDialog(ESSAlternateWorkLocationRequestDetailsActivity.this);
            }
        }
        protected JSONObject doInBackground(Void... params){
            try{
                if(!isFinishing()){
                    ArrayList<String> param = new ArrayList<>();
                    param.add(String.valueOf(requestData.getIndex()));
                    String url = ResourceUtils.formatString(ESSAlternateWorkLocationRequestDetailsActivity.this, R.string.delete_alternate_work_location_request,param);
                    String type = getString(R.string.json);
                    String response = RwsHttpClient.send(url,"",getString(R.string.GET),type,ESSAlternateWorkLocationRequestDetailsActivity.this,false);
                    if("NC".equals(response)){
                        return null;
                    }
                    return new JSONObject(response);

                }
            }catch (Exception e){
                EssLog.warnException(LOG_TAG,e);
            }
            return null;
        }

        protected void onPostExecute(JSONObject response) {
            handleDeleteRequestResponse(response);
        }

        protected void handleDeleteRequestResponse(JSONObject response){
            if(!isFinishing()){
                app.hideProgress();
                try{
                    // Status 1 and status -1 both close the screen through showMessageAndFinish
                    // with result 1, differing only in the fallback text. Any other status, a null
                    // response or a missing key only shows the error and keeps the screen open.
                    if (response != null && response.get("statusCode")!=null) {
                        String msg = response.getString("message");
                        if("1".equals(response.getString("statusCode"))){
                            if(!ViewUtils.isBlank(msg)){
                                showMessageAndFinish(getString(R.string.ess_alternate_work_location),msg);
                            }else{
                                showMessageAndFinish(getString(R.string.ess_alternate_work_location),getString(R.string.ess_share_request_delete_success));
                            }
                        }else if("-1".equals(response.getString("statusCode"))){
                            if(!ViewUtils.isBlank(msg)){
                                showMessageAndFinish(getString(R.string.ess_alternate_work_location),msg);
                            }else{
                                showMessageAndFinish(getString(R.string.ess_alternate_work_location),getString(R.string.ess_share_request_delete_error));
                            }
                        }else{
                            showAlert(getString(R.string.ess_alternate_work_location),getString(R.string.ess_share_request_delete_error));
                        }
                    }else{
                        showAlert(getString(R.string.ess_alternate_work_location),getString(R.string.ess_share_request_delete_error));
                    }
                }catch (JSONException e){
                    EssLog.warnException(LOG_TAG,e);
                    showAlert(getString(R.string.ess_alternate_work_location),getString(R.string.ess_share_request_delete_error));
                }
            }
        }
    }

    /**
     * Orders entries by subtitle using String.compareTo, which is case-sensitive. Uppercase
     * letters sort before lowercase, so "Zeta" comes before "alpha".
     */
    private class UnitNameComparator implements Comparator<ProfileRecord> {

        public int compare(ProfileRecord a, ProfileRecord b) {
            return compareUnitNames(a, b);
        }

        //Compare unit names
        public int compareUnitNames(ProfileRecord st1, ProfileRecord st2) {
            int result = 0;
            // A null subtitle on either record throws NullPointerException.
            result = st1.getSubtitle().compareTo(st2.getSubtitle());
            return result;
        }
    }

    /**
     * The row at the swiped position is removed only when OK is pressed. Once the list is empty,
     * result 1 is set and the screen finishes, because a request with no entries has nothing left
     * to show.
     */
    public void showMessageAndRemove(String title, String message, final int position) {
        try{
            if (!isFinishing()) {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle(title);
                alert.setMessage(message);
                alert.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.ess_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                adapter.items.remove(position);
                                adapter.notifyItemRemoved(position);
                                // Rebinds the rows after the removed one so their positions match
                                // the shortened list.
                                adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                                if(adapter.items.size()<1){
                                    setResult(1);
                                    finish();
                                }
                            }
                        });
                alert.show();
            }
        }catch (Exception e){
            EssLog.infoException(LOG_TAG,e);
        }
    }

    /**
     * Sets result 1 before finishing, so the caller sees the same result code for every path that
     * ends here.
     */
    public void showMessageAndFinish(String title, String message) {
        try{
            if (!isFinishing()) {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle(title);
                alert.setMessage(message);
                alert.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.ess_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                setResult(1);
                                finish();
                            }
                        });
                alert.show();
            }
        }catch (Exception e){
            EssLog.infoException(LOG_TAG,e);
        }
    }

    /**
     * Only request code 0 from openEditScreen with result 1 is handled, by passing result 1 on and
     * closing. Any other result keeps the screen open without rebinding the old data.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 1) {
            try{
                setResult(1);
                finish();
            }catch(Exception e){
                EssLog.infoException(LOG_TAG, e);
            }
        }
    }
}
