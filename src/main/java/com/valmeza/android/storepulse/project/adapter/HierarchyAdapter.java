/*
 * Draws an org-level tree as a list in which expanding a parent inserts an extra entry right after
 * it. That entry is a copy of the parent with multi-type set, and it renders as a nested
 * RecyclerView bound to a fresh HierarchyAdapter over the parent's children at depth + 1. The
 * depth sets how many indent anchors each row gets and the colour of the first anchor. Tapping a
 * row toggles its checkbox, pushes the new state through StoreSelectionActivity's static helpers,
 * and asks that activity to refresh its current tab. storeMap is passed down unchanged to every
 * nested adapter.
 */
package com.valmeza.android.storepulse.project.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.components.activities.AddTaskActivity;
import com.valmeza.android.components.activities.StoreSelectionActivity;
import com.valmeza.android.components.views.CustomAppCompatCheckBox;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class HierarchyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Mutated in place when rows expand and collapse, so the caller's list changes too.
     */
    private List<OrgLevel> items;
    private LinearLayoutManager layoutManager;
    public HashMap<String, HashMap<String, OrgLevel>> storeMap;
    private static HashSet<OrgLevel> initialSelection = AddTaskActivity.selectedUnits;
    /**
     * Nesting level of this adapter: 0 for the top list and one more for each nested list.
     */
    private int depth = 0;

    public HierarchyAdapter(Context context, List<OrgLevel> items, int depth,
                            HashMap<String, HashMap<String, OrgLevel>> storeMap) {
        this.items = items;
        this.context = context;
        this.depth = depth;
        this.storeMap = storeMap;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only 9999 gets the nested-list layout; every other type gets a normal hierarchy row.
        if (viewType != 9999) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hierarchy_list_item, parent, false);
            return new HierarchyItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_recyclerview_layout, parent, false);
            return new NestedListViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrgLevel item = items.get(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 6666:
                final HierarchyItemViewHolder itemViewHolder = (HierarchyItemViewHolder) holder;
                // Anchors are rebuilt on each bind so a recycled row never keeps another depth's
                // indents.
                addAnchorViews(context, itemViewHolder.anchorContainer, depth);
                itemViewHolder.titleText.setText(item.getDistributionTitle());
                itemViewHolder.checkBox.setChecked(item.isSelected());
                if (item.hasChild()) {
                    itemViewHolder.expandIcon.setVisibility(View.VISIBLE);
                    itemViewHolder.expandIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                    // The arrow points one way when expanded (270°) and another when collapsed
                    // (180°).
                    if (item.isExpanded()) {
                        itemViewHolder.expandIcon.setRotation(270);
                    } else {
                        itemViewHolder.expandIcon.setRotation(180);
                    }
                } else {
                    // Leaves hide the arrow and make the checkbox visible.
                    itemViewHolder.expandIcon.setVisibility(View.INVISIBLE);
                    itemViewHolder.checkBox.setVisibility(View.VISIBLE);
                }
                break;
            case 9999:
                NestedListViewHolder nestedListViewHolder = (NestedListViewHolder) holder;
                // A new child adapter is built on every bind. For example, the children of a
                // top-level row are bound at depth 1, so each gets one anchor in the level1
                // colour.
                nestedListViewHolder.nestedList.setAdapter(new HierarchyAdapter(context, item.getChildren(), (depth+1), storeMap));
                break;
        }


    }

    private class HierarchyItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ViewGroup anchorContainer;
        final ImageView expandIcon;
        final TextView titleText;
        final CustomAppCompatCheckBox checkBox;

        HierarchyItemViewHolder(View itemView) {
            super(itemView);
            this.anchorContainer = (ViewGroup) itemView.findViewById(R.id.anchorViewHolder);
            this.expandIcon = (ImageView) itemView.findViewById(R.id.ivExpand);
            this.titleText = (TextView) itemView.findViewById(R.id.store_distribution_title_tv);
            this.checkBox = (CustomAppCompatCheckBox) itemView.findViewById(R.id.ivTick);
            this.checkBox.setButtonDrawable(R.drawable.hierarchy_button_drawable);
            itemView.setOnClickListener(this);
            expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time because earlier expand and collapse actions
                    // shift rows.
                    int position = getAdapterPosition();
                    OrgLevel current = items.get(position);
                    if (current.hasChild()) {
                        int nextPosition = position + 1;
                        OrgLevel nextLevel;
                        if (current.isExpanded()) {
                            // Already expanded, so collapse
                            current.setExpanded(false);
                            // Collapsing assumes the entry right after an expanded parent is its
                            // nested-list entry. For example, a parent at 3 owns the entry at 4,
                            // and that entry is removed.
                            items.remove(nextPosition);
                            notifyItemRemoved(nextPosition);
                        } else {
                            // The inserted copy is flagged multi-type, so getItemViewType renders
                            // it as a nested list rather than a second row for the same level.
                            nextLevel = new OrgLevel(current);
                            nextLevel.setMultiType(true);
                            current.setExpanded(true);
                            items.add(nextPosition, nextLevel);
                            notifyItemInserted(nextPosition);
                        }
                        // This rebinds the parent row itself (nextPosition - 1 equals position) so
                        // its arrow rotates.
                        notifyItemChanged(nextPosition-1);
                    } else  {
                        notifyItemChanged(position);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            checkBox.setChecked(!checkBox.isChecked());
            OrgLevel level = items.get(position);
            StoreSelectionActivity.setStoreSelected(level, checkBox.isChecked());
            StoreSelectionActivity.updateParentSelection(level, checkBox.isChecked());
            if (context instanceof StoreSelectionActivity) {
                ((StoreSelectionActivity) context).refreshCurrentTab();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 9999: nested list of children, 6666: single hierarchy row
        return items.get(position).hasChild() && items.get(position).isMultiType() ? 9999 : 6666;
    }

    private class NestedListViewHolder extends RecyclerView.ViewHolder {

        final RecyclerView nestedList;

        NestedListViewHolder(View itemView) {
            super(itemView);
            nestedList = (RecyclerView) itemView.findViewById(R.id.list_RecyclerView);
            // Each nested holder overwrites the shared layoutManager field, so it ends up pointing
            // at the most recently created nested list.
            layoutManager = new LinearLayoutManager(context);
            nestedList.setLayoutManager(layoutManager);
            nestedList.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
        }
    }


    /**
     * Adds one anchor per depth level; only the first is coloured, and the rest are white. For
     * example, depth 3 gives three anchors: the first in the level3 colour and two white. Depth 0
     * adds none.
     */
    private void addAnchorViews(Context context, ViewGroup container, int depth) {
        container.removeAllViews();
        for (int i = 1; i <= depth; i++) {
            View v = LayoutInflater.from(context).inflate(R.layout.anchor_view, container, false);
            if (i == 1) {
                v.setBackgroundColor(getLevelColor(context, depth));
            } else {
                v.setBackgroundColor(Color.WHITE);
            }
            container.addView(v);
        }
    }

    /**
     * Depths 1 to 9 each map to their own colour resource; any other value, such as 10 or more,
     * falls to level10.
     */
    private int getLevelColor(Context context, int depth) {
        int color;
        switch (depth) {
            case 1:
                color = ContextCompat.getColor(context, R.color.level1);
                break;
            case 2:
                color = ContextCompat.getColor(context, R.color.level2);
                break;
            case 3:
                color = ContextCompat.getColor(context, R.color.level3);
                break;
            case 4:
                color = ContextCompat.getColor(context, R.color.level4);
                break;
            case 5:
                color = ContextCompat.getColor(context, R.color.level5);
                break;
            case 6:
                color = ContextCompat.getColor(context, R.color.level6);
                break;
            case 7:
                color = ContextCompat.getColor(context, R.color.level7);
                break;
            case 8:
                color = ContextCompat.getColor(context, R.color.level8);
                break;
            case 9:
                color = ContextCompat.getColor(context, R.color.level9);
                break;
            default:
                color = ContextCompat.getColor(context, R.color.level10);
                break;
        }
        return color;
    }


}
