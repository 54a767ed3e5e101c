/*
 * Shows at most five LeadShipProject entries as grid items, each with a title and a priority icon,
 * and opens a project's summary through PulseFeedNavigator when its item is tapped. getItemCount
 * caps the count, so binding and clicks reach only the first five list positions. bindProject and
 * the click handler both look the project up by the holder's current adapter position rather than
 * by the position passed in.
 */
package com.valmeza.android.storepulse.project.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.LeadShipProject;
import com.valmeza.android.storepulse.project.feed.calendar.PulseFeedNavigator;
import com.valmeza.android.storepulse.project.pulse.feed.FeedIconLoader;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.List;

public class ProjectGridAdapter extends RecyclerView.Adapter {

    /**
     * Used both to inflate items and to build the navigator on each click.
     */
    private Context context;
    private List<LeadShipProject> projects;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProject((ProjectViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProjectViewHolder(parent, viewType);
    }


    public ProjectGridAdapter(Context context, List<LeadShipProject> projects) {
        this.context = context;
        this.projects = projects;
    }

    public ProjectViewHolder createProjectViewHolder(ViewGroup parent, int viewType) {
        return new ProjectViewHolder(LayoutInflater.from(context).inflate(R.layout.item_grid_list_item, parent, false));
    }

    public void bindProject(ProjectViewHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();
        final LeadShipProject project = projects.get(adapterPosition);
        holder.titleView.setText(project.getProjectTitle());
        // The priority string goes through parseIntOrDefault, so a missing or non-numeric value
        // still yields an int for the icon loader.
        FeedIconLoader.getInstance().loadIcon(holder.priorityIcon, StorePulseUtils.parseIntOrDefault(project.getPriority()));
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if(projects != null) {
            // Caps the grid at five items: eight projects give 5, three give 3, and a null list
            // gives 0.
            size = projects.size() <= 5 ? projects.size() : 5;
        }
        return size;
    }

    class ProjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView priorityIcon;
        final CustomTextView titleView;

        public ProjectViewHolder(View itemView) {
            super(itemView);
            priorityIcon = (ImageView) itemView.findViewById(R.id.ivPriority);
            titleView = (CustomTextView) itemView.findViewById(R.id.textFeedTitle);
            // The holder is its own listener and is attached once, when the view is inflated, so
            // recycling a holder does not stack listeners.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            new PulseFeedNavigator(context).openSummary(projects.get(getAdapterPosition()));
        }
    }
}
