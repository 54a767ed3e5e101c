/*
 * Lists groups that are already chosen, with a delete icon in place of the tick. Tapping that icon
 * deselects the group in SelectionManager, removes it from this adapter's list and runs a
 * GroupSyncTask in the background. That task carries the deselection down to the group's children
 * and up to its parent. When the task finishes, it posts a NamedValue with the group's
 * distribution id on the default EventBus and notifies the selection listener.
 */
package com.valmeza.android.storepulse.project.grouptype;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.project.storework.GroupSyncTask;
import com.valmeza.android.storepulse.project.schedule2.NamedValue;
import com.valmeza.android.storepulse.project.schedule2.SelectionManager;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectedGroupAdapter extends RecyclerView.Adapter<SelectedGroupAdapter.SelectedGroupViewHolder> {

    private List<OrgLevel> groups;

    public SelectedGroupAdapter(List<OrgLevel> groups) {
        this.groups = groups;
    }

    @Override
    public SelectedGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_entity_group_type, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedGroupViewHolder holder, int position) {
        OrgLevel item = groups.get(position);
        holder.label.setText(item.getDistributionTitle());

        // Because the tick view now shows the delete icon, the icon is visible only while the
        // group is still selected.
        holder.tickView.setVisibility(SelectionManager.getInstance().isSelected(item) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    class SelectedGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        ImageView tickView;
        TextView label;

        public SelectedGroupViewHolder(View itemView) {
            super(itemView);
            icon = ViewUtils.findView(itemView, R.id.iv_image);
            tickView = ViewUtils.findView(itemView, R.id.iv_tick);
            // The tick ImageView is reused as the remove button: its image is swapped, tinted
            // black with SRC_IN, and it alone gets the click listener, so tapping the rest of the
            // row does nothing.
            tickView.setImageResource(R.drawable.attach_delete);
            tickView.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.black), PorterDuff.Mode.SRC_IN);
            tickView.setOnClickListener(this);
            label = ViewUtils.findView(itemView, R.id.tv_entity_group_type);
        }

        @Override
        public void onClick(View view) {
            final OrgLevel item = groups.get(getAdapterPosition());
            SelectionManager.getInstance().deselect(item);
            // The item is removed from the backing list before notifyItemRemoved, so getItemCount
            // already reflects the removal when RecyclerView asks for it.
            groups.remove(item);
            notifyItemRemoved(getAdapterPosition());

            // The sync runs in doInBackground; this override adds the follow-up, which runs only
            // after the whole subtree and parent have been updated.
            GroupSyncTask task = new GroupSyncTask(item) {
                @Override
                protected void onPostExecute(Void lists) {
                    super.onPostExecute(lists);
                    // getGroup() returns the same OrgLevel given to the constructor, so the event
                    // carries the removed group's distribution id.
                    EventBus.getDefault().post(new NamedValue(getGroup().getDistributionId()));
                    SelectionManager.getInstance().notifyListener();
                }
            };
            task.executeOnExecutor(ParamsTask.DEFAULT_EXECUTOR);
        }
    }
}
