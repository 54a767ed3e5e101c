/*
 * Shows a sortable list of form attachments, each row with a name and, for non-"U" types, a size
 * and a thumbnail or file-type icon. The constructor sorts the given list in place, and binding
 * reads rows from it by position. The delete button removes a row from that same list and posts
 * the removed attachment on the default EventBus as a PulseList. Tapping a row opens "http" files
 * through LinkFormHelper and opens any other path in ImagePreviewActivity. That last path casts
 * the stored Context to Activity.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.components.activities.ImagePreviewActivity;
import com.valmeza.android.components.views.imagepicker.model.ImageFile;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.events.PulseList;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.project.formlaunch.LinkFormHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

public class AttachmentPreviewAdapter extends RecyclerView.Adapter<AttachmentPreviewAdapter.AttachmentViewHolder> {

    private ArrayList<Attachment> items;
    private final boolean canDelete;
    private Context context;

    /**
     * canDelete is fixed for the adapter's life, because each view holder reads it once when it is
     * created.
     */
    public AttachmentPreviewAdapter(Context context, ArrayList<Attachment> items, boolean canDelete) {
        this.items = items;
        // Sorting changes the caller's list object itself, so the caller sees the new order and
        // any later position it uses refers to the sorted order.
        Collections.sort(this.items);
        this.canDelete = canDelete;
        this.context = context;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public AttachmentViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new AttachmentViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachment_preview, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Any exception while binding is caught and logged, so a bad row can be left with partly
     * updated views from an earlier bind instead of crashing the list.
     */
    public void bindItem(final AttachmentViewHolder holder, final int position) {
        try {
            // The row is read from the position argument supplied for this bind.
            final int pos = position;
            Attachment item = items.get(pos);
            String fileUrl = item.getFile();
            // A "U" attachment shows only its name, in the accent color, and hides both size and
            // thumbnail. Every other type restores their visibility because recycled holders may
            // have been hidden.
            if ("U".equals(item.getType())) {
                holder.sizeText.setVisibility(View.GONE);
                holder.thumbnail.setVisibility(View.GONE);
                holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else {
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.gray_text));
                // The extension is the last dot-separated piece of the name. "report.final.PDF"
                // gives "PDF", and a name with no dot gives the whole name.
                String[] split = item.getName().split("\\.");
                String fileSize;
                // Remote files have no local byte count, so they show a fixed "unknown" label.
                // Local files format getSize() through formatByteSize.
                if (fileUrl.startsWith("http"))
                    fileSize = context.getString(R.string.SIZE_UNKNOWN);
                else
                    fileSize = StorePulseUtils.formatByteSize(item.getSize(), true);
                holder.sizeText.setText(fileSize);
                String type = split[split.length - 1];
                // Only png, jpg, jpeg and bmp extensions, in any case, load a real preview through
                // Glide. The same placeholder is used while loading and on error.
                if ("png".equalsIgnoreCase(type) || "jpg".equalsIgnoreCase(type)
                        || "jpeg".equalsIgnoreCase(type) || "bmp".equalsIgnoreCase(type)) {
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The scale is reset to 1 here because the icon branch shrinks the view, and a
                    // recycled holder may still carry that shrink.
                    holder.thumbnail.setScaleX(1f);
                    holder.thumbnail.setScaleY(1f);
                    Glide.with(context).load(fileUrl).centerCrop().thumbnail(0.5f)
                            .placeholder(R.drawable.image_placeholder)
                            .error(R.drawable.image_placeholder)
                            .into(holder.thumbnail);
                } else {
                    // Non-image files show a type icon instead of a preview
                    holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The icon is drawn at 45% width and 50% height of the thumbnail area.
                    holder.thumbnail.setScaleX(0.45f);
                    holder.thumbnail.setScaleY(0.5f);
                    holder.thumbnail.setImageBitmap(StorePulseUtils.loadAttachmentIcon(context, type));
                }
            }
            holder.nameText.setText(item.getName());
        } catch (Exception e) {
            AppLogger.logException("AttachmentPreviewAdapter", e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AttachmentViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, sizeText;

        ImageView thumbnail;

        Button deleteButton;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.ivAttachment);
            nameText = (TextView) itemView.findViewById(R.id.tvImageName);
            sizeText = (TextView) itemView.findViewById(R.id.tvImageSize);
            deleteButton = (Button) itemView.findViewById(R.id.btnDelete);

            // The delete listener is attached in the holder constructor, so it reads the position
            // at click time instead of capturing the bind position.
            if (canDelete) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        ArrayList attachment = new ArrayList<>();
                        // The list and the adapter must change together: the item is removed from
                        // items before the removal is announced with notifyItemRemoved.
                        attachment.add(items.remove(getAdapterPosition()));
                        EventBus.getDefault().post(new PulseList(attachment));
                        notifyItemRemoved(getAdapterPosition());
                    }
                });
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final Attachment attachment = items.get(getAdapterPosition());
                    // An empty or null file path goes to the image preview branch, not to
                    // LinkFormHelper.
                    if (!TextUtils.isEmpty(attachment.getFile()) && attachment.getFile().startsWith("http")) {
                        LinkFormHelper.openAttachment(context, attachment.getName(), attachment.getFile());
                    } else {
                        final ImageFile imageFile = new ImageFile(attachment.getFile());
                        ArrayList<ImageFile> list = new ArrayList<>();
                        list.add(imageFile);
                        // The same single-item list is passed for both list arguments, with 1 and
                        // 0 as the following values.
                        context.startActivity(ImagePreviewActivity.getStartIntent((Activity) context, list, list, 1, 0, true));
                    }
                }
            });
        }
    }
}
