/*
 * Chooses an execution level for a SimpleProjectType and then opens the add-task screen. With
 * several AppExecutions it shows a dialog listing them and waits for a pick; with exactly one it
 * uses that one; with a null or empty list it opens the screen without setting a level. The chosen
 * value is stored on the type with setSelectedLevel. openAddTask then sends the type and url to
 * StoreWorkHolderActivity or AddTaskActivity, depending on storeWork.
 */
package com.valmeza.android.storepulse.project.storework;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmeza.android.components.activities.AddTaskActivity;
import com.valmeza.android.components.activities.StoreWorkHolderActivity;
import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.AppExecution;
import com.valmeza.android.storepulse.model.addtask.SimpleProjectType;
import com.valmeza.android.storepulse.project.adapter.ExecutionAdapter;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

public class ExecutionLevelSelector {
    /**
     * Used both to build the dialog and to start the next activity, so it must be able to do both.
     */
    private Context context;
    private String url;
    private boolean storeWork;

    public ExecutionLevelSelector(Context context, String url, boolean storeWork) {
        this.context = context;
        this.url = url;
        this.storeWork = storeWork;
    }

    public void selectExecution(final SimpleProjectType type) {
        // A null or empty execution list skips selection and goes straight to openAddTask.
        if (!StorePulseUtils.isEmptyList(type.getAppExecutions())) {

            if (type.getAppExecutions().size() > 1) {
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                // The title is a custom view so its colours can come from StyleHelper's header
                // colours. getDimension returns pixels, which is why the size is set with
                // COMPLEX_UNIT_PX.
                TextView tvDialogTitle = new CustomTextView(context);
                ViewUtils.setTextFromResource(tvDialogTitle, R.string.SEL_EXEC);
                tvDialogTitle.setBackgroundColor(StyleHelper.getInstance().getColor("HEADER_COLOR"));
                tvDialogTitle.setPadding(10, 10, 10, 10);
                tvDialogTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                tvDialogTitle.setTextColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
                tvDialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_micro));
                adb.setCustomTitle(tvDialogTitle);
                final ExecutionAdapter adapter = new ExecutionAdapter(type.getAppExecutions());

                ListView listView = new ListView(context);
                listView.setAdapter(adapter);
                adb.setView(listView);
                // The dialog is created before the click listener is set, so the listener can
                // reach it through the final variable and cancel it.
                final AlertDialog dialog = adb.create();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // i is the tapped row's position, which the adapter maps back to its
                        // AppExecution.
                        AppExecution selectedExecution = adapter.getExecution(i);
                        AppLogger.log("ExecutionLevelSelector", "");
                        type.setSelectedLevel(selectedExecution.getValue());
                        // The dialog is closed before the next activity starts, so it is not left
                        // behind when the user returns.
                        dialog.cancel();
                        openAddTask(type);
                    }
                });
                dialog.show();
            } else {
                // With exactly one execution no dialog is shown; its value is applied directly.
                type.setSelectedLevel(type.getAppExecutions().get(0).getValue());
                openAddTask(type);
            }
        } else {
            openAddTask(type);
        }
    }

    private void openAddTask(SimpleProjectType type) {
        // The TAG extra names the fragment to host, and the type is passed whole under
        // PROJTYPEDATA with its selected level already set.
        Intent intent = new Intent(context, storeWork ? StoreWorkHolderActivity.class : AddTaskActivity.class);
        intent.putExtra("TAG", "AddStoreWalkFragment");
        intent.putExtra("CREATETASK_URL", url);
        intent.putExtra("PROJTYPEDATA", type);
        context.startActivity(intent);
    }
}
