/*
 * Shows a list of OrgLevel groups with a tick on each one the shared SelectionManager singleton
 * reports as selected. Clicking a row toggles that group in SelectionManager, redraws just that
 * row and then notifies the manager's listener. Selection state lives only in SelectionManager;
 * the adapter holds just the list of groups.
 */
package com.valmeza.android.storepulse.project.grouptype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.project.schedule2.SelectionManager;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupListViewHolder> {

    private List<OrgLevel> groups;

    public GroupListAdapter(List<OrgLevel> groups) {
        this.groups = groups;
    }

    @Override
    public GroupListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_entity_group_type, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupListViewHolder holder, int position) {
        OrgLevel item = groups.get(holder.getAdapterPosition());
        holder.label.setText(item.getDistributionTitle());

        // INVISIBLE rather than GONE keeps the tick's space, so labels stay aligned whether or not
        // a row is selected.
        holder.tickView.setVisibility(SelectionManager.getInstance().isSelected(item) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    class GroupListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        ImageView tickView;
        TextView label;

        public GroupListViewHolder(View itemView) {
            super(itemView);
            icon = ViewUtils.findView(itemView, R.id.iv_image);
            tickView = ViewUtils.findView(itemView, R.id.iv_tick);
            label = ViewUtils.findView(itemView, R.id.tv_entity_group_type);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final OrgLevel item = groups.get(getAdapterPosition());
            SelectionManager.getInstance().toggleSelected(item);
            // The toggle must happen before this call, because the rebind it triggers reads
            // isSelected to set the tick.
            notifyItemChanged(getAdapterPosition());
            // The listener is told only after the row has been redrawn with the new state.
            SelectionManager.getInstance().notifyListener();
        }
    }
}
