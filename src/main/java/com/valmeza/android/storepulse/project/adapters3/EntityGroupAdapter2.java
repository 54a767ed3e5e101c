/*
 * Shows a list of priorities as rows that can be ticked, and supports search narrowing by
 * description. Each priority's code is toggled in the orgFilters map of the FeedFilter obtained
 * with the key "leadership". The constructor snapshots the given list into filterSource, the full
 * set every filter pass searches, while items is the list currently shown and is swapped out by
 * publishResults. Binding reads tick state from orgFilters and a click flips membership and
 * rebinds that one row, so the map rather than the adapter holds what is selected.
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
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.project.response.PriorityResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class EntityGroupAdapter2 extends RecyclerView.Adapter<EntityGroupAdapter2.EntityGroupViewHolder> implements Filterable {

  private ArrayList<PriorityResponse.Priority> items;
  FeedFilter selectionStore;
  /**
   * Copied once in the constructor, so each search starts from the full original list even after
   * items has been replaced by a narrower result.
   */
  private final ArrayList<PriorityResponse.Priority> filterSource;

  public EntityGroupAdapter2(ArrayList<PriorityResponse.Priority> items) {
    this.items = items;
    selectionStore = FeedFilter.getInstance("leadership");
    filterSource = new ArrayList<>(items);
  }

  @NonNull
  @Override
  public EntityGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
      int viewType) {
    return new EntityGroupViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_entity_group_type, parent, false));
  }

  @Override
  public void onBindViewHolder(
      @NonNull EntityGroupViewHolder holder, int position) {

    PriorityResponse.Priority priority = items.get(position);
    holder.titleView.setText(priority.getDescription());

    // Visibility is set in both branches because holders are recycled; a holder last used for a
    // selected priority would otherwise keep its tick.
    if (selectionStore.orgFilters.containsKey(priority.getCode())) {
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
        ArrayList<PriorityResponse.Priority> filteredOptions = new ArrayList<>(0);
        // A null or empty query hands back filterSource itself, so after the search is cleared
        // items and filterSource are the same list object.
        if (constraint == null || constraint.length() == 0) {
          results.count = filterSource.size();
          results.values = filterSource;
        } else {
          for (PriorityResponse.Priority option : filterSource) {
            // Case-insensitive substring test on the description; for example the query "HIG"
            // matches "High priority" because both sides are lowercased first.
            if (option.getDescription().toLowerCase().contains(constraint.toString().toLowerCase())) {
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
        items = (ArrayList<PriorityResponse.Priority>) results.values;
        if (StorePulseUtils.isEmptyList(items)) {
          items = new ArrayList<>(0);
        }
        // A filter pass can change both the length and the order of items, so the whole list is
        // rebound instead of notifying single rows.
        notifyDataSetChanged();
      }
    };

  }

  class EntityGroupViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    ImageView tickView;
    ImageView imageView;

    public EntityGroupViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.tv_entity_group_type);
      tickView = (ImageView) itemView.findViewById(R.id.iv_tick);
      imageView = (ImageView) itemView.findViewById(R.id.iv_image);
      // Hidden until onBindViewHolder sets the real state for the bound priority.
      tickView.setVisibility(View.INVISIBLE);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The position is read at click time, so it indexes items as currently filtered, not
          // filterSource.
          PriorityResponse.Priority priority =  items.get(getAdapterPosition());
          if (selectionStore.orgFilters.containsKey(priority.getCode())) {
            selectionStore.orgFilters.remove(priority.getCode());
          } else {
            // Key is the priority code and value its description; clicking the same row again
            // removes the key, so each click toggles.
            selectionStore.orgFilters.put(priority.getCode(), priority.getDescription());
          }
          // Only this row needs rebinding, since selecting one priority does not change any other
          // row's tick.
          notifyItemChanged(getAdapterPosition());
        }
      });
    }
  }
}
