/*
 * Renders a tree of OrgLevel units as nested RecyclerViews, where each row has a colour bar for
 * its level, a selection tick, an expand arrow and a child list. Whether a row is expanded is kept
 * in SelectionManager's pending state. Pressing the arrow toggles that state and rebinds the row,
 * and binding a pending row loads its children off the main thread with UnitChildLoader. The
 * loader fills the child list with a new UnitHierarchyAdapter, so this one class handles every
 * depth. Tapping the row itself toggles selection and runs GroupSyncTask to propagate it, then
 * posts on EventBus and notifies the selection listener.
 */
package com.valmeza.android.storepulse.project.grouptype;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.project.storework.GroupSyncTask;
import com.valmeza.android.storepulse.project.schedule2.NamedValue;
import com.valmeza.android.storepulse.project.schedule2.SelectionManager;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UnitHierarchyAdapter extends RecyclerView.Adapter<UnitHierarchyAdapter.UnitViewHolder> {

    private List<OrgLevel> units;

    public UnitHierarchyAdapter(List<OrgLevel> units) {
        this.units = units;
    }

    @Override
    public UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UnitViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.unit_hierarchy_item, parent, false));
    }

    @Override
    public void onBindViewHolder(UnitViewHolder holder, int position) {
        OrgLevel item = units.get(holder.getAdapterPosition());
        // Holders are recycled, so the arrow is reset to 0° (collapsed) before the pending check
        // may turn it to 90°.
        holder.expandButton.setRotation(0);

        holder.label.setText(item.getDistributionTitle());
        // The arrow is shown only for units that report children.
        holder.expandButton.setVisibility(item.hasChild() ? View.VISIBLE : View.INVISIBLE);
        // The org level string is parsed to an int to pick the bar colour; for example "3" gives
        // level3, and anything levelColor does not list falls back to level10.
        holder.levelView.setBackgroundColor(levelColor(holder.itemView.getContext(), StorePulseUtils.parseIntOrDefault(item.getStOrgLevel())));
        holder.tickView.setVisibility(SelectionManager.getInstance().isSelected(item) ? View.VISIBLE : View.INVISIBLE);

        // Each bind of a pending row starts a new child load. The child list is made visible at
        // once and gets its adapter when the loader finishes.
        if (SelectionManager.getInstance().isPending(item)) {
            holder.expandButton.setRotation(90);
            holder.childList.setVisibility(View.VISIBLE);
            UnitChildLoader task = new UnitChildLoader(holder, item.getProjectType(), item.getDistributionId());
            task.executeOnExecutor(ParamsTask.DEFAULT_EXECUTOR);
        } else {
            // GONE collapses the child list's space entirely, so a collapsed row takes only its
            // own height.
            holder.childList.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return units != null ? units.size() : 0;
    }

    /**
     * Levels 1–9 each map to their own colour resource; any other value, including 0, negatives or
     * anything above 9, gets level10.
     */
    private int levelColor(Context context, int level) {
        switch (level) {
            case 1:
                return ContextCompat.getColor(context, R.color.level1);
            case 2:
                return ContextCompat.getColor(context, R.color.level2);
            case 3:
                return ContextCompat.getColor(context, R.color.level3);
            case 4:
                return ContextCompat.getColor(context, R.color.level4);
            case 5:
                return ContextCompat.getColor(context, R.color.level5);
            case 6:
                return ContextCompat.getColor(context, R.color.level6);
            case 7:
                return ContextCompat.getColor(context, R.color.level7);
            case 8:
                return ContextCompat.getColor(context, R.color.level8);
            case 9:
                return ContextCompat.getColor(context, R.color.level9);
            default:
                return ContextCompat.getColor(context, R.color.level10);
        }
    }

    /**
     * One row of the tree. The constructor gives the nested child list its layout manager and
     * divider once per holder, so rebinding only swaps its adapter.
     */
    public class UnitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View unitRow;
        View levelView;

        ImageView icon;
        ImageView tickView;
        TextView label;
        ImageView expandButton;
        RecyclerView childList;

        public UnitViewHolder(View itemView) {
            super(itemView);
            expandButton = ViewUtils.findView(itemView, R.id.btnExpand);
            unitRow = ViewUtils.findView(itemView, R.id.unitRow);
            levelView = ViewUtils.findView(itemView, R.id.levelView);
            icon = ViewUtils.findView(itemView, R.id.iv_image);
            tickView = ViewUtils.findView(itemView, R.id.iv_tick);
            childList = ViewUtils.findView(itemView, R.id.unitList);
            label = ViewUtils.findView(itemView, R.id.tv_entity_group_type);
            childList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            childList.addItemDecoration(new ListDividerDecoration(itemView.getContext(), R.drawable.bg_diver));
            expandButton.setOnClickListener(this);
            unitRow.setOnClickListener(this);
            // itemView also gets this listener, but onClick acts only when the clicked view's id
            // is unitRow or btnExpand.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final OrgLevel item = units.get(getAdapterPosition());
            // A row tap flips selection immediately. The background task then copies the new state
            // to all descendants and updates the parent before the listener is told.
            if (view.getId() == R.id.unitRow) {
                SelectionManager.getInstance().toggleSelected(item);

                GroupSyncTask task = new GroupSyncTask(item) {
                    @Override
                    protected void onPostExecute(Void lists) {
                        super.onPostExecute(lists);
                        EventBus.getDefault().post(new NamedValue(getGroup().getDistributionId()));
                        SelectionManager.getInstance().notifyListener();
                    }
                };
                task.executeOnExecutor(ParamsTask.DEFAULT_EXECUTOR);
            } else if (view.getId() == R.id.btnExpand) {
                // Expanding changes no data here; it flips the pending flag, and the rebind
                // triggered by notifyItemChanged shows or hides the children and starts the load.
                SelectionManager.getInstance().togglePending(item);
                notifyItemChanged(getAdapterPosition());
            }
        }
    }

    /**
     * Loads a unit's children from the org level DAO on a background thread. It keeps the holder
     * and the ids captured at bind time; doInBackground ignores its varargs and uses only the
     * stored projectType and distributionId.
     */
    class UnitChildLoader extends ParamsTask<String, Void, List<OrgLevel>> {

        UnitViewHolder holder;
        String projectType;
        String distributionId;

        UnitChildLoader(UnitViewHolder holder, String projectType, String distributionId) {
            this.holder = holder;
            this.projectType = projectType;
            this.distributionId = distributionId;
        }

        @Override
        protected List<OrgLevel> doInBackground(String... strings) {
            return DataFactory.getInstance().getOrgLevelDao().getChildren(projectType, distributionId);
        }

        @Override
        protected void onPostExecute(List<OrgLevel> lists) {
            super.onPostExecute(lists);
            // A holder rebound to another unit keeps its own content.
            int pos = holder.getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to an item. A different distribution
            // id at its position means it was recycled for another unit while the query ran. In
            // either case the result is dropped.
            if (pos == RecyclerView.NO_POSITION || !TextUtils.equals(distributionId, units.get(pos).getDistributionId())) {
                return;
            }
            // A null or empty result clears the nested list's adapter.
            if (StorePulseUtils.isEmptyList(lists)) {
                holder.childList.setAdapter(null);
            } else {
                holder.childList.setAdapter(new UnitHierarchyAdapter(lists));
                holder.childList.setVisibility(View.VISIBLE);
            }
        }
    }
}
