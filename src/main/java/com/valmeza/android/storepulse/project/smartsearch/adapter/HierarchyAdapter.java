/*
 * Shows a store hierarchy as an expandable list with a check box on each store. Tapping a row's
 * expand icon inserts a copy of that store right after it, holding its children from the next org
 * level. That copy is drawn as a nested RecyclerView backed by another instance of this adapter
 * one level deeper. All nested adapters share one selected set and one change listener, so a tick
 * at any level updates the same selection and the repository's active flag, and expanding or
 * collapsing changes the items list in place.
 */
package com.valmeza.android.storepulse.project.smartsearch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.StoreDetail;
import com.valmeza.android.storepulse.project.search2.StoreRepository;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HierarchyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    private ArrayList<StoreDetail> items;
    /**
     * Nesting level; addAnchors draws this many indent views in front of each row.
     */
    private int depth = 0;
    private final ChangeListener listener;
    /**
     * Shared with every nested adapter; a row's box is ticked when this set contains its
     * StoreDetail.
     */
    private final HashSet<StoreDetail> selected;
    private final int maxOrgLevel;

    public HierarchyAdapter(Context c, ArrayList<StoreDetail> list, int level, HashSet<StoreDetail> selected,
            ChangeListener changeListener) {

        this.context = c;
        this.items = list;
        this.depth = level;
        listener = changeListener;
        this.selected = selected;
        // Read once per adapter and passed to hasDifferentOrgLevel, which decides whether a row
        // can expand.
        maxOrgLevel = StorePulseUtils.parseIntOrDefault(StorePulseUtils.getMaxOrgLevel());
    }

    // 1111: nested list of an expanded item, 2222: single hierarchy row
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1111) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recyclerview_layout, parent, false);
            return new NestedListViewHolder(view);
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hierarchy_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final StoreDetail item = items.get(position);
        switch (getItemViewType(position)) {
            case 1111:
                final NestedListViewHolder nestedListViewHolder = (NestedListViewHolder) holder;
                // Each bind builds a new child adapter over the copy's children at depth + 1,
                // reusing the same selected set and listener.
                nestedListViewHolder.nestedList.setAdapter(new HierarchyAdapter(context, item.getChildren(), depth + 1, selected, listener));
                break;
            case 2222:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                addAnchors(context, itemViewHolder.anchorContainer, depth);

                itemViewHolder.titleView.setText(item.getUnitName());
                // The tick follows the shared set, not the item's own selected flag.
                itemViewHolder.tickBox.setChecked(selected.contains(item));
                if (item.hasDifferentOrgLevel(maxOrgLevel)) {
                    itemViewHolder.expandIcon.setVisibility(View.VISIBLE);
                    itemViewHolder.expandIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                    if (item.isExpanded()) {
                        itemViewHolder.expandIcon.setImageResource(R.drawable.ic_remove_attach);
                    } else {
                        itemViewHolder.expandIcon.setImageResource(R.drawable.ic_add_attach);
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so the titles line up
                    // with those of expandable rows.
                    itemViewHolder.expandIcon.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A row is drawn as a nested list only when it is multi-type, as the copies made on expand
        // are, and hasDifferentOrgLevel also holds; every other row is an ordinary row.
        return items.get(position).hasDifferentOrgLevel(maxOrgLevel) && items.get(position).isMultiType() ? 1111 : 2222;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final ViewGroup anchorContainer;
        final AppCompatCheckBox tickBox;
        final ImageView expandIcon;

        ItemViewHolder(View itemView) {
            super(itemView);
            anchorContainer = itemView.findViewById(R.id.anchorViewHolder);
            expandIcon = itemView.findViewById(R.id.ivExpand);
            titleView = itemView.findViewById(R.id.store_distribution_title_tv);
            tickBox = itemView.findViewById(R.id.ivTick);
            tickBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's current index, which shifts as nested
                    // rows are inserted and removed.
                    int position = getAdapterPosition();
                    final StoreDetail item = items.get(position);
                    // The new state is the opposite of what the repository holds, and it is
                    // written back to the repository below.
                    boolean active = !StoreRepository.isStoreActive(item.getUnitId());
                    item.setSelected(active);
                    // Membership in the shared set is toggled on its own, apart from the
                    // repository state.
                    if (selected.contains(item)) {
                        selected.remove(item);
                    } else {
                        selected.add(item);
                    }
                    StoreRepository.updateStore(item.getUnitId(), active);
                    notifyItemChanged(position);
                    listener.onChanged();
                }
            });
            expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    final StoreDetail item = items.get(position);
                    if (item.hasDifferentOrgLevel(maxOrgLevel)) {
                        int expandedPosition = position;
                        // Children sit in the row right after their item: expanding inserts a row
                        // at this index, and collapsing removes whatever row is there.
                        int childPosition = expandedPosition + 1;
                        if (item.isExpanded()) {
                            item.setExpanded(false);
                            items.remove(childPosition);
                            notifyItemRemoved(childPosition);
                        } else {
                            final StoreRepository repository = new StoreRepository();
                            // Loads the item's children one org level below it, keyed by its unit
                            // id.
                            final List<StoreDetail> list = repository.loadStoresByKey(item.getUnitId(), item.getOrgLevel() + 1);
                            // A copy of the item, not the item itself, holds the children and is
                            // marked multi-type and expanded, so getItemViewType treats it as the
                            // nested row.
                            final StoreDetail detail = new StoreDetail(item);
                            detail.setMultiType(true);
                            detail.setExpanded(true);
                            item.setExpanded(true);
                            detail.setChildren(new ArrayList<>(list));
                            items.add(childPosition, detail);
                            notifyItemInserted(childPosition);
                        }
                        // Redraws the parent row so its icon switches between the add and remove
                        // drawables.
                        notifyItemChanged(expandedPosition);
                    } else {
                        notifyItemChanged(position);
                    }

                }
            });
        }
    }

    private class NestedListViewHolder extends RecyclerView.ViewHolder {
        final RecyclerView nestedList;

        NestedListViewHolder(View itemView) {
            super(itemView);
            nestedList = itemView.findViewById(R.id.list_RecyclerView);
            // Each nested list gets its own vertical layout manager.
            nestedList.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    /**
     * Builds the indent: depth 2 gives two white anchor views and depth 0 leaves the container
     * empty. Old views are removed first because a recycled holder still has its previous anchors.
     */
    private static void addAnchors(Context context, ViewGroup anchorContainer, int depth) {
        anchorContainer.removeAllViews();
        for (int i = 1; i <= depth; i++) {
            final View anchorView = LayoutInflater.from(context).inflate(R.layout.anchor_view, anchorContainer, false);
            anchorView.setBackgroundColor(Color.WHITE);
            anchorContainer.addView(anchorView);
        }
    }

    /**
     * Called after every tick so the owner can react to the new selection.
     */
    public interface ChangeListener {

        void onChanged();

    }

}
