/*
 * Abstract adapter for choosing exactly one unit: rows show unit names, and the chosen unit's id
 * and name are kept as the only entry in the teamFilters map of the FeedFilter obtained with the
 * key "leadership". A click clears that map, stores the clicked unit and rebinds all rows so ticks
 * follow the map, then calls onSelectionChanged for the subclass to react. Searching narrows items
 * from the filterSource snapshot taken in the constructor, and publishResults swaps in the matches
 * and rebinds.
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
import com.valmeza.android.storepulse.project.response.UnitResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public abstract class SingleSelectAdapter extends RecyclerView.Adapter<SingleSelectAdapter.SingleSelectViewHolder> implements Filterable {

  private ArrayList<UnitResponse.Unit> items;
  /**
   * Full list copied at construction; every search reads this rather than the shown items.
   */
  private final ArrayList<UnitResponse.Unit> filterSource;
  FeedFilter selectionStore;

  public SingleSelectAdapter(ArrayList<UnitResponse.Unit> items) {
    this.items = items;
    filterSource = new ArrayList<>(items);
    selectionStore = FeedFilter.getInstance("leadership");
  }

  @NonNull
  @Override
  public SingleSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
      int viewType) {
    return new SingleSelectViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_entity_group_type, parent, false));
  }

  @Override
  public void onBindViewHolder(
      @NonNull SingleSelectViewHolder holder, int position) {

    UnitResponse.Unit profile = items.get(position);
    holder.titleView.setText(profile.getUnitName());

    // The tick is set on both branches so a recycled holder never keeps another unit's tick.
    if (selectionStore.teamFilters.containsKey(profile.getUnitId())) {
      holder.tickView.setVisibility(View.VISIBLE);
    } else {
      holder.tickView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        ArrayList<UnitResponse.Unit> filteredOptions = new ArrayList<>(0);
        if (constraint == null || constraint.length() == 0) {
          results.count = filterSource.size();
          // With no query the full snapshot itself becomes items, so the two fields then point at
          // one list.
          results.values = filterSource;
        } else {
          for (UnitResponse.Unit option : filterSource) {
            // Unlike the other searches, this one is case-sensitive: "Unit" matches "Unit 4" but
            // "unit" does not.
            if (option.getUnitName().contains(constraint)) {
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
        items = (ArrayList<UnitResponse.Unit>) results.values;
        if (StorePulseUtils.isEmptyList(items)) {
          items = new ArrayList<>(0);
        }
        // The matched list may differ in size and order, so all rows are rebound.
        notifyDataSetChanged();
      }

    };
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Called after every click, once teamFilters holds the single clicked unit and rows have been
   * told to rebind.
   */
  public abstract void onSelectionChanged();

  class SingleSelectViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    ImageView tickView;

    public SingleSelectViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.tv_entity_group_type);
      tickView = (ImageView) itemView.findViewById(R.id.iv_tick);
      tickView.setVisibility(View.INVISIBLE);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int position = getAdapterPosition();
          if (position == RecyclerView.NO_POSITION) {
            // Ignores clicks while the holder has no valid adapter position, so items is never
            // indexed with NO_POSITION.
            return;
          }
          UnitResponse.Unit profile = items.get(position);
          // Only one unit can be selected at a time
          selectionStore.teamFilters.clear();
          // Clicking the unit that is already ticked clears and re-adds it, so after any click the
          // map holds one entry and nothing is deselected.
          selectionStore.teamFilters.put(profile.getUnitId(), profile.getUnitName());
          // All rows are rebound here, so a previously ticked row loses its tick.
          notifyDataSetChanged();
          onSelectionChanged();
        }
      });
    }
  }
}
