/*
 * Shows profiles as tickable rows and keeps the chosen ones in the levelFilters map of the
 * FeedFilter obtained with the key "leadership", keyed by profile id. The constructor keeps the
 * given list as items and copies it into filterSource, which every search reads; publishResults
 * replaces items with the matches and rebinds everything. onBindViewHolder derives each tick from
 * levelFilters, and a row click adds or removes that profile's id and rebinds the row. Rows
 * display the description, but the search matches against the profile id.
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
import com.valmeza.android.storepulse.project.response.ProfileResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class EntityGroupTypeAdapter extends RecyclerView.Adapter<EntityGroupTypeAdapter.EntityGroupTypeViewHolder> implements Filterable {

  private ArrayList<ProfileResponse.Profile> items;
  /**
   * Snapshot of the full list taken at construction; filtering never modifies it, so clearing the
   * search restores every profile.
   */
  private final ArrayList<ProfileResponse.Profile> filterSource;
  FeedFilter selectionStore;

  public EntityGroupTypeAdapter(ArrayList<ProfileResponse.Profile> items) {
    this.items = items;
    filterSource = new ArrayList<>(items);
    selectionStore = FeedFilter.getInstance("leadership");
  }

  @NonNull
  @Override
  public EntityGroupTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
      int viewType) {
    return new EntityGroupTypeViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_entity_group_type, parent, false));
  }

  @Override
  public void onBindViewHolder(
      @NonNull EntityGroupTypeViewHolder holder, int position) {

    ProfileResponse.Profile profile = items.get(position);
    holder.titleView.setText(profile.getDescription());

    // The tick is set on both branches because a recycled holder may still show the previous row's
    // tick.
    if (selectionStore.levelFilters.containsKey(profile.getProfileId())) {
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
        ArrayList<ProfileResponse.Profile> filteredOptions = new ArrayList<>(0);
        // With no query, filterSource itself becomes the shown list, so items and filterSource
        // then refer to one object.
        if (constraint == null || constraint.length() == 0) {
          results.count = filterSource.size();
          results.values = filterSource;
        } else {
          for (ProfileResponse.Profile option : filterSource) {
            // Matching is a case-insensitive substring test on the profile id, not on the
            // description shown in the row; a query of "ab" matches an id "XAB1" whatever its
            // description says.
            if (option.getProfileId().toLowerCase().contains(constraint.toString().toLowerCase())) {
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
        items = (ArrayList<ProfileResponse.Profile>) results.values;
        if (StorePulseUtils.isEmptyList(items)) {
          items = new ArrayList<>(0);
        }
        // The matched list may differ in size and order, so all rows are rebound.
        notifyDataSetChanged();
      }
    };

  }

  class EntityGroupTypeViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    ImageView tickView;
    ImageView imageView;

    public EntityGroupTypeViewHolder(View itemView) {
      super(itemView);
      this.titleView = (TextView) itemView.findViewById(R.id.tv_entity_group_type);
      tickView = (ImageView) itemView.findViewById(R.id.iv_tick);
      imageView = (ImageView) itemView.findViewById(R.id.iv_image);
      // Starts hidden; binding sets the real visibility.
      tickView.setVisibility(View.INVISIBLE);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int position = getAdapterPosition();
          // getAdapterPosition returns NO_POSITION while the holder is not bound to a valid
          // adapter position, and indexing items with it would fail, so the click is ignored.
          if (position == RecyclerView.NO_POSITION) {
            return;
          }
          ProfileResponse.Profile profile = items.get(position);
          if (selectionStore.levelFilters.containsKey(profile.getProfileId())) {
            selectionStore.levelFilters.remove(profile.getProfileId());
          } else {
            // Stores the profile id with its description; a second click on the row removes it
            // again.
            selectionStore.levelFilters.put(profile.getProfileId(), profile.getDescription());
          }
          // Rebinding just this row is enough because each profile's tick depends only on its own
          // id.
          notifyItemChanged(getAdapterPosition());
        }
      });
    }
  }
}
