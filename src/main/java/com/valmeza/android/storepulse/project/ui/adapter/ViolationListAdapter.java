/*
 * RecyclerView adapter that renders rows of project task data with ProjectViewHolder, passing a
 * shared title and a details flag that are fixed at construction. All drawing happens in the
 * holder's bind; the adapter only supplies the item at the holder's position.
 */
package com.valmeza.android.storepulse.project.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.walk.ProjectTaskData;
import com.valmeza.android.storepulse.project.link.ProjectViewHolder;

import java.util.ArrayList;

public class ViolationListAdapter extends RecyclerView.Adapter<ProjectViewHolder> {

    private ArrayList<ProjectTaskData> items;
    private String title;
    private Context context;

    private boolean showDetails;

    private com.google.gson.Gson gson = new com.google.gson.Gson();

    public ViolationListAdapter(Context context, ArrayList<ProjectTaskData> items, String title, boolean showDetails){
        this.context = context;
        this.items = items;
        this.title = title;
        this.showDetails = showDetails;
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder receives the adapter's context along with the inflated item_violation_list
        // view.
        return new ProjectViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_violation_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        // The same title and showDetails values go to every row, and neither has a setter, so
        // changing them means creating a new adapter.
        holder.bind(items.get(pos), title, showDetails, true);
    }

    @Override
    public int getItemCount() {
        return  items.size();
    }
}
