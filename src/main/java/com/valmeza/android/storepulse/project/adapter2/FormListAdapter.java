/*
 * Shows form and walk entries as rows with a logo, name, description, creation time, unit, status
 * label, a status marker and an offline marker, and reports taps to an ItemClickListener. Binding
 * reads the common Walk fields, then FormModel or WalkModel fields chosen by runtime type.
 * setItems replaces the backing list with a copy. addItems appends only entries not already
 * present and announces each insertion. Logos are loaded with Glide from an image URL built for
 * each row.
 */
package com.valmeza.android.storepulse.project.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.model2.WalkModel;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

public class FormListAdapter extends RecyclerView.Adapter<FormListAdapter.FormHolder> {

    private Context context;
    private ArrayList<Walk> items;
    private ItemClickListener listener;

    public FormListAdapter(ArrayList<Walk> items, Context ctx) {
        this.items = items;
        this.context = ctx;
    }

    @Override
    public FormHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FormHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form_list, null));
    }

    /**
     * Returns the live backing list, so changes made through it bypass adapter notifications.
     */
    public ArrayList<Walk> getItems(){
        return items;
    }

    /**
     * Sets new items to the adapter and replaces the previous
     * @param items The new items
     */
    public void setItems(List<? extends Walk> items){
        // Copying keeps later changes to the caller's list out of the adapter and lets addItems
        // append even when the given list is read-only. This method sends no change notification.
        this.items = new ArrayList<>(items);
    }

    @Override
    public void onBindViewHolder(FormHolder holder, int position) {

        Walk walk = items.get(position);
        // Empty defaults clear values left on a recycled holder when the Walk is neither subtype.
        String imgPath = "", name = "", timeText = "", date = "";

        if (walk instanceof FormModel) {
            FormModel model = (FormModel) walk;
            imgPath = model.getModelLogo();
            name = model.getModelName();
            date = model.getCreationTime();
            timeText = model.getModelDescription();
            holder.unitText.setVisibility(View.GONE);
        } else if (walk instanceof WalkModel) {
            WalkModel model = (WalkModel) walk;
            imgPath = model.getWalkImageKey();
            name = model.getWalkName();
            date = model.getCreationTime();
            holder.unitText.setVisibility(View.VISIBLE);
            // Unit label precedence is the assigned unit name if non-empty, then the all-stores
            // string when the unit id is "-1", then the raw unit id; for example, unit id "-1"
            // with no name shows the ALL_STORE text.
            if(!TextUtils.isEmpty(model.getAssignUnitName()))
                holder.unitText.setText(model.getAssignUnitName());
            else if("-1".equals(model.getUnitId()))
                holder.unitText.setText(context.getString(R.string.ALL_STORE));
            else
                holder.unitText.setText(model.getUnitId());
            timeText = model.getWalkDescription();
        }

            // The status layout shows only when countSelected is above zero; INVISIBLE keeps the
            // row height the same otherwise.
            if (walk.countSelected().intValue() > 0)
                holder.statusLayout.setVisibility(View.VISIBLE);
            else
                holder.statusLayout.setVisibility(View.INVISIBLE);

            // URL parts in order are the server URL, the domain id, the fixed file source
            // FORM-MODEL, the image key from the model, and the auth token; an empty image key
            // still produces a URL.
            String imageurl = String.format("%1$s/appView/dvcImgProvider.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s", StorePulseUtils.getServerUrl(context), StorePulseUtils.getDomainId(context), "FORM-MODEL", imgPath, StorePulseUtils.getAuthToken(context));

            // Glide binds the request to the adapter's context and loads into the recycled
            // ImageView, replacing any earlier request on that view.
            Glide.with(context).load(imageurl).into(holder.logoView);
            holder.nameText.setText(name);
            // Overdue entries get red names; resetting to black otherwise keeps red from carrying
            // over to recycled rows.
            if (walk.isOverdue())
                holder.nameText.setTextColor(Color.RED);
            else
                holder.nameText.setTextColor(Color.BLACK);
            holder.descText.setText(timeText);
            holder.timeText.setText(date);

            String statusType   = null;
            // Forms pass type F with their transaction category, and walks pass W and R; an empty
            // label hides the status text below.
            if(walk instanceof FormModel)
                statusType = StorePulseUtils.getStatusIconLabel("F", ((FormModel)walk).getTxnCategory(), walk.getStatus());
            else
                statusType = StorePulseUtils.getStatusIconLabel("W", "R", walk.getStatus());

            if (!TextUtils.isEmpty(statusType)) {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(statusType);
            } else
                holder.statusText.setVisibility(View.GONE);

            // Only the exact value Y shows the offline icon; null or any other value hides it.
            if ("Y".equals(walk.getOfflineClaim()))
                holder.offlineView.setVisibility(View.VISIBLE);
            else
                holder.offlineView.setVisibility(View.GONE);
    }

    /**
     * Each new entry is appended and announced as inserted at the last index. Entries equal to one
     * already present are skipped, including repeats within the given list, because contains sees
     * earlier appends. A list of three entries with one already present adds two entries and fires
     * two insert notifications.
     */
    public void addItems(List<? extends Walk> items){
        for(Walk walk : items) {
            if(!this.items.contains(walk)) {
                this.items.add(walk);
                notifyItemInserted(getItemCount() - 1);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class FormHolder extends RecyclerView.ViewHolder {
        FrameLayout statusLayout;
        TextView nameText, timeText, descText, unitText, statusText;
        ImageView logoView, offlineView;

        public FormHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is skipped when there is no listener, the list is empty, or the
                    // position is at or past the end.
                    if (listener != null && !StorePulseUtils.isEmptyList(items) && items.size() > getAdapterPosition()) {
                        Walk walk = items.get(getAdapterPosition());
                        listener.onItemClick(getAdapterPosition(), walk);
                    }
                }
            });

            statusLayout = (FrameLayout) itemView.findViewById(R.id.form_msg_read_status_layout);
            descText = (TextView) itemView.findViewById(R.id.tvModelDesc);
            nameText = (TextView) itemView.findViewById(R.id.tvModelName);
            timeText = (TextView) itemView.findViewById(R.id.tvCreationTime);
            unitText = (TextView) itemView.findViewById(R.id.tvUnit);
            statusText = (TextView) itemView.findViewById(R.id.tvStatus);
            logoView = (ImageView) itemView.findViewById(R.id.ivLogo);
            offlineView = (ImageView) itemView.findViewById(R.id.offlineStatus);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        public void onItemClick(int pos, Walk item);
    }
}
