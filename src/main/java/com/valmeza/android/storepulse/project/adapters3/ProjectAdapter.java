/*
 * Shows legends as rows with the legend type description as title and legend text as subtitle,
 * colored from a legend property. The view holder records the layout's original subtitle-area
 * background and subtitle text colors when it is created. Each bind first restores those, then
 * overrides each from a property whose color string parses. A parse failure is logged and leaves
 * the default for that one attribute, so a bad background does not block the text color.
 */
package com.valmeza.android.storepulse.project.adapters3;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.response.LegendProperty;
import com.valmeza.android.storepulse.project.response.Legend;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.List;

public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder> {

  private static final String logTag = "g";

  /**
   * Held by reference, not copied; changes to the caller's list appear only after a notify call on
   * this adapter.
   */
  final List<Legend> projects;

  public ProjectAdapter(List<Legend> projects) {
    this.projects = projects;
  }

  @NonNull
  @Override
  public ProjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
      int viewType) {
    return new ProjectViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.lsc_project_item_layout, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull ProjectViewHolder holder, int position) {
    Legend projectLegend = projects.get(position);
    holder.titleView.setText(projectLegend.getLegendTypeDesc());
    holder.subtitleView.setText(projectLegend.getLegendText());

    // Colors start from the layout's defaults, so with no legend properties the row shows those.
    holder.contentView.setBackgroundDrawable(holder.defaultBackground);
    holder.subtitleView.setTextColor(holder.defaultTextColors);
    if (!StorePulseUtils.isEmptyList(projectLegend.getLegendProps())) {
      // Use the property at the row's position, falling back to the first one
      LegendProperty legendProperty;
      // The row index picks the property: row 2 of a legend with three properties uses index 2,
      // while row 5 with three properties falls back to index 0.
      if (position >= 0 && position <= projectLegend.getLegendProps().size() - 1) {
        legendProperty = projectLegend.getLegendProps().get(position);
      } else {
        legendProperty = projectLegend.getLegendProps().get(0);
      }

      // Background and text colors are parsed in separate try blocks so a bad value in one still
      // lets the other apply; on failure the default restored above stays.
      try {
        holder.contentView.setBackgroundDrawable(
            new ColorDrawable(Color.parseColor(legendProperty.getBackgroundColor())));
      } catch (Exception e) {
        AppLogger.logException(logTag, e);
      }

      try {
        holder.subtitleView.setTextColor(Color.parseColor(legendProperty.getTextColor()));
      } catch (Exception e) {
        AppLogger.logException(logTag, e);
      }
    }
  }

  @Override
  public int getItemCount() {
    return projects.size();
  }

  class ProjectViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView subtitleView;
    View contentView;
    Drawable defaultBackground;
    ColorStateList defaultTextColors;

    public ProjectViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.tv_title);
      subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
      contentView = itemView.findViewById(R.id.subtitle_content);
      // Captured once, before any bind changes the views, so each bind restores the layout's own
      // values rather than colors left by a previous row.
      defaultBackground = contentView.getBackground();
      defaultTextColors = subtitleView.getTextColors();
      // The subtitle is forced visible in this holder, since every row shows legend text there.
      subtitleView.setVisibility(View.VISIBLE);
    }
  }
}
