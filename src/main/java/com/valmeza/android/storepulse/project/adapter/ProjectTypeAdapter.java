/*
 * Abstract RecyclerView adapter that shows SimpleProjectType cards with a title, a description and
 * an image loaded from the server. Taps are reported to the subclass's onProjectTypeSelected. It
 * keeps two lists: items is what is displayed and clicked, and filterableItems is a copy of the
 * constructor list that every filter pass searches. The framework's onCreateViewHolder and
 * onBindViewHolder delegate to the typed createProjectTypeViewHolder and bindViewHolder.
 * Publishing a filter result replaces items and redraws.
 */
package com.valmeza.android.storepulse.project.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SimpleProjectType;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ProjectTypeAdapter
        extends RecyclerView.Adapter
        implements Filterable {
    /**
     * The displayed list. It starts as the caller's list and is replaced by filter results, so
     * positions refer to it.
     */
    private List<SimpleProjectType> items;
    /**
     * Unfiltered copy that is never reassigned and is searched by each filter call.
     */
    private List<SimpleProjectType> filterableItems;

    class ProjectTypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descView;
        ImageView imageView;

        public ProjectTypeViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.descView = itemView.findViewById(R.id.tv_desc);
            this.imageView = itemView.findViewById(R.id.iv_projectType);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter position can be NO_POSITION while the item is being removed or
                    // the data has just changed, and the tap is dropped then.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Reads from items, so after filtering a tap reports the item at that position
                    // in the filtered list.
                    onProjectTypeSelected(
                            items.get(position)
                    );
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ProjectTypeViewHolder instances.
        bindViewHolder((ProjectTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProjectTypeViewHolder(parent, viewType);
    }

    public ProjectTypeAdapter(List<SimpleProjectType> items) {
        this.items = items;
        this.filterableItems = new ArrayList<>(items);
    }

    public ProjectTypeViewHolder createProjectTypeViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.project_type_item, parent, false);
        return new ProjectTypeViewHolder(v);
    }

    public void bindViewHolder(ProjectTypeViewHolder holder, int position) {
        SimpleProjectType item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.descView.setText(item.getDescription());
        // The holder's title view supplies the Context for the image request.
        loadImage(holder.titleView.getContext(), item.getProjectType(), holder.imageView);
    }

    private void loadImage(Context context, String projectType, ImageView iv) {
        // The full address is the configured server URL with the path built for the project type
        // appended.
        String projectImageUrl = StorePulseUtils.buildProjectTypeImageUrl(context, projectType);
        Glide.with(context)
                .load(StorePulseUtils.getServerUrl(context)+projectImageUrl)
                .into(iv);
    }

    public abstract void onProjectTypeSelected(SimpleProjectType type);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<SimpleProjectType> projectTypes = new ArrayList<>();
                // A null or empty constraint returns the whole copy.
                if (constraint == null || constraint.length() == 0) {
                    results.count = filterableItems.size();
                    results.values = filterableItems;
                } else {
                    for (SimpleProjectType projectType : filterableItems) {
                        // Case-sensitive substring match on the title: "Re" keeps "Reset" but not
                        // "reset".
                        if (projectType.getTitle().contains(constraint)) {
                            projectTypes.add(projectType);
                        }
                    }
                    results.count = projectTypes.size();
                    results.values = projectTypes;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the displayed list and triggers a full rebind.
                items = (ArrayList<SimpleProjectType>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
