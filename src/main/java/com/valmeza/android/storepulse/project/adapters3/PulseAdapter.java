/*
 * Shows project types as tickable rows and records the chosen ones in the locationFilters map of
 * the FeedFilter obtained with the key "leadership", keyed by type id. Type names are run through
 * StorePulseUtils.htmlToText both for display and for search matching. The constructor copies the
 * list into filterSource, which every search reads; publishResults swaps items for the matches and
 * rebinds all rows. A click toggles the type id in locationFilters and rebinds that row, whose
 * tick onBindViewHolder reads back from the map.
 */
package com.valmeza.android.storepulse.project.adapters3;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.items.ProjectType;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class PulseAdapter extends RecyclerView.Adapter<PulseAdapter.PulseViewHolder> implements Filterable {

  private ArrayList<ProjectType> items;
  /**
   * Selection lives in this store's locationFilters map; the adapter keeps no selection state of
   * its own.
   */
  private final FeedFilter selectionStore;
  /**
   * Full list copied at construction; searches always read this, never the possibly narrowed
   * items.
   */
  private final ArrayList<ProjectType> filterSource;

  public PulseAdapter(ArrayList<ProjectType> items) {
    this.items = items;
    selectionStore = FeedFilter.getInstance("leadership");
    filterSource = new ArrayList<>(items);
  }

  @NonNull
  @Override
  public PulseViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
      int viewType) {
    return new PulseViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_entity_group_type, parent, false));
  }

  @Override
  public void onBindViewHolder(
      @NonNull PulseViewHolder holder, int position) {

    ProjectType projectType = items.get(position);
    // Names go through htmlToText before display, so the row shows the converted text rather than
    // the raw type name.
    holder.titleView.setText(StorePulseUtils.htmlToText(projectType.getTypeName()));

    // Both branches set visibility because recycled holders may carry a tick from another type.
    if (selectionStore.locationFilters.containsKey(projectType.getTypeId())) {
      holder.tickView.setVisibility(View.VISIBLE);
    } else {
      holder.tickView.setVisibility(View.INVISIBLE);
    }
  }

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
        ArrayList<ProjectType> filteredOptions = new ArrayList<>(0);
        if (constraint == null || constraint.length() == 0) {
          results.count = filterSource.size();
          // An empty or null query hands back filterSource itself, so items and filterSource then
          // share one list.
          results.values = filterSource;
        } else {
          for (ProjectType option : filterSource) {
            // Matches on the same converted text the row displays, case-insensitively; a query
            // "store" matches a name whose converted text is "Store Visit".
            if (StorePulseUtils.htmlToText(option.getTypeName()).toLowerCase().contains(constraint.toString().toLowerCase())) {
              filteredOptions.add(option);
            }
          }
          results.count = filteredOptions.size();
          results.values = filteredOptions;
        }

        return results;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        items = (ArrayList<ProjectType>) results.values;
        if (StorePulseUtils.isEmptyList(items)) {
          items = new ArrayList<>(0);
        }
        // Filter results can change the list's size and order, so every row is rebound.
        notifyDataSetChanged();
      }
    };

  }

  class PulseViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    ImageView tickView;
    ImageView imageView;

    public PulseViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.tv_entity_group_type);
      tickView = (ImageView) itemView.findViewById(R.id.iv_tick);
      imageView = (ImageView) itemView.findViewById(R.id.iv_image);
      tickView.setVisibility(View.INVISIBLE);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int position = getAdapterPosition();
          // Clicks arriving while the holder has no valid adapter position are ignored rather than
          // indexing items with NO_POSITION.
          if (position == RecyclerView.NO_POSITION) {
            return;
          }
          ProjectType profile = items.get(position);
          if (selectionStore.locationFilters.containsKey(profile.getTypeId())) {
            selectionStore.locationFilters.remove(profile.getTypeId());
          } else {
            // The stored value is the raw type name, not the htmlToText form shown in the row.
            selectionStore.locationFilters.put(profile.getTypeId(), profile.getTypeName());
          }
          // Only this row's tick changes, so only it is rebound.
          notifyItemChanged(getAdapterPosition());
        }
      });
    }
  }
}
