package com.valmeza.android.components.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.FormService;
import com.valmeza.android.components.views.AttachmentButton;
import com.valmeza.android.components.views.ChipEditText;
import com.valmeza.android.components.views.DialogManager;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.model2.QuestionResponse;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.response.GroupResponse;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.project.entity.Department;
import com.valmeza.android.storepulse.project.entity.DepartmentProfile;
import com.valmeza.android.storepulse.project.entity.ProfilesResponse;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.formlaunch.LinkFormHelper;
import com.valmeza.android.storepulse.project.form.adapter.AttachmentAdapter;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.project.walk.ProjectData;
import com.valmeza.android.storepulse.project.walk.ProjectTaskData;
import com.valmeza.android.storepulse.project.walk.TaskItem;
import com.valmeza.android.storepulse.project.walk.TaskSelection;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddViolationTaskActivity extends LogoutActivity implements
        View.OnClickListener, AttachmentButton.OnAttachmentClickListener {

    private static final String logTag = "AddViolationTaskActivity";

    private ChipEditText taskNameField;

    private EditText daysField;
    private TextView departmentView, noteText;
    private TextView assignedProfileView;

    private Button clearButton, deleteButton;
    private TextView execLevelView;
    private ProgressBar assignedProgress, deptProgress;
    private boolean fromResponder;
    private final HashMap<String, File> attachmentFiles = new HashMap<>(0);
    private RecyclerView attachmentList;
    private AttachmentAdapter attachmentAdapter;
    private ArrayList<Attachment> tempAttachList = new ArrayList<>();
    private ArrayList<Attachment> attachmentModelList = new ArrayList<>(0);
    TaskSelection taskEvent;
    private DepartmentProfile selectedProfile;
    private Department selectedDepartment;
    private ArrayList<String> execLevels = new ArrayList<>(0);
    private boolean newTask;
    private AttachmentButton attachmentButton;

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedProfile", selectedProfile);
        outState.putSerializable("selectedDepartment", selectedDepartment);
        outState.putSerializable("tempAttachList", tempAttachList);
        outState.putSerializable("attachmentModelList", attachmentModelList);
        outState.putString("execLvl", taskEvent != null && taskEvent.getTask() != null
                && taskEvent.getTask().getExecutionLevel() != 0
                ? String.valueOf(taskEvent.getTask().getExecutionLevel()) : null);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedProfile = (DepartmentProfile) savedInstanceState
                .getSerializable("selectedProfile");
        selectedDepartment = (Department) savedInstanceState
                .getSerializable("selectedDepartment");
        attachmentModelList = (ArrayList<Attachment>) savedInstanceState
                .getSerializable("attachmentModelList");
        tempAttachList = (ArrayList<Attachment>) savedInstanceState
                .getSerializable("tempAttachList");
        setExecLevel(savedInstanceState.getString("execLvl"), true);
        setProfile(selectedProfile, selectedDepartment != null);
        setDepartment(selectedDepartment);
        updateAttachmentList(true, true);
        if (StorePulseUtils.isEmptyList(attachmentModelList))
            attachmentList.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!StorePulseUtils.isEmptyList(attachmentModelList))
            attachmentList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_add_violation_task, StorePulseUtils.isTablet(this));
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        try {
            initViews();
            loadFromIntent(true);
            if (savedInstanceState == null && !fromResponder) {
                loadProfileDepartments(String.valueOf(taskEvent.getTask()
                        .getExecutionLevel()));
            }
        } catch (Exception ex) {
            AppLogger.logError(logTag, ex);
        }

    }

    private void initViews() {
        taskNameField = (ChipEditText) findViewById(R.id.etTaskName);
        daysField = (EditText) findViewById(R.id.etDays);
        noteText = (TextView) findViewById(R.id.note_text);
        noteText.setOnClickListener(this);
        execLevelView = (TextView) findViewById(R.id.tvExcLevel);
        assignedProfileView = (TextView) findViewById(R.id.tvAssignedProfile);
        departmentView = (TextView) findViewById(R.id.tvDeptResponsible);
        TextView addTagView = (TextView) findViewById(R.id.add_tags);

        attachmentList = (RecyclerView) findViewById(R.id.attachment_rv);
        attachmentList.addItemDecoration(new ListDividerDecoration(this, R.drawable.bg_diver));
        clearButton = (Button) findViewById(R.id.btnClear);
        deleteButton = (Button) findViewById(R.id.btnDelete);
        assignedProgress = (ProgressBar) findViewById(R.id.assignedToProgressBar);
        deptProgress = (ProgressBar) findViewById(R.id.deptProgressBar);
        ImageButton backNavigation = (ImageButton) findViewById(R.id.ib_back_navigation);
        backNavigation.setVisibility(View.VISIBLE);
        backNavigation.setOnClickListener(this);
        if (StorePulseUtils.isTablet(this))
            backNavigation.setImageResource(R.drawable.ic_action_delete);

        attachmentButton = (AttachmentButton) findViewById(R.id.attachmentBtn);
        attachmentButton.setGalleryVisible(!AppPreferences.getInstance().getBoolean("90"));
        attachmentButton.setClickListener(this);

        assignedProfileView.setOnClickListener(this);
        departmentView.setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addTagView.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private void loadFromIntent(boolean autoSelect) throws Exception {
        final Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("taskEvent")) {
                newTask = bundle.containsKey("newTask");
                if (!newTask)
                    ViewUtils.setTextFromResource(clearButton, R.string.RESET);
                taskEvent = (TaskSelection) bundle.getSerializable("taskEvent");
                if (taskEvent != null) {
                    TaskItem currentTask = taskEvent.getTask();
                    String permissionDescription = currentTask.getPermitDesc();
                    if (("M".equalsIgnoreCase(currentTask
                            .getCategory())) && !newTask)
                        deleteButton.setVisibility(View.VISIBLE);
                    final HashMap<String, String> deptMap = new Gson()
                            .fromJson(
                                    permissionDescription,
                                    new TypeToken<HashMap<String, String>>() {
                                    }.getType());
                    noteText.setText(StorePulseUtils.htmlToText(taskEvent.getTask().getTaskNotes()));
                    if (deptMap != null) {
                        execLevelView.setText(deptMap.get("ORG-" + currentTask.getExecutionLevel()));
                    }
                    if (taskEvent.isSelected()) {
                        taskNameField.setHTML(currentTask.getTaskName());
                        daysField.setText(String
                                .valueOf(currentTask.getDuration()));
                        if (deptMap != null) {
                            selectedProfile = new DepartmentProfile();
                            selectedProfile.setProfileId(currentTask.getAssignedProfile());
                            selectedProfile.setProfileName(deptMap.get("PROFILE-" + currentTask.getAssignedProfile()));
                            assignedProfileView.setText(selectedProfile.getProfileName());
                            selectedDepartment = new Department();
                            selectedDepartment.setDeptId(currentTask.getRespDepartment());
                            selectedDepartment.setDeptName(deptMap.get("DEPT-" + currentTask.getRespDepartment()));
                            departmentView.setText(selectedDepartment.getDeptName());
                        }
                    }

                    if (StorePulseUtils.isEmptyList(attachmentModelList)) {
                        if (!StorePulseUtils.isEmptyString(currentTask
                                .getAttachmentInfo())) {
                            try {
                                Attachment[] attachList = new Gson().fromJson(
                                        currentTask.getAttachmentInfo(),
                                        Attachment[].class);
                                if (attachList != null && attachList.length > 0) {
                                    Collections
                                            .addAll(attachmentModelList, attachList);
                                    if (!StorePulseUtils
                                            .isEmptyList(attachmentModelList))
                                        updateAttachmentList(true);
                                }
                            } catch (Exception ex) {
                                AppLogger.logError(logTag, ex);
                            }
                        }
                    } else
                        updateAttachmentList(true);
                }
            } else if (bundle.containsKey("fromResponder")) {
                fromResponder = true;
                FormModel formModel = (FormModel) bundle
                        .getSerializable("formModel");
                newTask = bundle.containsKey("newTask");
                if (!newTask) {
                    ViewUtils.setTextFromResource(clearButton, R.string.RESET);
                    deleteButton.setVisibility(View.VISIBLE);
                }
                if (formModel != null && autoSelect) {
                    taskEvent = new TaskSelection();
                    TaskItem taskItem = new TaskItem();
                    taskItem.setCreatedBy(StorePulseUtils.getUserId());
                    taskItem.setDomainId(String.valueOf(formModel.getDomainId()));
                    taskItem.setModelId(formModel.getModelId());
                    taskItem.setFormTraceId(String.valueOf(formModel.getFormTraceId()));
                    taskItem.setCategory("M");
                    taskItem.setClusterChildId(StorePulseUtils.parseIntOrDefault(bundle
                            .getString("clusterChildId")));
                    taskEvent.setTask(taskItem);

                    ApiClient
                            .createStringService(this, FormService.class, StorePulseUtils.getServerUrl(this))
                            .getProjectExeLevel(StorePulseUtils.getDomainId(this), formModel.getModelId(),
                                    StorePulseUtils.getLangCode(), StorePulseUtils.getAuthToken(this),
                                    new retrofit.Callback<String>() {
                                        @Override
                                        public void success(final String s, final Response response) {
                                            handleSuccess(s, response);
                                        }

                                        public void handleSuccess(final String s, final Response response) {
                                            boolean success = false;
                                            if (!StorePulseUtils.isEmptyString(s))
                                                try {
                                                    JSONObject jsonResp = new JSONObject(s);
                                                    if (jsonResp.has("status")
                                                            && jsonResp.has("response")
                                                            && Constants.STATUS_OK
                                                            .equalsIgnoreCase(jsonResp
                                                                    .getString("status"))) {
                                                        JSONObject jsonObj = jsonResp
                                                                .getJSONObject("response");
                                                        if (jsonObj
                                                                .has("executionLevel")) {
                                                            JSONArray levelArray = jsonObj
                                                                    .getJSONArray("executionLevel");
                                                            if (levelArray != null
                                                                    && levelArray.length() > 0) {
                                                                if (levelArray.length() == 1) {
                                                                    String excLevel = levelArray
                                                                            .getString(0);
                                                                    taskEvent
                                                                            .getTask()
                                                                            .setExecutionLevel(
                                                                                    StorePulseUtils
                                                                                            .parseIntOrDefault(excLevel));
                                                                    execLevelView
                                                                            .setText(getExecLevelName(excLevel));
                                                                    if (StorePulseUtils.isEmptyString(AppPreferences.getInstance().
                                                                            getString("34")))
                                                                        loadProfileDepartments(excLevel);
                                                                } else {
                                                                    for (int i = 0; i < levelArray
                                                                            .length(); i++)
                                                                        execLevels
                                                                                .add(levelArray
                                                                                        .getString(i));
                                                                    execLevelView
                                                                            .setOnClickListener(AddViolationTaskActivity.this);
                                                                }
                                                                success = true;
                                                            }
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    AppLogger.logError(logTag, ex);
                                                }

                                            if (!success) {
                                                StorePulseUtils
                                                        .showConfirmDialog(
                                                                AddViolationTaskActivity.this,
                                                                getString(R.string.ERROR),
                                                                getString(R.string.ART_ERROR),
                                                                getString(R.string.OK),
                                                                null, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(final DialogInterface dialog,
                                                                                        final int which) {
                                                                        finish();
                                                                    }
                                                                }, null, false);
                                            }

                                        }

                                        @Override
                                        public void failure(final RetrofitError error) {
                                            AppLogger.logError(logTag, error);
                                            StorePulseUtils
                                                    .showConfirmDialog(
                                                            AddViolationTaskActivity.this,
                                                            getString(R.string.ERROR),
                                                            getString(R.string.ART_ERROR),
                                                            getString(R.string.OK),
                                                            null, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    finish();
                                                                }
                                                            }, null, false);
                                        }
                                    });
                }
            }
        }
        if (bundle.containsKey("QuestionType")) {
            String qtype = bundle.getString("QuestionType");
            int qid = bundle.getInt("QuestionId");
            Answer answer = getQuestion(qid, qtype);
            String qName = bundle.getString("QuestionText");
            ArrayList<Option> options = (ArrayList<Option>) bundle.getSerializable("option");
            String description = null;
            int type = 0;
            switch (qtype) {
                case "X":
                    type = 1;
                    break;

                case "V":
                    type = 2;
                    break;

                case "A":
                    type = 3;
                    break;

                case "T":
                    type = 4;
                    break;

                case "N":
                    type = 5;
                    break;

                case "D":
                    type = 6;
                    break;

                case "G":
                    type = 7;
                    break;

                case "O":
                    type = 8;
                    break;

                case "M":
                    type = 9;
                    break;

                case "Y":
                    type = 10;
                    break;

                case "F":
                    type = 11;
                    break;

                case "L":
                    type = 12;
                    break;

                case "R":
                    break;

                default:
                    type = -1;
                    break;
            }
            switch (type) {
                case 1:
                case 2:
                    description = buildTableAnswer(qName, answer);
                    break;

                case 0:
                    description = buildOptionsAnswer(qName, answer, options);
                    break;

                default:
                    description = buildTextAnswer(qName, qtype, answer);
            }

            taskEvent.getTask().setTaskNotes(description);
            noteText.setText(StorePulseUtils.htmlToText(taskEvent.getTask().getTaskNotes()));
        }

        if (newTask)
            setTitleText(getString(R.string.ADD_TASK));
        else
            setTitleText(getString(R.string.EDIT_TASK));
    }

    public Answer getQuestion(int id, String qtype) {

        QuestionResponse response = DataFactory.getInstance().getQuestionResponseDao().findById(id);
        if (response != null)
            return LinkFormHelper.parseResponse(qtype, response.getAnswer());

        return null;

    }

    private String buildTextAnswer(String qName, String qType, Answer answer) {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.QUESTION_TEXT))
                .append(" : ").append(qName).append("<br>")
                .append(getString(R.string.ANSWER)).append(" : ");
        if (answer != null) {
            try {
                if ("A".equals(qType)) {
                    @SuppressWarnings("unchecked")
                    ArrayList<AnswerItem> items = (ArrayList<AnswerItem>) answer.getResponse();
                    if (!StorePulseUtils.isEmptyList(items))
                        sb.append(items.get(items.size() - 1).getValue());
                } else
                    sb.append(((AnswerItem) answer.getResponse().get(0)).getKey());
            } catch (Exception ex) {
                AppLogger.logError(logTag, ex);
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private String buildTableAnswer(String qName, Answer answer) {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.QUESTION_TEXT)).append(" : ").append(qName)
                .append("<table border=\"2\" cellpadding=\"8\" cellspacing=\"5\"><tbody>");
        ArrayList<ArrayList<AnswerItem>> list = answer == null ? new ArrayList<ArrayList<AnswerItem>>()
                : (ArrayList<ArrayList<AnswerItem>>) answer.getResponse();
        for (int i = 0; i < list.size(); i++) {
            ArrayList<AnswerItem> item = list.get(i);
            if (i == 0) {
                sb.append("<tr>").append("<th>#</th><th>").append(getString(R.string
                        .QUESTIONS)).append("</th>");
                for (AnswerItem i1 : item)
                    sb.append("<th>").append(i1.getKey()).append("</th>");
                sb.append("</tr>");
            }
            sb.append("<tr>").append("<td>").append(i + 1).append("</td>");
            // Sub Question
            sb.append("<td>").append(item.get(0).getSubQnText()).append("</td>");
            // For All Row Values
            for (AnswerItem i1 : item)
                sb.append("<td>").append((!TextUtils.isEmpty(i1.getValue()) ?
                        i1.getValue() : "&nbsp;")).append("</td>");
            sb.append("</tr>");
        }
        sb.append("</tbody></table>");
        return sb.toString();
    }

    private String buildOptionsAnswer(String qName, Answer answer,
                                      ArrayList<Option> options) {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.QUESTION_TEXT))
                .append(" : ").append(qName).append("<br>")
                .append("<table border=\"2\" cellpadding=\"8\" cellspacing=\"5\"><tbody>")
                .append("<tr><th>").append(getString(R.string.OPTION)).append("</th>")
                .append("<th>").append(getString(R.string.RATING)).append("</th></tr>");
        for (Option option : options) {
            sb.append("<tr><td>").append(option.getLabel()).append("</td>");
            sb.append("<td>");
            if (answer != null && !TextUtils.isEmpty(answer.toString())) {
                @SuppressWarnings("unchecked")
                ArrayList<AnswerItem> list = (ArrayList<AnswerItem>) answer.getResponse();
                for (int i = 0; i < list.size(); i++) {
                    AnswerItem item = list.get(i);
                    if (option.getId().equals(item.getOptionId()))
                        sb.append(!TextUtils.isEmpty(item.getValue()) ? item.getValue() : "&nbsp;");
                }
            }
            sb.append("</td></tr>");
        }
        sb.append("</tbody></table><br>");
        return sb.toString();
    }

    public void updateAttachmentList(boolean isStateChanged) {
        updateAttachmentList(isStateChanged, false);
    }

    public void updateAttachmentList(boolean stateChanged, boolean forceRefresh) {
        if (!forceRefresh
                && (attachmentAdapter != null || StorePulseUtils
                .isEmptyList(attachmentModelList))) {
            if (StorePulseUtils.isEmptyList(attachmentModelList)) {
                attachmentList.setVisibility(View.GONE);
                attachmentAdapter = null;
            } else if (stateChanged && attachmentAdapter != null) {
                attachmentAdapter.notifyDataSetChanged();
            }
        } else {
            attachmentAdapter = new AttachmentAdapter(this, attachmentModelList,
                    -111, false);
            attachmentList.setAdapter(attachmentAdapter);
            attachmentList.setLayoutManager(new LinearLayoutManager(this));
            attachmentList.setVisibility(View.VISIBLE);
            attachmentAdapter.setListener(new FormLauncher.WalkListener() {
                @Override
                public void onItemSelected(int position) {
                }

                @Override
                public void onItemToggled(int position, boolean selected) {
                }

                @Override
                public void onItemsRefreshed(int position, ArrayList<Attachment> items) {
                }

                @Override
                public void onItemsLoaded(final int position,
                                          ArrayList<Attachment> preloadedItems) {
                    final Attachment attach = attachmentModelList.get(position);

                    if (attach.getType().equalsIgnoreCase("F")) {
                        if (tempAttachList.contains(attach)) {
                            tempAttachList.remove(attach);
                            attachmentModelList.remove(position);
                            attachmentAdapter.notifyItemRemoved(position);
                            updateAttachmentList(false);
                        } else {
                            showProgress(getString(R.string.LOADING_TITLE));
                            TaskItem task = taskEvent.getTask();
                            ApiClient
                                    .createStringService(AddViolationTaskActivity.this,
                                            FormService.class,
                                            StorePulseUtils.getServerUrl(AddViolationTaskActivity.this))
                                    .deleteResponseTaskFile(task.domainId,
                                            task.getFormTraceId(),
                                            task.taskId,
                                            attach.getFileKey(),
                                            StorePulseUtils.getLangCode(),
                                            StorePulseUtils.getAuthToken(AddViolationTaskActivity.this),
                                            new retrofit.Callback<String>() {
                                                @Override
                                                public void success(final String s, final Response response) {
                                                    handleSuccess(s, response);
                                                }

                                                public void handleSuccess(final String s, final Response response) {
                                                    removeAttachment(s, position);
                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    AppLogger.logError(logTag, error);
                                                    removeAttachment(null, -1);
                                                }
                                            });
                        }
                    } else
                        removeAttachment("URL", position);
                }
            });
        }
    }

    public void removeAttachment(String result, int position) {
        hideProgress();
        if (!StorePulseUtils.isEmptyString(result)) {
            Attachment att = attachmentModelList.get(position);
            tempAttachList.remove(att);
            attachmentModelList.remove(position);
            attachmentAdapter.notifyItemRemoved(position);
            updateAttachmentList(false);
        } else
            StorePulseUtils.showSnackbar(this,
                    getString(R.string.ART_ERROR), -1);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tvExcLevel:
                openExecLevelSearch();
                break;
            case R.id.note_text:
                openNotesEditor();
                break;
            case R.id.tvAssignedProfile:
                openProfileSearch();
                break;
            case R.id.tvDeptResponsible:
                openDepartmentSearch();
                break;
            case R.id.add_tags:
                openTagEditor();
                break;
            case R.id.btnSave:
                if (validateInput())
                    saveTask();
                break;

            case R.id.ib_back_navigation:
                onBackPressed();
                break;
            case R.id.btnClear:
                try {
                    taskNameField.setText("");
                    daysField.setText("");
                    assignedProfileView.setText("");
                    departmentView.setText("");
                    selectedDepartment = null;
                    selectedProfile = null;
                    if (attachmentModelList != null)
                        attachmentModelList.clear();
                    if (tempAttachList != null)
                        tempAttachList.clear();
                    updateAttachmentList(true);
                    loadFromIntent(false);
                } catch (Exception e) {
                    AppLogger.logError(logTag, e);
                }
                break;

            case R.id.btnDelete:
                deleteTask();
                break;
            default:
                AppLogger.logWarning(logTag, "Unimplemented onClick !");

        }
    }

    private void openTagEditor() {
        Intent i = new Intent(this, AddTagActivity.class);
        i.putExtra("description", taskNameField.getText().toString());
        startActivityForResult(i, 125);
    }

    private void openNotesEditor() {
        Intent i = new Intent(this, CustomNotesActivity.class);
        i.putExtra("INITIAL_NOTES", taskEvent.getTask().getTaskNotes());
        startActivityForResult(i, 126);
    }

    private void deleteTask() {
        if (taskEvent != null && taskEvent.getTask() != null) {
            showProgress(getString(R.string.LOADING_TITLE));
            ApiClient
                    .createStringService(this, FormService.class, StorePulseUtils.getServerUrl(this))
                    .deleteResponseTask(taskEvent.getTask().domainId,
                            taskEvent.getTask().taskId,
                            taskEvent.getTask().getFormTraceId(),
                            StorePulseUtils.getLangCode(),
                            StorePulseUtils.getAuthToken(this),
                            new retrofit.Callback<String>() {
                                @Override
                                public void success(final String s, final Response response) {
                                    handleSuccess(s, response);
                                }

                                public void handleSuccess(final String s, final Response response) {
                                    boolean success = false;
                                    if (!StorePulseUtils.isEmptyString(s))
                                        try {
                                            JSONObject jsonResp = new JSONObject(s);
                                            if (jsonResp.has("status")
                                                    && Constants.STATUS_OK.equalsIgnoreCase(jsonResp.getString("status"))) {
                                                if (jsonResp.has("response"))
                                                    StorePulseUtils.showToast(AddViolationTaskActivity.this,
                                                            jsonResp.getString("response"));
                                                success = true;
                                                hideProgress();
                                                returnDeletedTask();
                                            }
                                        } catch (final JSONException ex) {
                                            AppLogger.logError(logTag, ex);
                                        }

                                    if (!success) {
                                        hideProgress();
                                        StorePulseUtils.showToast(AddViolationTaskActivity.this,
                                                getString(R.string.ART_ERROR));
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    AppLogger.logError(logTag, error);
                                    StorePulseUtils.showToast(AddViolationTaskActivity.this,
                                            getString(R.string.ART_ERROR));
                                    hideProgress();
                                }
                            });
        }
    }

    private void returnDeletedTask() {
        final String delTaskId = taskEvent.getTask().taskId;
        // Update the list of project task data held locally

        ArrayList<ProjectTaskData> projDataList = (ArrayList<ProjectTaskData>) AppPreferences.getInstance().
                getObject("33", new TypeToken<ArrayList<ProjectTaskData>>() {
                }.getType());
        if (projDataList != null && !StorePulseUtils.isEmptyString(delTaskId)) {
            for (ProjectTaskData projData : projDataList) {
                if (!StorePulseUtils.isEmptyList(projData.getTaskData())) {
                    // Remove the first task matching delTaskId
                    TaskItem item = new TaskItem();
                    item.setTaskId(delTaskId);
                    int i = projData.getTaskData().indexOf(item);
                    if (i != -1) {
                        projData.getTaskData().remove(i);
                        break;
                    }
                }
            }
        }
        AppPreferences.getInstance().putObject("33", projDataList);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("delTaskId", delTaskId);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void openProfileSearch() {
        ArrayList<DepartmentProfile> profiles = (ArrayList<DepartmentProfile>) AppPreferences.getInstance().
                getObject("34", new TypeToken<ArrayList<DepartmentProfile>>() {
                }.getType());

        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("PROFILE_LIST", profiles);
        if (StorePulseUtils.isTablet(this))
            intent.putExtra("DIALOG_MODE", "");
        startActivityForResult(intent, 123);
    }

    private void openExecLevelSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("EXEC_LEVEL", execLevels);
        if (StorePulseUtils.isTablet(this))
            intent.putExtra("DIALOG_MODE", "");
        startActivityForResult(intent, 122);
    }

    private String getExecLevelName(final String level) {
        String levelName = level;
        final HashMap<String, GroupResponse.Group> map =
                (HashMap<String, GroupResponse.Group>) AppPreferences.getInstance().
                        getObject("45", new TypeToken<HashMap<String, GroupResponse.Group>>() {
                        }.getType());
        if (!StorePulseUtils.isEmptyMap(map)) {
            final GroupResponse.Group currLevel = map.get(level);

            if (currLevel != null)
                levelName = currLevel.getGroupName();
        }
        return levelName;
    }

    private void openDepartmentSearch() {
        if (selectedProfile != null) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("DEPARTMENT_LIST",
                    selectedProfile.getDepartments());
            if (StorePulseUtils.isTablet(this))
                intent.putExtra("DIALOG_MODE", "");
            startActivityForResult(intent, 124);
        }
    }

    public void showUrlDialog() {
        DialogManager.newInstance().setListener(new DialogManager.UrlDialogListener() {
            @Override
            public void onUrlEntered(final String url) {
                if (!StorePulseUtils.isEmptyString(url)) {
                    try {
                        new URL(url).toURI();
                        attachmentModelList.add(new Attachment(url, "U"));
                        updateAttachmentList(true);
                    } catch (Exception ex) {
                        AppLogger.logError(logTag, ex);
                        StorePulseUtils.showToast(AddViolationTaskActivity.this,
                                getString(R.string.VALID_URL));
                    }
                }
            }

        }
        )
                .show(getSupportFragmentManager(), "AddUrlDialog");
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private boolean validateInput() {
        TaskItem task = taskEvent.getTask();
        final String description = taskNameField.getText().toString();
        boolean result = true;
        if (task.getExecutionLevel() == 0) {
            StorePulseUtils.showToast(this, getString(R.string.SELECT_EXECUTION));
            result = false;
        } else {
            task.setTaskName(description);
            if (TextUtils.isEmpty(description)) {
                taskNameField.setError(getString(R.string.FIELD_MANDATORY));
                result = false;
            } else {
                task.setTaskName(description);
                if (selectedProfile == null) {
                    StorePulseUtils.showToast(this, getString(R.string.SELECT_PROFILE_MSG));
                    result = false;
                } else {
                    task.setAssignedProfile(selectedProfile.getProfileId());
                    if (selectedDepartment == null) {
                        StorePulseUtils.showToast(this, getString(R.string.SELECT_DEPT_MSG));
                        result = false;
                    } else {
                        task.setRespDepartment(selectedDepartment.getDeptId());
                        String dayslbl = daysField.getText().toString();
                        if (TextUtils.isEmpty(dayslbl)) {
                            daysField.setError(getString(R.string.FIELD_MANDATORY));
                            result = false;
                        } else {
                            task.setDuration(StorePulseUtils.parseIntOrDefault(dayslbl));

                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("ORG-" + task.getExecutionLevel(), execLevelView.getText().toString());
                                obj.put("PROFILE-" + selectedProfile.getProfileId(), selectedProfile.getProfileName());
                                obj.put("DEPT-" + selectedDepartment.getDeptId(), selectedDepartment.getDeptName());
                                task.setPermitDesc(obj.toString());
                            } catch (Exception ignored) {

                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    private void saveTask() {
        String url = String.format("%1$s/service/responder/saveResponseTask", StorePulseUtils.getServerUrl(this));
        final HashMap<String, String> params = new HashMap<>();
        final TaskItem task = taskEvent.getTask();
        if (!newTask) {
            params.put("taskId", task.getTaskId());
            params.put("sequenceNo", String.valueOf(task.getSequenceNo()));
        }
        params.put("executionLevel",
                String.valueOf(task.getExecutionLevel()));
        params.put("taskPlainName", StorePulseUtils.urlEncode(getPlainDescription()));
        params.put("assignedProfile", task.getAssignedProfile());
        params.put("respDepartment", task.getRespDepartment());
        params.put("duration", String.valueOf(task.getDuration()));
        params.put("modelId", task.getModelId());
        params.put("domainId", task.getDomainId());
        params.put("createdBy", task.getCreatedBy());
        params.put("taskNotes", task.getTaskNotes() == null ? "" : StorePulseUtils.urlEncode(task.getTaskNotes()));
        params.put("taskPlainNotes", StorePulseUtils.urlEncode(StorePulseUtils.htmlToText(task
                .getTaskNotes())));
        params.put("category", task.getCategory());
        params.put("formTraceId", task.getFormTraceId());
        params.put("permitDesc", task.getPermitDesc());
        params.put("clusterChildId", String.valueOf(task.getClusterChildId()));
        params.put("maxOrgLvl", StorePulseUtils.getMaxOrgLevel());
        params.put("orgLvl", StorePulseUtils.getUnitCategoryCode());
        params.put("authToken", StorePulseUtils.getAuthToken(this));
        if (!StorePulseUtils.isEmptyList(attachmentModelList)) {
            final String attachmentInfo = buildAttachmentInfo();
            if (!StorePulseUtils.isEmptyString(attachmentInfo))
                params.put("attachmentInfo", attachmentInfo);
        }
        prepareAttachmentFiles();
        showProgress("");
        ApiClient.postMultipartWithFilesAsync(AddViolationTaskActivity.this, url, attachmentFiles, params,
                new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(final Request request, final IOException ex) {
                        onSaveResult(null, "");
                    }

                    @Override
                    public void onResponse(final com.squareup.okhttp.Response response) throws IOException {
                        String resp = response.body().string();
                        try {
                            AppLogger.logDebug("AddViolationTaskActivity step 1" + resp);
                            JSONObject jsonResp = new JSONObject(resp);
                            if ("OK".equalsIgnoreCase(jsonResp.getString("status"))) {
                                StorePulseUtils
                                        .deleteFileOrDirectory(AddViolationTaskActivity.this,
                                                StorePulseUtils.getCameraDirectory(AddViolationTaskActivity.this));
                                jsonResp = jsonResp
                                        .getJSONObject("response");
                                jsonResp = jsonResp
                                        .getJSONObject("taskData");
                                TaskItem tItem = new Gson().fromJson(
                                        jsonResp.toString(), TaskItem.class);
                                ArrayList<ProjectTaskData> projDataList = (ArrayList<ProjectTaskData>) AppPreferences
                                        .getInstance()
                                        .getObject("33",
                                                new TypeToken<ArrayList<ProjectTaskData>>() {
                                                }.getType());
                                if (tItem != null && projDataList != null) {
                                    for (int i = 0; i < projDataList.size();
                                         i++) {
                                        ProjectTaskData currProjData = projDataList
                                                .get(i);
                                        String pid = tItem.getTaskId()
                                                .substring(
                                                        0,
                                                        tItem.getTaskId()
                                                                .lastIndexOf(
                                                                        "_"));
                                        ProjectData projData = currProjData.getProjectData();
                                        if (projData.formTraceId.equals(tItem.formTraceId)
                                                && projData.getProjectId().equals(pid)) {
                                            ArrayList<TaskItem> taskList = currProjData
                                                    .getTaskData();
                                            if (StorePulseUtils
                                                    .isEmptyList(taskList)) {
                                                taskList = new ArrayList<>();
                                                currProjData.setTaskData(taskList);
                                            }
                                            if (!newTask) {
                                                int index = taskList
                                                        .indexOf(tItem);
                                                if (index != -1) {
                                                    taskList.remove(index);
                                                    taskList.add(index, tItem);
                                                } else
                                                    taskList.add(tItem);
                                            } else
                                                taskList.add(tItem);

                                            break;
                                        }
                                    }
                                    AppPreferences
                                            .getInstance()
                                            .putObject(
                                                    "33",
                                                    projDataList);
                                    onSaveResult(tItem, "");
                                } else {
                                    hideProgress();
                                    finish();
                                }
                            } else {
                                onSaveResult(null, jsonResp.getString("response"));
                            }
                        } catch (JSONException jsonEx) {
                            onSaveResult(null, "");
                        }
                    }
                });
    }

    private void onSaveResult(final TaskItem tItem, final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                if (tItem != null)
                    finish();
                else if (!TextUtils.isEmpty(errorMsg))
                    StorePulseUtils.showToast(AddViolationTaskActivity.this,
                            errorMsg);
                else
                    StorePulseUtils.showToast(AddViolationTaskActivity.this,
                            getString(R.string.ART_ERROR));
            }
        });
    }

    private void loadProfileDepartments(final String execLevel) throws Exception {
        final FormService service = ApiClient.createService(this, FormService.class, ProfilesResponse.class,
                StorePulseUtils.getServerUrl(this));
        assignedProgress.setVisibility(View.VISIBLE);
        deptProgress.setVisibility(View.VISIBLE);
        service.getProfileDept(StorePulseUtils.getDomainId(this), StorePulseUtils.getLoginAuthToken(), execLevel, "ALL",
                StorePulseUtils.getLangCode(), new retrofit.Callback<ProfilesResponse>() {
                    @Override
                    public void success(final ProfilesResponse profilesResponse, final Response response) {
                        handleSuccess(profilesResponse, response);
                    }

                    public void handleSuccess(final ProfilesResponse profilesResponse, final Response response) {
                        assignedProgress.setVisibility(View.GONE);
                        deptProgress.setVisibility(View.GONE);
                        if (profilesResponse != null) {
                            final ArrayList<DepartmentProfile> profiles = profilesResponse.getProfiles();
                            if (profiles != null) {
                                AppPreferences.getInstance()
                                        .putObject("34", profiles);

                                if (taskEvent != null && taskEvent.getTask() != null) {
                                    String profId = taskEvent.getTask().getAssignedProfile();
                                    for (DepartmentProfile prof : profiles) {
                                        if (prof.getProfileId().equals(profId)) {
                                            selectedProfile = prof;
                                            break;
                                        }
                                    }
                                }

                            }

                        }
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                        assignedProgress.setVisibility(View.GONE);
                        deptProgress.setVisibility(View.GONE);
                        StorePulseUtils.showToast(AddViolationTaskActivity.this, getString(R.string.PROFILE_FETCH_ERR));
                    }
                });

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String desc = "";
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case 123:
                    setProfile((DepartmentProfile) bundle.getSerializable("PROFILE"), false);
                    break;

                case 124:
                    setDepartment((Department) bundle.getSerializable("DEPARTMENT"));
                    break;

                case 122:
                    setExecLevel(bundle.getString("EXEC_LEVEL"), false);
                    break;
                case 125:
                    desc = bundle.getString("description", "");
                    taskNameField.setChipContent(desc, desc.length());
                    break;
                case 126:
                    taskEvent.getTask().setTaskNotes(bundle.getString("INITIAL_NOTES"));
                    noteText.setText(StorePulseUtils.htmlToText(taskEvent.getTask().getTaskNotes()));
                    break;
                case 66:
                    handleFileResult(resultCode, data);
                    break;
            }
        }
    }

    private void setProfile(final DepartmentProfile profile, boolean skipDeptSearch) {
        if (profile == null)
            return;
        selectedProfile = profile;
        assignedProfileView.setText(selectedProfile.getProfileName());
        if (!skipDeptSearch) {
            selectedDepartment = null;
            departmentView.setText("");
            openDepartmentSearch();
        }
    }

    private void setDepartment(final Department department) {
        if (department == null)
            return;
        selectedDepartment = department;
        departmentView.setText(selectedDepartment.getDeptName());
    }

    private void setExecLevel(final String execLvl, boolean skipProfileLoad) {
        if (StorePulseUtils.isEmptyString(execLvl))
            return;
        execLevelView.setText(getExecLevelName(execLvl));
        taskEvent.getTask().setExecutionLevel(StorePulseUtils.parseIntOrDefault(execLvl));
        if (!skipProfileLoad) {
            selectedProfile = null;
            selectedDepartment = null;
            assignedProfileView.setText("");
            departmentView.setText("");
            try {
                loadProfileDepartments(execLvl);
            } catch (final Exception ex) {
                AppLogger.logError(logTag, ex);
            }
        }
    }

    private void handleFileResult(final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            ArrayList<String> imagePaths = (ArrayList<String>) data
                    .getSerializableExtra("outputList");
            if (imagePaths != null && imagePaths.size() > 0) {
                addAttachmentFiles(imagePaths);
            }
        }
    }

    public String buildAttachmentInfo() {
        String info = null;
        // Exclude newly added attachments from the serialized info
        if (!StorePulseUtils.isEmptyList(tempAttachList))
            attachmentModelList.removeAll(tempAttachList);
        if (!StorePulseUtils.isEmptyList(attachmentModelList))
            info = new Gson().toJson(attachmentModelList);
        // Assign back newly added attachments
        attachmentModelList.addAll(tempAttachList);
        updateAttachmentList(true);
        return info;
    }

    public void prepareAttachmentFiles() {
        // Retrieve newly added Files and add to the Attachment file list.
        attachmentFiles.clear();
        if (!StorePulseUtils.isEmptyList(tempAttachList)) {
            for (Attachment currAtt : tempAttachList) {
                if ("F".equals(currAtt.getType())
                        && !StorePulseUtils.isEmptyString(currAtt.getFile())) {
                    File toUpload = new File(currAtt.getFile());
                    attachmentFiles.put(currAtt.getName(), toUpload);
                }
            }
        }
    }

    public void addAttachmentFiles(ArrayList<String> uris) {
        for (String uri : uris) {
            Attachment att = new Attachment(uri);
            att.setType("F");
            attachmentModelList.add(att);
            tempAttachList.add(att);
        }
        updateAttachmentList(true);
    }

    private String getPlainDescription() {
        StringBuilder builder = new StringBuilder();
        final String description = taskNameField.getText().toString();
        final String chip = "\u0001";
        String[] allChips = description.split("\u0002");
        for (String s : allChips)
            if (s.contains(chip)) {
                final String displayName = s.substring(0, s.length() - 1);
                builder.append("{[").append(displayName).append("]}");

            } else
                builder.append(s);
        return builder.toString();
    }

    @Override
    public void onClick(final View view, final int resId) {
        if (resId == R.id.linkView)
            showUrlDialog();
        else {
            startActivityForResult(ImageSelectorActivity.createIntent(
                    AddViolationTaskActivity.this, 10, 1,
                    resId == R.id.cameraView, true, false,
                    resId == R.id.cameraView),
                    66);
        }
    }

}
