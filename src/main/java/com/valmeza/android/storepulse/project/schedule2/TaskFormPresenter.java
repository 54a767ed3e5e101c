/*
 * Drives a task scheduling form shown in a RecyclerView. It fetches the task definition from the
 * server, stores it in SettingsHolder and builds a list of schedule rows; which rows appear
 * depends on the definition's flags and on the choices held in the shared ProjectFormState
 * singleton. bindViews must run before load, because the request and the form building use the
 * context and RecyclerView. Each row's OptionAction either opens an in-place value dialog or
 * launches an activity whose request code equals the option id. Dialog results arrive in
 * onValueSelected and activity results in onActivityResult; both write to ProjectFormState and
 * then either rebuild the form or only refresh the adapter. Picked files and a single URL are kept
 * as attachments, capped at five items and by a total size taken from the definition.
 */
package com.valmeza.android.storepulse.project.schedule2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valmeza.android.components.activities.AdHocFrequencyOptionsActivity;
import com.valmeza.android.components.activities.CustomNotesActivity;
import com.valmeza.android.components.activities.ImageSelectorActivity;
import com.valmeza.android.components.activities.SelectEntityActivity;
import com.valmeza.android.components.activities.SelectionActivity;
import com.valmeza.android.components.activities.StoreWorkUnitSelectionActivity;
import com.valmeza.android.components.dataservices.StoreWorkService;
import com.valmeza.android.components.views.DialogManager;
import com.valmeza.android.components.views.ValueSelectionDialogFragment;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.setup.ProjectSetupManager;
import com.valmeza.android.storepulse.model.addtask.PriorityItem;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.model.addtask.SimpleProjectType;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.grouptype.FieldTypeAdapter;
import com.valmeza.android.storepulse.project.storework.StoreWorkListener;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the listener for value dialogs and for the form rows, so row taps and picks call back
 * into this presenter.
 */
public class TaskFormPresenter implements ValueSelectionDialogFragment.OnValueSelectedListener, FormLauncher.WalkListener {

    /**
     * Receives progress and activity-launch requests; progress calls are skipped when it is null,
     * but it must be set before any row is tapped that launches a screen.
     */
    private ViewCallbacks listener;

    /**
     * Task settings parsed from the server; null until fetchDefinition succeeds, and buildForm
     * returns at once while it is null.
     */
    private TaskSettings definition;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Shared singleton form state: every selection made on this screen is written here, where any
     * other code calling ProjectFormState.getInstance() sees it.
     */
    private ProjectFormState taskData;
    private String baseUrl;
    private SimpleProjectType projectType;

    /**
     * Stores the endpoint and project type, and writes the project type into the shared form state
     * immediately, before any views are bound.
     */
    public TaskFormPresenter(String baseUrl, SimpleProjectType projectType){

        this.baseUrl = baseUrl;
        this.projectType = projectType;
        taskData = ProjectFormState.getInstance();
        taskData.setProjectType(projectType);
    }

    /**
     * Returns this for chaining; the context is later cast to Activity and AppCompatActivity to
     * launch screens and show dialogs.
     */
    public TaskFormPresenter bindViews(Context context, RecyclerView recyclerView){

        this.recyclerView = recyclerView;
        this.context = context;

        return this;
    }

    public TaskFormPresenter setListener(ViewCallbacks listener){
        this.listener = listener;

        return this;
    }

    /**
     * Starts the asynchronous definition fetch; the form appears only after the response has been
     * parsed.
     */
    public TaskFormPresenter load(){

        fetchDefinition();

        return this;
    }

