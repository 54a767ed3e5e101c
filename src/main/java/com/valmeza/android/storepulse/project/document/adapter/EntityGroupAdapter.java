/*
 * Shows a list of entity groups, each with an icon loaded from the document server, a name, and a
 * tick on the group that was chosen. The selection is matched against each group's icon path. A
 * tap hands that group to EntityGroupSelectListener, and the adapter does not move the tick
 * itself. The groups list and the selected value are both fixed at construction.
 */
package com.valmeza.android.storepulse.project.document.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.documents.model.IconInfo;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class EntityGroupAdapter extends RecyclerView.Adapter<EntityGroupAdapter.EntityGroupViewHolder> {

    private static final String TAG = EntityGroupAdapter.class.getSimpleName();
    ArrayList<IconInfo> groups;
    private Context context;
    private EntityGroupSelectListener listener;
    /**
     * Compared, ignoring case, with each group's icon path rather than its name.
     */
    private String selectedName;

    @Override
    public EntityGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(EntityGroupViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public EntityGroupAdapter(Context context, ArrayList<IconInfo> groups, String selectedGroup, EntityGroupSelectListener listener) {
        this.context = context;
        this.groups = groups;
        selectedName = selectedGroup;
        this.listener = listener;
    }

    public EntityGroupViewHolder createHolder(ViewGroup parent, int viewtype) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new EntityGroupViewHolder(inflater.inflate(R.layout.list_item_entity_group_type, parent, false));
    }

    public void bindHolder(EntityGroupViewHolder holder, int position) {
        final IconInfo iconInfo = groups.get(position);
        // The URL is the server base joined to the icon path with a slash, so a base B and a path
        // icons/a.png give B/icons/a.png. The attach-file drawable shows while the image loads and
        // if it fails, and dontAnimate turns off Glide's transition.
        Glide.with(context)
                .load(String.format("%s/%s", StorePulseUtils.getDocServerUrl(context), iconInfo.getIconPath()))
                .placeholder(R.drawable.ic_attach_file)
                .error(R.drawable.ic_attach_file)
                .dontAnimate()
                .into(holder.imageView);
        holder.titleText.setText(iconInfo.getName());
        // Both branches set visibility, so a recycled row never keeps the tick from its previous
        // group. For example, selectedName "ICONS/A.PNG" ticks the group whose path is
        // "icons/a.png".
        if(iconInfo.getIconPath().equalsIgnoreCase(selectedName))
            holder.tickIcon.setVisibility(View.VISIBLE);
        else
            holder.tickIcon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public interface EntityGroupSelectListener {
        public void onGroupSelected(IconInfo groupName);
    }

    public class EntityGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        ImageView tickIcon;
        ImageView imageView;

        public EntityGroupViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_entity_group_type);
            tickIcon = (ImageView) itemView.findViewById(R.id.iv_tick);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            // Forced visible so every row shows the image slot, whatever the layout's default.
            imageView.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current index, so the group passed on is the one
            // shown now.
            listener.onGroupSelected(groups.get(getAdapterPosition()));
        }
    }
}
