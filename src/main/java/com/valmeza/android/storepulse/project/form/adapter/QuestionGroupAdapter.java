/*
 * Lists response sections as tappable rows and shows a marker icon beside the section whose key
 * equals the selected key. A tap reports the tapped section's key to the registered
 * GroupSelectListener. The adapter does not change its own selection, so the caller must set the
 * new key with setSelectedKey and refresh the list to move the marker.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.data.ResponseSectionInfo;

import java.util.ArrayList;

public class QuestionGroupAdapter extends RecyclerView.Adapter<QuestionGroupAdapter.GroupViewHolder> {
    private ArrayList<ResponseSectionInfo> groups;
    Context context;
    /**
     * Key of the marked section; when null no row shows the icon, because each group's key is
     * compared to it with equals.
     */
    private String selectedKey;
    private QuestionGroupAdapter.GroupSelectListener listener;

    public QuestionGroupAdapter(ArrayList<ResponseSectionInfo> sections, Context context) {
        this.groups = sections;
        this.context = context;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }


    @Override
    public void onBindViewHolder(GroupViewHolder holder, int i) {
        bindHolder(holder, i);
    }

    public GroupViewHolder createHolder(ViewGroup viewGroup, int i) {
        return new GroupViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_qn_group, viewGroup, false));
    }

    public void bindHolder(GroupViewHolder groupViewHolder, int i) {
        int index = groupViewHolder.getAdapterPosition();
        ResponseSectionInfo group = groups.get(index);
        // INVISIBLE rather than GONE keeps the icon's space, so selected and unselected rows lay
        // out alike.
        if (group.getKey().equals(selectedKey)) {
            groupViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            groupViewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            groupViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            groupViewHolder.selectedIcon.setVisibility(View.INVISIBLE);
        }
        groupViewHolder.title.setText(group.getTitle());
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        final ImageView selectedIcon;

        public final TextView title;

        public GroupViewHolder(View itemView) {
            super(itemView);
            selectedIcon = (ImageView) itemView.findViewById(R.id.ivSelected);
            // The title view is found by an id from the support library's R, so the item layout
            // has to use that id.
            title = (TextView) itemView.findViewById(android.support.v4.R.id.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until a listener is set; with one set, only the key is
                    // passed and the selection stays unchanged here.
                    if (listener != null) {
                        listener.onSelected(groups.get(getAdapterPosition()).getKey());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Only stores the key; the icon moves after the caller notifies the adapter and rows rebind.
     */
    public void setSelectedKey(String key) {
        selectedKey = key;
    }

    public void setListener(QuestionGroupAdapter.GroupSelectListener listener) {
        this.listener = listener;
    }

    public interface GroupSelectListener {
        void onSelected(String key);
    }

}
