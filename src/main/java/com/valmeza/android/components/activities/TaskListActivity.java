/*
 * Lists the tasks of one form instance. onResume chooses the source each time the screen returns
 * to the front. A list cached under preference key "33" is shown with ViolationListAdapter and the
 * utility button hidden. Otherwise the list is fetched from the server using the intent's
 * clusterChildId and formTraceId, and shown with TaskListAdapter. The utility button is offered
 * only when FormManager's model allows manual tasks, and it opens AddViolationTaskActivity for
 * request 1111. A result carrying "delTaskId" reloads the cache or fetches again.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.dataservices.FormService;
import com.valmeza.android.components.views.ItemSpacingDecoration;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.project.formlaunch.FormManager;
import com.valmeza.android.storepulse.project.ui.adapter.TaskListAdapter;
import com.valmeza.android.storepulse.project.ui.adapter.ViolationListAdapter;
import com.valmeza.android.storepulse.project.walk.ProjectTaskData;
import com.valmeza.android.storepulse.project.walk.TaskItem;
import com.valmeza.android.storepulse.project.walk.TaskListResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TaskListActivity extends BaseActivity implements View.OnClickListener
{
    private RecyclerView recyclerView;
    private String       formTraceId;
    private String       clusterChildId;

    /**
     * Holds whatever the last loadCachedTasks call read, including null.
     */
    private ArrayList<ProjectTaskData> cachedTasks;
    private ViolationListAdapter       adapter;
    /**
     * The divider goes with the server list, and spacingDecoration goes with the cached list.
     */
    private ListDividerDecoration divider;
    private FormManager     formManager;
    private TextView        emptyView;
    private ItemSpacingDecoration spacingDecoration;
    private ImageButton           utilityButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_task_list, StorePulseUtils.isTablet(this));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        setTitleText(getString(R.string.TASKS));

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // Both stay null when the intent has no extras, and are then sent as-is in the server
            // request.
            formTraceId = bundle.getString("formTraceId");
            clusterChildId = bundle.getString("clusterChildId");
        }
        divider = new ListDividerDecoration(this, R.drawable.bg_diver);

        spacingDecoration = new ItemSpacingDecoration(StorePulseUtils.dpToPx(2));

        formManager = FormManager.getInstance();
        emptyView = (TextView) findViewById(R.id.tv_no_data);
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every return to the front, so without a cached list each resume sends a new
        // server request.
        ArrayList<ProjectTaskData> tasks = loadCachedTasks();
        if (tasks != null)
        {
            showTasks(tasks);
            utilityButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            // The button is made visible here, but its click listener is attached only in
            // initViews.
            if (formManager != null && formManager.getFormModel() != null && formManager.getFormModel().isManualTaskAllowed())
            {
                utilityButton.setVisibility(View.VISIBLE);
            }
            fetchTasksFromServer();
        }
    }

    private void showTasks(ArrayList<ProjectTaskData> tasks)
    {
        boolean manualFormLaunch = formManager != null && formManager.getFormModel() != null && formManager.getFormModel().isManualTaskAllowed();
        adapter = new ViolationListAdapter(this, tasks, clusterChildId, manualFormLaunch);
        // Removing before adding keeps one copy, since RecyclerView would otherwise stack repeated
        // decorations and apply their offsets twice.
        recyclerView.removeItemDecoration(spacingDecoration);
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setAdapter(adapter);
    }

    private void initViews()
    {
        ImageButton backButton = (ImageButton) findViewById(R.id.ib_back_navigation);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        utilityButton = (ImageButton) findViewById(R.id.ibUtilityBtn2);
        if (formManager != null && formManager.getFormModel() != null && formManager.getFormModel().isManualTaskAllowed())
        {
            utilityButton.setVisibility(View.VISIBLE);
            utilityButton.setOnClickListener(this);
        }

        if (StorePulseUtils.isTablet(this))
        {
            backButton.setImageResource(R.drawable.ic_action_delete);
        }
        recyclerView = (RecyclerView) findViewById(R.id.violationList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    private ArrayList<ProjectTaskData> loadCachedTasks()
    {
        // The TypeToken carries the generic list type for deserialization; a null result is
        // treated as "no cache".
        cachedTasks = (ArrayList<ProjectTaskData>) AppPreferences.getInstance().getObject("33", new TypeToken<ArrayList<ProjectTaskData>>() {}.getType());
        return cachedTasks;
    }

    private void saveCachedTasks(ArrayList<ProjectTaskData> tasks)
    {
        AppPreferences.getInstance().putObject("33", tasks);
    }

    private void fetchTasksFromServer()
    {
        FormService taskService = ApiClient.createService(this, FormService.class, TaskListResponse.class, StorePulseUtils.getServerUrl(this));
        showProgress("");
        // The callback is untyped, so success casts the body to TaskListResponse, the response
        // class given to createService.
        taskService.getManualTask(StorePulseUtils.getDomainId(this), clusterChildId, formTraceId, StorePulseUtils.getLangCode(), StorePulseUtils.getAuthToken(this), new Callback()
        {
            @Override
            public void success(Object o, Response response)
            {
                handleTaskList((TaskListResponse) o, response);
            }

            @Override
            public void failure(RetrofitError error)
            {
                // A failed request shows the empty view in place of the list.
                hideProgress();
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            public void handleTaskList(TaskListResponse taskList, Response response)
            {
                hideProgress();

                // A null body or a null task list is treated the same as a failure.
                if (taskList == null || taskList.getTasks() == null)
                {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                ArrayList<TaskItem> tasks = taskList.getTasks();
                if (tasks != null)
                {
                    recyclerView.setAdapter(new TaskListAdapter(TaskListActivity.this, tasks, true));
                    recyclerView.removeItemDecoration(divider);
                    recyclerView.addItemDecoration(divider);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ib_back_navigation:
                onBackPressed();
                break;

            case R.id.ibUtilityBtn2:
                // The current form model is passed in the intent, so the add screen works on the
                // same model.
                if (formManager != null && formManager.getFormModel() != null)
                {
                    Intent intent = new Intent(this, AddViolationTaskActivity.class);
                    intent.putExtra("newTask", "");
                    intent.putExtra("fromResponder", true);
                    intent.putExtra("formModel", formManager.getFormModel());
                    intent.putExtra("clusterChildId", clusterChildId);
                    startActivityForResult(intent, 1111);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request 1111 that carries "delTaskId" refreshes the list; any
        // other result is ignored.
        if (requestCode == 1111 && resultCode == RESULT_OK)
        {
            if (data != null)
            {
                if (data.hasExtra("delTaskId"))
                {
                    ArrayList<ProjectTaskData> tasks = loadCachedTasks();
                    if (tasks != null)
                    {
                        saveCachedTasks(tasks);
                        showTasks(tasks);
                    }
                    else
                    {
                        fetchTasksFromServer();
                    }
                }
            }
        }
    }

    @Override
    @Nullable
    public void onBackPressed()
    {
        // Back only finishes, so no result is returned to the caller.
        finish();
    }
}
