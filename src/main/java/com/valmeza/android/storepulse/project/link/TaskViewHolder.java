/*
 * Binds one task row: the task name shown as HTML, plus a level line and a duration in days, both
 * taken from the task's permitDesc JSON map. The caller supplies the Gson instance, so one parser
 * can serve every row.
 */
package com.valmeza.android.storepulse.project.link;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.views.ChipTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.walk.TaskItem;

import java.util.HashMap;

public class TaskViewHolder extends RecyclerView.ViewHolder {
    ChipTextView taskName;
    public TextView excLevel;
    public TextView durationText;
    /**
     * This field has the same name as the public itemView field of RecyclerView.ViewHolder; the
     * constructor sets both to the same view.
     */
    public View itemView;

    public TaskViewHolder(View itemView) {
        super(itemView);
        this.taskName = (ChipTextView) itemView.findViewById(R.id.taskName);
        this.excLevel = (TextView) itemView.findViewById(R.id.excLevel);
        this.durationText = (TextView) itemView.findViewById(R.id.durationDateTv);
        this.itemView = itemView;
    }

    public void bind(Context context, TaskItem taskItem, Gson gson) {
        taskName.setHTML(taskItem.getTaskName());
        // Same permitDesc lookup as the project row, but the order here is ORG, PROFILE, DEPT. The
        // duration is shown only when the map is non-null.
        HashMap<String, String> map = gson.fromJson(taskItem.getPermitDesc(), new TypeToken<HashMap<String, String>>() {
        }.getType());
        if (map != null) {
            excLevel.setText(String.format("%s - %s " + context.getString(R.string.IN) + " %s", map.get("ORG-" + taskItem.getExecutionLevel()), map.get("PROFILE-" + taskItem.getAssignedProfile()), map.get("DEPT-" + taskItem.getRespDepartment())));
            // duration is read straight from the field and followed by the days string, so 5 shows
            // "5 " followed by that string.
            durationText.setText(String.format("%s %s", taskItem.duration, context.getString(R.string.DAYS)));
        } else {
            // Clearing both texts keeps a recycled row from showing an earlier task's level and
            // duration.
            excLevel.setText("");
            durationText.setText("");
        }
    }
}
