/*
 * Shows a list of file attachments, each with a size label, a name and an image loaded by Glide.
 * Tapping the remove button or the image calls one of two abstract hooks that a subclass must
 * supply. The adapter itself never changes the list. Any removal has to be done by the subclass on
 * the same list, followed by a notify call.
 */
package com.valmeza.android.storepulse.project.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

abstract public class AttachmentAdapter extends RecyclerView.Adapter  {

    /**
     * Held by reference, so the positions passed to the hooks index into the caller's list.
     */
    private ArrayList<Attachment> attachments;

    public AttachmentAdapter(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }


    @Override
    public AttachmentAdapter.AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public AttachmentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.task_attachment_layout, parent, false);
        return new AttachmentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rHolder, int position) {
        AttachmentViewHolder holder = (AttachmentViewHolder) rHolder;
        bindAttachment(holder, position);
    }

    /**
     * Click listeners read getAdapterPosition at click time rather than the bound position. This
     * keeps a tap mapped to the right attachment after earlier rows are removed, and it ignores
     * taps while the row has no position, such as during removal.
     */
    public void bindAttachment(final AttachmentViewHolder holder, final int position) {
        Attachment attach = attachments.get(position);
        holder.fileSizeText.setText(StorePulseUtils.formatByteSize(attach.getSize(), true));
        holder.fileNameText.setText(attach.getName());
        loadImage(attach.getFile(), holder);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                onRemoveClick(pos, attachments.get(pos));
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                onImageClick(pos, attachments.get(pos));
            }
        });
    }

    /**
     * The image and the remove button are made visible on every bind, so a recycled row always
     * shows them. Glide loads the file string with center cropping, shows a half-size thumbnail
     * first, and uses the placeholder drawable both while loading and on error.
     */
    private void loadImage(String name, AttachmentViewHolder holder) {
        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.image.setVisibility(View.VISIBLE);
        holder.removeButton.setVisibility(View.VISIBLE);
        Glide.with(holder.image.getContext()).load(name)
                .centerCrop().thumbnail(0.5f).placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder).crossFade().into(holder.image);

    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Caches the row's subviews once per inflation; the root is marked long-clickable.
     */
    class AttachmentViewHolder extends RecyclerView.ViewHolder {

        View root;
        ImageView image;
        LinearLayout textLayout;
        TextView fileNameText;
        TextView fileSizeText;
        ImageButton removeButton;

        AttachmentViewHolder(View view) {
            super(view);
            root = view;
            root.setLongClickable(true);
            fileNameText = (TextView) view.findViewById(R.id.attachment_file_name_tv);
            fileSizeText = (TextView) view.findViewById(R.id.attachment_file_size_tv);
            removeButton = (ImageButton) view.findViewById(R.id.remove_attach);
            textLayout = (LinearLayout) view.findViewById(R.id.text_layout);
            image = (ImageView) view.findViewById(R.id.survey_attachment_image);
        }
    }

    /**
     * Subclasses decide what removal and image taps do; both receive the current position and its
     * attachment.
     */
    abstract public void onRemoveClick(int position, Attachment attachment);
    abstract public void onImageClick(int position, Attachment attachment);

}
