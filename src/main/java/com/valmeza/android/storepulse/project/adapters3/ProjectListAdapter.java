/*
 * Abstract adapter that lists projects by title and leaves click handling to subclasses through
 * onItemClicked. Each row's colors come from the Legend found in projectsById under the project's
 * legend id, falling back to a white background and the text_color resource. Each bind also loads
 * a project-type image with Glide from the server base URL plus a path built for the project's
 * type. Subclasses supply only onItemClicked, which a row click calls with that row's project.
 */
package com.valmeza.android.storepulse.project.adapters3;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.LeadShipProject;
import com.valmeza.android.storepulse.project.response.Legend;
import com.valmeza.android.storepulse.project.response.LegendProperty;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ProjectListAdapter extends RecyclerView.Adapter<ProjectListAdapter.ProjectListViewHolder> {

  private final Context context;
  private static final String logTag = "j";

  /**
   * The adapter's own list; the constructor copies the caller's entries in, so later changes to
   * that list do not show here.
   */
  private ArrayList<LeadShipProject> items = new ArrayList<>(0);
  /**
   * Maps a legend id to its Legend; onBindViewHolder looks each project's colors up here.
   */
  private final HashMap<String, Legend> projectsById;

  public ProjectListAdapter(Context context, ArrayList<LeadShipProject> items, HashMap<String, Legend> projectsById) {
    this.items.addAll(items);
    this.context = context;
    this.projectsById = projectsById;
  }

  @NonNull
  @Override
  public ProjectListViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
      int viewType) {
    return new ProjectListViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.lsc_project_item_layout, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull ProjectListViewHolder holder, int position) {
    LeadShipProject project = items.get(position);
    holder.titleView.setText(project.getProjectTitle());
    if (!StorePulseUtils.isEmptyMap(projectsById)) {
      // Defaults are set before the lookup, so a project with no matching legend, no property, or
      // an unparseable color shows white background and text_color.
      holder.contentView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
      holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.text_color));

      Legend projectLegend = projectsById.get(project.getLegendId());
      // get returns null when no legend is stored under the id; both that and a legend without a
      // property skip the color overrides.
      if (projectLegend != null && projectLegend.getLegendProperty() != null) {
        LegendProperty legendProperty = projectLegend.getLegendProperty();
        // Each color is parsed in its own try so a bad background string still lets the title
        // color apply; a failure is logged and the default stays.
        try {
          holder.contentView.setBackgroundColor(Color.parseColor(legendProperty.getBackgroundColor()));
        } catch (Exception e) {
          AppLogger.logException(logTag, e);
        }
        try {
          holder.titleView.setTextColor(Color.parseColor(legendProperty.getTextColor()));
        } catch (Exception e) {
          AppLogger.logException(logTag, e);
        }
      }
    }

    // The image URL is the server base URL followed by a path built from the project type; Glide
    // loads it asynchronously into the row's image view on each bind.
    Glide.with(context).load(StorePulseUtils.getServerUrl(context) + StorePulseUtils.buildProjectTypeImageUrl(context, project.getProjectType()))
            .into(holder.imageView);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  class ProjectListViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    ImageView imageView;
    View contentView;

    public ProjectListViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.tv_title);
      contentView = itemView.findViewById(R.id.main_content);
      imageView = (ImageView) itemView.findViewById(R.id.iv_image);
      imageView.setVisibility(View.VISIBLE);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The position is taken at click time, so it indexes the adapter's current list.
          LeadShipProject project = items.get(getAdapterPosition());
          onItemClicked(project);
        }
      });
    }
  }

  /**
   * Called on each row click with that row's project; what follows is up to the subclass.
   */
  public abstract void onItemClicked(LeadShipProject project);


}
