/*
 * RecyclerView adapter that shows task items through TaskViewHolder and, when editable, opens
 * AddViolationTaskActivity for the tapped task. Binding hands the drawing to the holder and passes
 * one Gson instance that is reused for every row. A click wraps the task in a selected
 * TaskSelection and starts the activity for a result with request code 1111, so the hosting
 * Activity receives the outcome in onActivityResult.
 */
package com.valmeza.android.storepulse.project.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmeza.android.components.activities.AddViolationTaskActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.walk.TaskItem;
import com.valmeza.android.storepulse.project.walk.TaskSelection;
import com.valmeza.android.storepulse.project.link.TaskViewHolder;

import java.util.ArrayList;

public class TaskListAdapter extends RecyclerView.Adapter<TaskViewHolder> {

    ArrayList<TaskItem> tasks;
    Context            context;
    boolean            editable;

    com.google.gson.Gson gson = new com.google.gson.Gson();

    public TaskListAdapter(Context context, ArrayList<TaskItem> tasks, boolean editable){
        this.context = context;
        this.tasks = tasks;
        this.editable = editable;
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_task_list, parent, false));
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        final TaskItem task = tasks.get(pos);
        holder.bind(context, task, gson);
        if(holder.itemView != null) {
            // The listener is replaced on each bind and captures the task bound at that moment, so
            // a recycled row always opens its current task.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editable) {
                        TaskSelection event = new TaskSelection();
                        event.setSelected(true);
                        event.setTask(task);
                        Intent intent = new Intent(context, AddViolationTaskActivity.class);
                        intent.putExtra("taskEvent", event);
                        ((Activity) context).startActivityForResult(intent, 1111);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null task list counts as empty.
        return tasks != null ? tasks.size() : 0;
    }
}
