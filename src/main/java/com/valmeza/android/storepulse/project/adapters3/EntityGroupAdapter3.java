/*
 * Shows group entries in a RecyclerView and ticks each row whose group level is a key in the
 * FeedFilter's calFilterOrgLevel map. Users can filter rows by name and toggle selection by
 * tapping. The adapter keeps two lists: items holds the rows now shown, and allItems is a copy of
 * the full input that filtering always reads from. Taps write into calFilterOrgLevel rather than
 * adapter state, so ticks are recomputed from that map on every bind and survive filtering. After
 * each tap the whole list is redrawn and the optional listener is told.
 */
package com.valmeza.android.storepulse.project.adapters3;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.project.response.GroupResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class EntityGroupAdapter3 extends RecyclerView.Adapter<EntityGroupAdapter3.GroupViewHolder>
    implements Filterable {
  /**
   * Optional; stays null with the one-argument constructor, and the tap handler then skips the
   * notification.
   */
  SelectionListener listener;
  private ArrayList<GroupResponse.Group> items;
  /**
   * Never reassigned after construction, so a later filter with an empty constraint brings back
   * every original row.
   */
  private final ArrayList<GroupResponse.Group> allItems;
  private FeedFilter selectionModel;
  private boolean singleSelect;

  /**
   * Uses the FeedFilter for key "leadership", leaves single-select off and sets no listener.
   */
  public EntityGroupAdapter3(ArrayList<GroupResponse.Group> items) {
    this.items = items;
    allItems = new ArrayList<>(items);
    selectionModel = FeedFilter.getInstance("leadership");
  }

  public EntityGroupAdapter3(ArrayList<GroupResponse.Group> items, boolean singleSelect,
                             SelectionListener listener) {
    this.items = items;
    allItems = new ArrayList<>(items);
    selectionModel = FeedFilter.getInstance("calendar");
    this.singleSelect = singleSelect;
    this.listener = listener;
  }

  @Override
  public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    View view = layoutInflater.inflate(R.layout.list_item_entity_group_type, parent, false);
    return new GroupViewHolder(view);
  }

  @Override
  public void onBindViewHolder(GroupViewHolder holder, int position) {
    GroupResponse.Group typeInfo = items.get(position);
    holder.label.setText(typeInfo.getGroupName());
    String level = typeInfo.getGroupLevel();
    // A null level is looked up as a null key; other levels are trimmed so they match the trimmed
    // keys that taps store.
    if (selectionModel.calFilterOrgLevel.containsKey(level == null ? null : level.trim())) {
      holder.tick.setVisibility(View.VISIBLE);
    } else {
      holder.tick.setVisibility(View.INVISIBLE);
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
        ArrayList<GroupResponse.Group> orgFields = new ArrayList<>(0);

        // An empty or null constraint publishes allItems itself, so items then refers to that same
        // list.
        if (constraint == null || constraint.length() == 0) {
          results.count = allItems.size();
          results.values = allItems;
        } else {
          for (GroupResponse.Group groupInfo : allItems) {
            String name = groupInfo.getGroupName();
            // Case-insensitive substring match on the group name: constraint "nor" keeps "North
            // Region" and drops "South".
            if (name.toLowerCase()
                .contains(constraint.toString()
                    .toLowerCase())) {
              orgFields.add(groupInfo);

            }
          }
          results.count = orgFields.size();
          results.values = orgFields;
        }

        return results;
      }

      @Override
      protected void publishResults(CharSequence constraint,
                                    FilterResults results) {
        items = (ArrayList<GroupResponse.Group>) results.values;

        // An empty result is replaced by a fresh empty list, so getItemCount returns zero.
        if (StorePulseUtils.isEmptyList(items)) {
          items = new ArrayList<>(0);
        }

        notifyDataSetChanged();
      }
    };
  }

  public interface SelectionListener {
    void onSelectionChanged();
  }

  class GroupViewHolder extends RecyclerView.ViewHolder {
    TextView label;
    ImageView tick;
    ImageView image;

    public GroupViewHolder(View itemView) {
      super(itemView);
      label = (TextView) itemView.findViewById(R.id.tv_entity_group_type);
      tick = (ImageView) itemView.findViewById(R.id.iv_tick);
      image = (ImageView) itemView.findViewById(R.id.iv_image);
      tick.setVisibility(View.INVISIBLE);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // NO_POSITION means the row is not bound to an adapter position, so the tap is ignored.
          int position = getAdapterPosition();
          if (position == RecyclerView.NO_POSITION) {
            return;
          }

          AppPreferences.getInstance().remove("48");

          // The position indexes the currently filtered items list, not allItems.
          GroupResponse.Group info = items.get(position);

          // With single-select on and more than two rows shown, the map is cleared first, so the
          // tapped group always ends up selected even if it was already ticked. With two or fewer
          // rows, taps toggle each group independently.
          if (singleSelect && items.size() > 2) {
            selectionModel.calFilterOrgLevel.clear();
          }

          if (selectionModel.calFilterOrgLevel.containsKey(info.getGroupLevel().trim())) {

            selectionModel.calFilterOrgLevel.remove(info.getGroupLevel().trim());
          } else {
            selectionModel.calFilterOrgLevel.put(info.getGroupLevel().trim(),
                info.getGroupName().trim());
          }

          // Redraws every row, because a clear can untick rows other than the tapped one.
          EntityGroupAdapter3.this.notifyDataSetChanged();

          if (listener != null) {
            listener.onSelectionChanged();
          }
        }
      });
    }
  }
}