    /**
     * Requests the definition in mode "A" with an empty work id and execution level; a null
     * projectType sends an empty work type. The auth token is sent both as the call's first
     * argument and inside params.
     */
    private void fetchDefinition(){

        showLoading("");
        StoreWorkService service = ApiClient.createStringService(context, StoreWorkService.class, baseUrl);
        HashMap<String, String> params = new HashMap<>();
        params.put("strWrkType", projectType != null ? projectType.getProjectType() : "");
        params.put("mode", "A");
        params.put("strWrkId", "");
        params.put("execLvl", "");
        params.put("authToken", StorePulseUtils.getAuthToken(context));

        service.getDefinition(StorePulseUtils.getAuthToken(context), params, new Callback<String>() {
            @Override
            public void success(String str, Response response) {
                handleResponse(str, response);
            }

            // Success requires messageCode "SUCCESS": the definition is read from data under the
            // server key "defination", stored in SettingsHolder and the form is built. Otherwise a
            // non-empty "message" is shown as a toast; any other reply, including a parse error,
            // ends in the generic error toast.
            public void handleResponse(String str, Response response) {

                // Progress is hidden first, so every outcome below, including an exception, closes
                // the spinner.
                TaskFormPresenter.this.hideLoading();

                try {
                    final JSONObject json = new JSONObject(str);
                    if (json.has("messageCode") && "SUCCESS".equals(json.getString("messageCode"))) {

                        final JSONObject jsonObject = json.getJSONObject("data");

                        // A null data object goes to the catch and the generic error toast.
                        if(jsonObject == null)
                            throw new Exception();

                        definition = new Gson().fromJson(jsonObject.getJSONObject("defination").toString(), TaskSettings.class);
                        SettingsHolder.getInstance().setSettings(definition);
                        buildForm();

                    } else if (json.has("message") && !TextUtils.isEmpty(json.getString("message"))) {

                        TaskFormPresenter.this.showMessage(json.getString("message"));
                    } else
                        throw new Exception();
                } catch (Exception e) {

                    e.printStackTrace();
                    TaskFormPresenter.this.showGenericError();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                TaskFormPresenter.this.hideLoading();
                TaskFormPresenter.this.showGenericError();
            }
        });
    }

    /**
     * Loads the responsible users for the first selected assignee; it returns early, without
     * showing progress, when no assignee is selected.
     */
    private void fetchRespUsers(){

        List<SelectItem> startTypes = taskData.getStartOptions();
        if(StorePulseUtils.isEmptyList(startTypes))
            return;

        showLoading("");
        StoreWorkService service = ApiClient.createStringService(context, StoreWorkService.class, baseUrl);
        HashMap<String, String> params = new HashMap<>();
        // The value must hold a profile id and a department id separated by "$$"; for example,
        // "12$$7" sends profId 12 and deptId 7.
        final String[] startIds = startTypes.get(0).getValue().split("\\$\\$");
        params.put("profId", startIds[0]);
        params.put("deptId", startIds[1]);
        params.put("fromStrWk", "Y");

        params.put("authToken", StorePulseUtils.getAuthToken(context));

        service.reloadRespUser(StorePulseUtils.getAuthToken(context), params, new Callback<String>() {
            @Override
            public void success(String str, Response response) {
                handleResponse(str, response);
            }

            public void handleResponse(String str, Response response) {

                try{
                    TaskFormPresenter.this.hideLoading();

                    if(!TextUtils.isEmpty(str)) {

                        // The body is a bare JSON array of SelectItem; these users become the week
                        // options that the responsible-user picker (9994) lists.
                        SelectItem[] profInfos = new Gson().fromJson(str, SelectItem[].class);

                        if (profInfos != null && profInfos.length > 0) {

                            taskData.setWeekOptions(Arrays.asList(profInfos));
                            // Exactly one user is preselected as the responsible user and the form
                            // is rebuilt; with several users the choice is left to the picker and
                            // no rebuild happens.
                            if(profInfos.length == 1){

                                taskData.setEndOptions(Arrays.asList(profInfos));
                                buildForm();
                            }

                            return;
                        }
                    }

                    // An empty body, an empty array or unparsable JSON all end in the user
                    // retrieval error toast.
                    throw new Exception();
                }catch (Exception e) {
                    TaskFormPresenter.this.showUserRetrieveError();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                TaskFormPresenter.this.hideLoading();
                TaskFormPresenter.this.showUserRetrieveError();
            }
        });
    }

    /**
     * Rebuilds the whole row list on every call and replaces the adapter, so a choice that adds or
     * removes rows has to go through here; notifyDataSetChanged alone does not change the row set.
     */
    private void buildForm(){

        if(definition == null)
            return;

        showLoading("");
        // Runs before startType and repeatType are read below, so the rows reflect whatever
        // defaults it writes into taskData.
        ScheduleDefaults.getInstance().applyDefaults(context, definition, taskData);

        final SelectItem startType = taskData.getStartType();
        final ArrayList<ScheduleItem> definitions = new ArrayList<>();

        definitions.add(new ScheduleItem(1, true, definition));
        definitions.add(new ScheduleItem(0, true, definition));
        final SelectItem repeatType = taskData.getRepeatType();
        // The from-date row "SD" is always added; the to-date row "ED" is left out only when the
        // repeat type is "C", and a null repeat type keeps it.
        definitions.add(new TextScheduleItem(2, true, definition, context.getString(R.string.FROM),
                definition.getDateFormat(), "SD"));

        if(repeatType == null || !"C".equals(repeatType.getValue())) {
            definitions.add(new TextScheduleItem(2, true, definition, context.getString(R.string.TO),
                    definition.getDateFormat(), "ED"));
        }

        // Repeating definitions add the frequency picker (9990). Choosing "C" there adds two more
        // rows, frequency options (9995) and the occurrence limit titled by getAdhocOccurFieldName
        // (1111), both of which open AdHocFrequencyOptionsActivity.
        if(definition.getRepeating()) {

            definitions.add(new CallbackScheduleItem(3, true, definition, context.getString(R.string.REL_FREQ),
                    new OptionAction(9990)));

            if(repeatType != null && "C".equals(repeatType.getValue())) {
                definitions.add(new CallbackScheduleItem(10, true, definition, repeatType.getName(),
                        new OptionAction(9995)));

                definitions.add(new CallbackScheduleItem(14, true, definition, definition.getAdhocOccurFieldName(),
                        new OptionAction(1111)));
            }
        }

        definitions.add(new ScheduleItem(0, true, definition));

        if(definition.getShowPriority()){

            definitions.add(new LabeledScheduleItem(13, true, definition, context.getString(R.string.PRIORITY),
                    new OptionAction(9998)));
        }

        // The assignment type picker appears only when there are at least two types; with one type
        // or none the row is hidden.
        if (!StorePulseUtils.isEmptyList(definition.getAssignType()) && definition.getAssignType().size() > 1) {
            definitions.add(new CallbackScheduleItem(4, true, definition, context.getString(R.string.ASSIGNMENT),
                    new OptionAction(9991)));
        }

        // The second argument is the enabled flag: the assign-to row is enabled only when no start
        // type is chosen or the start type is "R".
        definitions.add(new CallbackScheduleItem(5, startType == null || "R".equals(startType.getValue()), definition, context.getString(R.string.SEL_ASSIGN_TO),
                new OptionAction(9992)));

        // Start type "U" shows the responsible-user picker; any other value, or null, shows a
        // disabled text row instead.
        if(startType != null && "U".equals(startType.getValue())){

            definitions.add(new CallbackScheduleItem(9, true, definition, context.getString(R.string.RESP_USER),
                    new OptionAction(9994)));
        }
        else{
            definitions.add(new TextItem(6, false, definition, context.getString(R.string.ASSIGN_TO_IND_USER), false));
        }

        // Distribution adds the unit type picker. End type "S" also adds a store selection row;
        // any other end type resets the SelectionManager singleton.
        if(definition.getShowDistribution()){

            definitions.add(new CallbackScheduleItem(8, true, definition, context.getString(R.string.ASSIN_UNIT),
                    new OptionAction(9993)));

            if(taskData.getEndType() != null && "S".equals(taskData.getEndType().getValue())){

                definitions.add(new CallbackScheduleItem(12, true, definition, context.getString(R.string.SEL_STORE),
                        new OptionAction(9997)));
            }
            else{
                SelectionManager.getInstance().reset();
            }

            // Runs again on every rebuild that shows distribution, passing the peer-unit flag from
            // the definition.
            ProjectSetupManager.getInstance().setup(context, definition.getAllowPeerUnit(), baseUrl, projectType);
        }

        if(definition.getShowNotes()) {

            definitions.add(new ScheduleItem(0, true, definition));

            definitions.add(new CallbackScheduleItem(11, false, definition, context.getString(R.string.NOTES),
                    new OptionAction(9996)));
        }

        definitions.add(new ScheduleItem(0, true, definition));
        // The final detail row receives this presenter, so it can call back into it.
        definitions.add(new DetailedScheduleItem(7, definition, this));

        FieldTypeAdapter adapter = new FieldTypeAdapter(definitions);
        // Setting a new adapter replaces all previous rows; later updates that keep the same row
        // set only call notifyDataSetChanged on it.
        recyclerView.setAdapter(adapter);

        hideLoading();
    }

    private void hideLoading(){

        if(listener != null)
            listener.hideProgress();
    }

    private void showLoading(String msg){

        if(listener != null)
            listener.showProgress(msg);
    }

    private void showGenericError(){

        showMessage(context.getString(R.string.ART_ERROR));
    }

    private void showMessage(String msg){

        StorePulseUtils.showToast(context, msg);
    }

    /**
     * Must be forwarded from the hosting activity, and non-OK results are ignored. Request codes
     * match the OptionAction ids, and 66 is the image selector launched from onItemToggled. Any
     * other OK result, such as 9999 from the ad-hoc frequency screen or 9997 from store selection,
     * only refreshes the rows.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        if(resultCode == Activity.RESULT_OK) {

            // Results of the entity selection screens
            if(requestCode == 9990 || requestCode == 9991
                    || requestCode == 9993 || requestCode == 9994
                    || requestCode == 9992) {
                // Only 9992 and 9994 change state in handleSelectionResult; for the other codes
                // here it at most refreshes the list.
                handleSelectionResult(requestCode, data);
            }
            else if(requestCode == 9996){

                // Notes come back under the same INITIAL_NOTES key used to launch the editor and
                // are stored as the form's code.
                final Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("INITIAL_NOTES")) {

                    taskData.setCode(bundle.getString("INITIAL_NOTES"));
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
            else if(requestCode == 9998){

                final Bundle bundle = data.getExtras();
                if(bundle != null && bundle.containsKey("SELECTED_POSITION")) {

                    // The returned position indexes definition.getPriorityList(), the same list
                    // sent as PRIORITY_LIST, so both must keep the same order.
                    final int position = bundle.getInt("SELECTED_POSITION");
                    final List<PriorityItem> priorityItems = definition.getPriorityList();

                    taskData.setSelectedChoice(priorityItems.get(position));
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
            else if(requestCode == 66){
                handleAttachments(data);
            }
            else{
                recyclerView.getAdapter().notifyDataSetChanged();
            }

        }
    }

    private void showUserRetrieveError(){

        StorePulseUtils.showToast(context, context.getString(R.string.ERR_RETRIVE_USER_RESP));
    }

    //region Event Handling
    @Override
    public void onItemSelected(final int position) {}

    /**
     * Index 0 opens the image selector and any other index opens the URL dialog. The total is
     * capped at 5 items: with 2 already attached the selector allows 3 more, and when only 1 slot
     * remains select mode 2 is passed instead of 1.
     */
    @Override
    public void onItemToggled(final int index, final boolean newState){

        if(index == 0) {

            // At most 5 attachments can be added
            if(!StorePulseUtils.isEmptyList(taskData.getPulseItems())
                    && taskData.getPulseItems().size() >= 5) {
                StorePulseUtils.showToast(context, context.getString(R.string.MAX_ATTACH_MSG));
            }
            else {

                final int lengthLimit = 5 -
                        (StorePulseUtils.isEmptyList(taskData.getPulseItems())
                                ? 0 : taskData.getPulseItems().size());
                final int selectMode = lengthLimit == 1 ? 2 : 1;
                final Intent selectIntent = ImageSelectorActivity.createIntent((Activity) context, lengthLimit, selectMode,
                        newState, true, false, newState || AppPreferences.getInstance().getBoolean("89"));
                listener.startActivityForResult2(selectIntent, 66);
            }
        }
        else{
            openUrlDialog();
        }
    }

    /**
     * Removes the attachment at position and subtracts its size from the running total, so the
     * amount stays in step with the list; a position past the end is ignored.
     */
    @Override
    public void onItemsLoaded(final int position, final ArrayList<Attachment> models) {

        final List<Attachment> attachments = taskData.getPulseItems();
        if(!StorePulseUtils.isEmptyList(attachments) && attachments.size() > position) {

            double amount = attachments.remove(position).getSizeRecursive();
            taskData.setAmount(taskData.getAmount() - amount);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onItemsRefreshed(final int position, final ArrayList<Attachment> models) {}

    /**
     * Handles the dialogs opened by OptionAction. Only the first selected value is used, and an
     * empty selection is ignored. 9990 sets the repeat type, 9991 the start type and 9993 the end
     * type, and each of these rebuilds the form because rows depend on them.
     */
    @Override
    public void onValueSelected(int valueId, List<SelectItem> selectedValues){

        if(StorePulseUtils.isEmptyList(selectedValues))
            return;

        final SelectItem selectedItem = selectedValues.get(0);

        switch (valueId){

            case 9990:{

                taskData.setRepeatType(selectedItem);
                // The form is rebuilt before the ad-hoc state changes. For "C" a fresh
                // AdhocSchedule is created and the frequency screen opens at once; any other
                // choice clears the ad-hoc schedule and the until type.
                buildForm();

                if("C".equals(selectedItem.getValue())) {

                    ProjectFormState.getInstance().setAdhocSchedule(new AdhocSchedule());
                    openAdHocFrequency("FREQ");
                }
                else{

                    ProjectFormState.getInstance().setAdhocSchedule(null);
                    ProjectFormState.getInstance().setUntilType((SelectItem)null);
                }

                break;
            }
            case 9991:{

                // A new assignment type clears the active flag, the responsible users and the
                // assignees, so picks made under the previous type are discarded before the
                // rebuild.
                taskData.setStartType(selectedItem);
                taskData.setActive(false);
                taskData.setEndOptions((List)null);
                taskData.setStartOptions((List)null);
                buildForm();
                break;
            }
            case 9993:{

                taskData.setEndType(selectedItem);
                buildForm();
                break;
            }
            default:
                recyclerView.getAdapter().notifyDataSetChanged();
                break;
        }
    }

    /**
     * Row action bound to one option id. refresh() either shows a ValueSelectionDialogFragment
     * (9990, 9991, 9993) or opens the ad-hoc screen (9995, 1111) and returns, or it prepares an
     * Intent and launches it with the option id as request code, which lets onActivityResult route
     * the result.
     */
    private class OptionAction implements StoreWorkListener {

        private int optionId;

        OptionAction(int optionId){

            this.optionId = optionId;
        }

        @Override
        public void refresh() {

            // With no listener nothing is opened, not even the in-place dialogs.
            if(listener == null)
                return;

            // The default target is SelectionActivity; cases 9998, 9996 and 9997 replace it with
            // their own activity.
            Intent intent = new Intent(context, SelectionActivity.class);

            switch (optionId){

                case 9994:{

                    ArrayList<SelectItem> profList = new ArrayList<>();

                    // For assignment type "U" with assignees chosen, the list holds the users
                    // fetched by fetchRespUsers; otherwise it holds the definition's responsible
                    // user list. getStartType() is non-null here because buildForm adds this row
                    // only for start type "U".
                    if("U".equals(taskData.getStartType().getValue()) && !StorePulseUtils.isEmptyList(taskData.getStartOptions())) {

                        if (!StorePulseUtils.isEmptyList(taskData.getWeekOptions()))
                            profList.addAll(taskData.getWeekOptions());
                    }
                    else if(!StorePulseUtils.isEmptyList(definition.getRspUsrList())){
                        profList.addAll(definition.getRspUsrList());
                    }

                    if(!StorePulseUtils.isEmptyList(profList)){

                        // Add select all in list
                        profList.add(0, new SelectItem("SELECT_ALL", context.getString(R.string.SELECT_ALL), false));
                    }

                    intent.putExtra("ENTITY_LIST", profList);

                    // Current responsible users are sent as the preselection, copied into an
                    // ArrayList because putExtra needs a Serializable value.
                    final List<SelectItem> selectedEntities = taskData.getEndOptions();
                    if(selectedEntities != null)
                        intent.putExtra("SELECTED_ENTITY_LIST", new ArrayList<>(selectedEntities));

                    intent.putExtra("SINGLE_MODE", false);
                    intent.putExtra("TITLE", context.getString(R.string.RESP_USER));
                    break;
                }
                case 9991:{

                    if(!StorePulseUtils.isEmptyList(definition.getAssignType())) {
                        final SelectItem selected = taskData.getStartType();
                        final ArrayList<SelectItem> selectedValues = new ArrayList<>();
                        if(selected != null)
                            selectedValues.add(selected);

                        ValueSelectionDialogFragment.newInstance(context.getString(R.string.ASSIGNMENT),
                                optionId, definition.getAssignType(), selectedValues).setOnValueSelectedListener(TaskFormPresenter.this
                        ).show(((AppCompatActivity) context).getSupportFragmentManager(), "AddUrlDialog");
                    }
                    return;
                }
                case 9992:{

                    // When the profile/department map is empty, SelectionActivity still opens,
                    // with none of these extras.
                    if(!StorePulseUtils.isEmptyList(definition.getAssocProfileDeptMap())){

                        intent.putExtra("ENTITY_LIST", new ArrayList<>(definition.getAssocProfileDeptMap()));
                        final List<SelectItem> selectedEntities = taskData.getStartOptions();
                        if(selectedEntities != null)
                            intent.putExtra("SELECTED_ENTITY_LIST", new ArrayList<>(selectedEntities));

                        // Single selection is forced for assignment type "U" or when multi-assign
                        // is off. With no start type chosen yet, only multi-assign decides.
                        intent.putExtra("SINGLE_MODE", (taskData.getStartType() != null && "U".equals(taskData.getStartType().getValue())) || !definition.getMultiAssign());
                        intent.putExtra("TITLE", context.getString(R.string.SEL_ASSIGN_TO));
                    }
                    break;
                }
                case 9993:{

                    // Guarded by the assign unit types that the dialog lists.
                    if(!StorePulseUtils.isEmptyList(definition.getAssignUnitTypes())){

                        final SelectItem selected = taskData.getEndType();
                        final ArrayList<SelectItem> selectedValues = new ArrayList<>();
                        if(selected != null)
                            selectedValues.add(selected);

                        ValueSelectionDialogFragment.newInstance(context.getString(R.string.ASSIN_UNIT), optionId,
                                definition.getAssignUnitTypes(), selectedValues).setOnValueSelectedListener(TaskFormPresenter.this
                        ).show(((AppCompatActivity) context).getSupportFragmentManager(), "AddUrlDialog");
                    }
                    return;
                }
                case 9995: {
                    openAdHocFrequency("FREQ");
                    return;
                }
                case 9990: {

                    if(!StorePulseUtils.isEmptyList(definition.getRelFreq())) {
                        final SelectItem selected = taskData.getRepeatType();
                        final ArrayList<SelectItem> selectedValues = new ArrayList<>();
                        if(selected != null)
                            selectedValues.add(selected);

                        ValueSelectionDialogFragment.newInstance(context.getString(R.string.REL_FREQ), optionId,
                                definition.getRelFreq(), selectedValues).setOnValueSelectedListener(TaskFormPresenter.this
                        ).show(((AppCompatActivity) context).getSupportFragmentManager(), "AddUrlDialog");
                    }
                    return;
                }
                case 1111: {
                    openAdHocFrequency("END_AFTER");
                    return;
                }

                case 9998: {

                    // Priority uses SelectEntityActivity, whose result comes back as
                    // SELECTED_POSITION.
                    intent = new Intent(context, SelectEntityActivity.class);
                    intent.putExtra("PRIORITY_LIST", new ArrayList<>(definition.getPriorityList()));
                    intent.putExtra("TITLE", context.getString(R.string.PRIORITY));
                    break;
                }
                case 9996:{

                    intent = new Intent(context, CustomNotesActivity.class);
                    intent.putExtra("INITIAL_NOTES", taskData.getCode());
                    break;
                }
                case 9997:{

                    // Store selection results arrive as 9997, which onActivityResult answers only
                    // with a refresh.
                    intent = new Intent(context, StoreWorkUnitSelectionActivity.class);
                    intent.putExtra("projectType",
                            projectType.getProjectType());
                    break;
                }
            }

            // The request code equals optionId, which onActivityResult uses to route the result.
            listener.startActivityForResult2(intent, optionId);
        }
    }

    /**
     * Both the frequency screen and the end-after screen report back with request code 9999, so
     * their results only refresh the list. "FREQ" titles the screen with the repeat type's name,
     * so a repeat type must be set, as it is after choosing "C".
     */
    private void openAdHocFrequency(String expType){

        final Intent intent = new Intent(context, AdHocFrequencyOptionsActivity.class);
        if("FREQ".equals(expType)){

            intent.putExtra("TITLE", taskData.getRepeatType().getName());
        }
        else{

            intent.putExtra("TITLE", definition.getAdhocOccurFieldName());
        }
        intent.putExtra("TYPE", expType);
        listener.startActivityForResult2(intent, 9999);
    }

    /**
     * 9992 stores the assignees and clears the responsible users and the fetched user list, which
     * depend on them; for assignment type "U" the users are then fetched again. 9994 stores the
     * responsible users.
     */
    private void handleSelectionResult(int requestCode, Intent data){

        final Bundle bundle = data.getExtras();
        if (bundle != null && bundle.containsKey("SELECTED_ENTITY_LIST")) {

            List<SelectItem> selectedEntities = (List<SelectItem>) bundle.getSerializable("SELECTED_ENTITY_LIST");
            if(selectedEntities != null){
                // Drops the SELECT_ALL entry so that it is never stored as a real selection.
                selectedEntities.remove(new SelectItem("SELECT_ALL", "", false));
                switch (requestCode){
                    case 9992:{

                        taskData.setStartOptions(selectedEntities);
                        taskData.setEndOptions((List)null);
                        taskData.setWeekOptions((List)null);

                        // Users are refetched only for assignment type "U".
                        if(taskData.getStartType() != null && "U".equals(taskData.getStartType().getValue()))
                            fetchRespUsers();
                        break;
                    }

                    case 9994:{
                        taskData.setEndOptions(selectedEntities);
                        break;
                    }
                    case 9998: {
                        taskData.setEndOptions(selectedEntities);
                        break;
                    }
                }

                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends picked files in order while the running total stays within getMaxAttachSize, and
     * reaching the limit exactly is allowed. The first file that would exceed it stops the loop
     * with a toast, so later files are skipped even when smaller. For example, with limit 10,
     * total 6 and files of 3 and 2, the first brings the total to 9, and the second would make 11
     * and is dropped.
     */
    private void handleAttachments(final Intent data){

        final ArrayList<String> pathList = (ArrayList<String>) data.getSerializableExtra("outputList");

        if(pathList != null && pathList.size() > 0){

            List<Attachment> attachments = taskData.getPulseItems();
            if(attachments == null)
                attachments = new ArrayList<>();

            Iterator<String> iter = pathList.iterator();
            while(iter.hasNext()){

                final Attachment attachment = new Attachment(iter.next());
                double amount = attachment.getSizeRecursive();
                if((taskData.getAmount() + amount) <= definition.getMaxAttachSize()) {
                    taskData.setAmount(taskData.getAmount() + amount);
                    attachments.add(attachment);
                }
                else {
                    StorePulseUtils.showToast(context, context.getString(R.string.MAX_ATTACH_IGNORE_MSG));
                    break;
                }
            }

            taskData.setPulseItems(attachments);
            recyclerView.getAdapter().notifyDataSetChanged();

        }
    }

    /**
     * Checks the entered text by building a URL and converting it to a URI; if either fails, the
     * VALID_URL toast is shown. Only one URL attachment is kept, at index 0, replacing an earlier
     * "U" item there; it also becomes the form's reference, counts toward the five-item cap in
     * onItemToggled and adds nothing to the size total.
     */
    public void openUrlDialog() {

        DialogManager.newInstance().setListener(new DialogManager.UrlDialogListener() {
            @Override
            public void onUrlEntered(String url) {

                if(!StorePulseUtils.isEmptyString(url)) {

                    try {
                        URL tempUrl = new URL(url);
                        URI uri = tempUrl.toURI();

                        // Remove any existing url if any
                        List<Attachment> attachments = taskData.getPulseItems();
                        if(attachments == null)
                            attachments = new ArrayList<>();

                        if(attachments.size() >= 1 && "U".equals(attachments.get(0).getType()))
                            attachments.remove(0);

                        attachments.add(0, new Attachment(url, "U"));
                        taskData.setReference(url);
                        taskData.setPulseItems(attachments);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    catch (Exception e){
                        StorePulseUtils.showToast(context, context.getString(R.string.VALID_URL));
                    }
                }
            }
        }).show(((AppCompatActivity) context).getSupportFragmentManager(), "AddUrlDialog");
    }

    /**
     * Implemented by the hosting screen: it launches activities for result, whose results must be
     * passed back to onActivityResult, and it shows or hides progress.
     */
    public interface ViewCallbacks {

        void startActivityForResult2(final Intent intent, final int requestCode);
        void showProgress(String msg);
        void hideProgress();
    }
    //endregion
}
