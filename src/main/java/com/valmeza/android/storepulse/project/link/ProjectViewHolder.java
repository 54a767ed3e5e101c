/*
 * Binds one project row of a list: the title, a level line built from a JSON map, a nested list of
 * the project's tasks, and an optional add button. The constructor looks up the child views once
 * and gives the nested list a vertical layout manager and a divider, so bind can run again each
 * time the holder is recycled. bind builds every label from the ProjectTaskData it receives and
 * replaces the nested adapter each time. The add button's click handler captures that project's
 * data and the cluster child id, builds a new task and opens AddViolationTaskActivity with it.
 */
package com.valmeza.android.storepulse.project.link;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.activities.AddViolationTaskActivity;
import com.valmeza.android.components.views.ChipTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.ui.adapter.TaskListAdapter;
import com.valmeza.android.storepulse.project.walk.ProjectData;
import com.valmeza.android.storepulse.project.walk.ProjectTaskData;
import com.valmeza.android.storepulse.project.walk.TaskItem;
import com.valmeza.android.storepulse.project.walk.TaskSelection;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectViewHolder extends RecyclerView.ViewHolder {
    private TextView levelText;
    private ChipTextView projectTitle;
    private RecyclerView taskList;
    private Context context;
    private ImageButton addTaskButton;


    /**
     * The context is kept because bind needs it to read strings, build the nested adapter and
     * start the activity.
     */
    public ProjectViewHolder(Context context, View itemView) {
        super(itemView);
        this.projectTitle = (ChipTextView) itemView.findViewById(R.id.projectTitle);
        this.levelText = (TextView) itemView.findViewById(R.id.projExcLevel);
        this.addTaskButton = (ImageButton) itemView.findViewById(R.id.ibAddTask);
        this.taskList = (RecyclerView) itemView.findViewById(R.id.taskList);
        this.taskList.setLayoutManager(new LinearLayoutManager(context));
        taskList.addItemDecoration(
                new ListDividerDecoration(context, R.drawable.bg_diver));
        this.context = context;
    }

    /**
     * One Gson instance per holder, reused by every bind to parse the permit description.
     */
    private Gson gson = new Gson();

    public void bind(ProjectTaskData projectTaskData, final String clusterChildId, boolean showAddButton, boolean editable) {
        final ProjectData projectData = projectTaskData.getProjectData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(projectData.getProjectTitle(), Html.FROM_HTML_MODE_LEGACY);
        } else {
            Html.fromHtml(projectData.getProjectTitle());
        }
        this.projectTitle.setHTML(projectData.getProjectTitle());
        // permitDesc is parsed as a JSON object of string keys to string values. The level line
        // looks up "PROFILE-", "DEPT-" and "ORG-" plus the project's assigned profile, department
        // and execution level, so profile 3 is read from key "PROFILE-3". A key that is missing
        // formats as "null". When Gson returns null, as it does for null input, the level text is
        // not changed.
        HashMap<String, String> map = gson.fromJson(projectData.getPermitDesc(), new TypeToken<HashMap<String, String>>() {
        }.getType());
        if (map != null)
            this.levelText.setText(String.format("%s - %s " + context.getString(R.string.IN) + " %s", map.get("PROFILE-" + projectData.getAssignedProfile()), map.get("DEPT-" + projectData.getDepartment()), map.get("ORG-" + projectData.getExecutionLevel())));
        ArrayList<TaskItem> taskDataList = projectTaskData.getTaskData();
        // A new adapter is built on every bind, so the nested list shows only the tasks of the
        // project now bound; editable is passed through to it.
        TaskListAdapter taskListAdapter = new TaskListAdapter(context, taskDataList, editable);
        this.taskList.setAdapter(taskListAdapter);

        if (showAddButton) {
            addTaskButton.setVisibility(View.VISIBLE);
            // The listener is set again on each bind, so a recycled holder's button acts on the
            // project bound most recently.
            addTaskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new task starts unselected with category "M". It copies the project's
                    // domain, execution level, model and form trace ids, and it takes the permit
                    // description as its attachment info.
                    TaskSelection taskSelection = new TaskSelection();
                    taskSelection.setSelected(false);
                    TaskItem taskItem = new TaskItem();
                    taskItem.setCreatedBy(StorePulseUtils.getUserId());
                    taskItem.setDomainId(projectData.getDomainId());
                    taskItem.setExecutionLevel(projectData.getExecutionLevel());
                    taskItem.setModelId(projectData.getModelId());
                    taskItem.setFormTraceId(projectData.getFormTraceId());
                    taskItem.setAttachmentInfo(projectData.getPermitDesc());
                    // clusterChildId arrives as a string and is turned into an int here.
                    taskItem.setClusterChildId(StorePulseUtils.parseIntOrDefault(clusterChildId));
                    taskItem.setCategory("M");
                    taskSelection.setTask(taskItem);
                    Intent intent = new Intent(context, AddViolationTaskActivity.class);
                    // The activity reads the selection under the "taskEvent" key and gets an empty
                    // "newTask" extra, so these key names must match what AddViolationTaskActivity
                    // reads.
                    intent.putExtra("taskEvent", taskSelection);
                    intent.putExtra("newTask", "");
                    context.startActivity(intent);
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
            addTaskButton.setVisibility(View.GONE);
        }
    }
}
