/*
 * Shows execution levels by name in an AdapterView from its own copy of the given list, reusing
 * row views through a tagged holder.
 */
package com.valmeza.android.storepulse.project.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.AppExecution;

import java.util.ArrayList;

public class ExecutionAdapter extends BaseAdapter {

    /**
     * Starts empty and copies the caller's entries, so later changes to the caller's list do not
     * show here.
     */
    private ArrayList<AppExecution> executions = new ArrayList<>(0);

    public ExecutionAdapter(ArrayList<AppExecution> executions) {
        this.executions.addAll(executions);
    }

    @Override
    public int getCount() {
        return executions.size();
    }

    public AppExecution getExecution(int position) {
        return executions.get(position);
    }


    @Override
    public Object getItem(int position) {
        return getExecution(position);
    }

    @Override
    public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ExecutionViewHolder holder;
        // A new row inflates once and stores its holder in the tag; recycled rows reuse it.
        if(view == null) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.execution_item_layout, viewGroup, false);
            holder = new ExecutionViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ExecutionViewHolder) view.getTag();
        }
        AppExecution execution = getExecution(position);
        holder.levelText.setText(execution.getName());
        return view;
    }

    class ExecutionViewHolder {

        TextView levelText;

        public ExecutionViewHolder(View view) {
            this.levelText = (TextView) view.findViewById(R.id.tvExecLvl);
        }

    }

}
