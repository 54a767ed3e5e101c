/*
 * Abstract RecyclerView adapter that shows form models as rows with a remotely loaded logo, name
 * and description, and hands row taps to the subclass through onItemClick. Binding builds an image
 * URL from the StorePulseUtils server, domain and auth values plus the model's image key, and
 * Glide loads it into the logo. A separate preview icon on each row opens WalkPreviewActivity with
 * the tapped model. The list passed in is held by reference, so changes to it must be followed by
 * the usual notify calls.
 */
package com.valmeza.android.storepulse.project.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.components.activities.WalkPreviewActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.walk.FormModel;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public abstract class FormListAdapter extends RecyclerView.Adapter<FormListAdapter.FormListViewHolder> {

    private ArrayList<FormModel> items;
    private Context context;

    public FormListAdapter(Context context, ArrayList<FormModel> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public FormListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FormListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form_list, parent, false));
    }

    @Override
    public void onBindViewHolder(FormListViewHolder holder, int position) {
        // Reads the holder's current adapter position instead of the position argument; both match
        // during a normal bind.
        final int pos = holder.getAdapterPosition();
        FormModel formModel = items.get(pos);
        // The fixed file source "FORM-MODEL" and the model's image key select the image, and the
        // auth token travels as a query parameter.
        String url = String.format("%1$s/appView/dvcImgProvider.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s",
                StorePulseUtils.getServerUrl(context), StorePulseUtils.getDomainId(context), "FORM-MODEL",
                formModel.getImageKey(), StorePulseUtils.getAuthToken(context));
        Glide.with(context).load(url).into(holder.logo);
        holder.name.setText(formModel.getModelName());
        holder.description.setText(formModel.getModelDesc());
        // The model id goes into creationTime, which the holder hides with GONE, so it is not
        // shown unless that visibility changes.
        holder.creationTime.setText(formModel.getModelId());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class FormListViewHolder extends RecyclerView.ViewHolder {
        TextView description;
        TextView name;
        TextView creationTime;
        TextView status;
        ImageView logo, preview;
        public FormListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks list emptiness and index bounds, so a tap that arrives after the list
                    // changed or while the row is detached does nothing instead of throwing.
                    if(!StorePulseUtils.isEmptyList(items) && getAdapterPosition() >= 0 && items.size() > getAdapterPosition()) {
                        FormModel formModel = items.get(getAdapterPosition());
                        onItemClick(formModel);
                    }
                }
            });
            description = (TextView) itemView.findViewById(R.id.tvModelDesc);
            name = (TextView) itemView.findViewById(R.id.tvModelName);
            creationTime = (TextView) itemView.findViewById(R.id.tvCreationTime);
            creationTime.setVisibility(View.GONE);
            status = (TextView) itemView.findViewById(R.id.tvStatus);
            status.setVisibility(View.INVISIBLE);
            logo = (ImageView) itemView.findViewById(R.id.ivLogo);
            preview = (ImageView) itemView.findViewById(R.id.preview_image);
            preview.setVisibility(View.VISIBLE);
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A negative value means the holder has no adapter position.
                    if (getAdapterPosition() < 0) return;
                    FormModel formModel = items.get(getAdapterPosition());
                    openPreview(formModel);
                }
            });
        }
    }

    private void openPreview(FormModel formModel){
        Intent intent = new Intent(context, WalkPreviewActivity.class);
        // The model goes in as an extra under "walkType", so FormModel must be Serializable or
        // Parcelable for this call to compile.
        intent.putExtra("walkType", formModel);
        context.startActivity(intent);
    }

    public abstract void onItemClick(FormModel formModel);
}
