/*
 * Shows a form question's attachments as a list of rows, each with an icon, a title and an
 * optional delete button, and turns taps into actions. The constructors sort the shared list once,
 * and binding and both click handlers index into that same list by adapter position. Delete taps
 * and, in select mode, row taps go to the WalkListener. Other row taps open the item themselves:
 * type "U" entries go to UrlManager, "http" files to LinkFormHelper, and all remaining local files
 * to a swipeable image preview.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.components.activities.ImagePreviewActivity;
import com.valmeza.android.components.views.imagepicker.model.ImageFile;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.project.web.UrlManager;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.formlaunch.LinkFormHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows are bound from the attachments list, and the holder's click handlers read the row's current
 * adapter position when the click happens.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {

    /**
     * This is the caller's list, not a copy. It is sorted in place by every constructor, so the
     * caller sees the new order and the positions reported to the listener refer to the sorted
     * order.
     */
    private ArrayList<Attachment> attachments;
    /**
     * This value goes into onItemsLoaded in place of the row position when it is not -111. That
     * lets a whole attachment list report itself as one question position.
     */
    private final int fixedPosition;
    private Context context;
    /**
     * The listener can be null. Both click handlers check it, so taps that need it do nothing
     * until setListener is called.
     */
    private FormLauncher.WalkListener listener;
    /**
     * When true, delete buttons are hidden and delete clicks are ignored even if a listener is
     * set.
     */
    private final boolean readOnly;
    /**
     * When true and a listener is set, a row tap only reports onItemSelected and does not open the
     * attachment.
     */
    private final boolean selectOnClick;

    /**
     * Uses the -111 sentinel, so delete events report each row's own position. The adapter is
     * editable, and tapping a row opens it.
     */
    public AttachmentAdapter(Context context, ArrayList<Attachment> attachments) {
        this.context = context;
        this.attachments = attachments;
        fixedPosition = -111;
        readOnly = false;
        selectOnClick = false;
        // Attachment must be Comparable. Sorting here, before any bind, keeps positions stable
        // between binding and clicks.
        Collections.sort(attachments);
    }

    public AttachmentAdapter(Context context, ArrayList<Attachment> attachments, int position, boolean readOnly) {
        this.context = context;
        this.attachments = attachments;
        fixedPosition = position;
        this.readOnly = readOnly;
        this.selectOnClick = false;
        Collections.sort(attachments);
    }

    public AttachmentAdapter(Context context, ArrayList<Attachment> attachments, int position, boolean readOnly, boolean selectOnClick) {
        this.context = context;
        this.attachments = attachments;
        fixedPosition = position;
        this.readOnly = readOnly;
        this.selectOnClick = selectOnClick;
        Collections.sort(attachments);
    }

    /**
     * The listener can be set or replaced after the adapter is attached, because the click
     * handlers read it at click time.
     */
    public void setListener(FormLauncher.WalkListener listener) {
        this.listener = listener;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing true would make
        // inflate attach the row to the parent a second time.
        return new AttachmentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_qn_attach, parent, false));
    }

    @Override
    public void onBindViewHolder(final AttachmentViewHolder holder, int position) {
        // The item is looked up by the position argument supplied for this bind.
        final int pos = position;
        Attachment attachment = attachments.get(pos);

        // Type "U" entries show the link icon tinted with the accent colour instead of a file-type
        // thumbnail.
        if("U".equalsIgnoreCase(attachment.getType())) {
            holder.icon.setImageResource(R.drawable.ic_link);
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            // The title prefers getFile and falls back to getName. If both are empty, the title
            // keeps whatever text the recycled view already had.
            if(!StorePulseUtils.isEmptyString(attachment.getFile())){
                holder.title.setText(attachment.getFile());
            } else if(!StorePulseUtils.isEmptyString(attachment.getName())) {
                holder.title.setText(attachment.getName());
            }
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            // "png" stays as the extension when the name is null, because split then throws and
            // the empty catch keeps the default.
            String ext = "png";
            try {
                // The extension is the text after the last dot: "report.final.pdf" gives "pdf". A
                // name with no dot, such as "README", gives the whole name "README".
                String[] names = attachment.getName().split("\\.");
                ext = names[names.length - 1];
            }catch (Exception e) {}
            Bitmap thumb = StorePulseUtils.loadAttachmentIcon(context, ext);
            holder.icon.setImageBitmap(thumb);
            holder.title.setText(attachment.getName());
        }
        // Visibility is set in both branches so that a recycled row never keeps the state from its
        // previous binding.
        if(!readOnly) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    class AttachmentViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView deleteButton;
        TextView title;

        /**
         * The holder looks up its views once and installs its click handlers once. Because of
         * that, the handlers must read getAdapterPosition at click time and not capture a
         * bind-time position.
         */
        public AttachmentViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.ivIcon);
            deleteButton = (ImageView) itemView.findViewById(R.id.ivDeleteAttach);
            title = (TextView) itemView.findViewById(R.id.tvTitle);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && !readOnly) {
                        ArrayList<Attachment> items = new ArrayList<>();
                        // This skips rows that are being removed (NO_POSITION) and positions past
                        // the end of the list. The listener always gets a list with exactly one
                        // attachment.
                        if (!StorePulseUtils.isEmptyList(attachments) && getAdapterPosition() != RecyclerView.NO_POSITION && attachments.size() > getAdapterPosition()) {
                            items.add(attachments.get(getAdapterPosition()));
                            // -111 means no fixed position was given, so the item's own position is reported
                            listener.onItemsLoaded(fixedPosition == -111 ? getAdapterPosition() : fixedPosition, items);
                        }
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (selectOnClick && listener != null) {
                            listener.onItemSelected(getAdapterPosition());
                        } else {
                            // If the row is detached, getAdapterPosition returns -1 and get
                            // throws. The catch below logs that and the tap does nothing.
                            Attachment attachment = attachments.get(getAdapterPosition());
                            if ("U".equalsIgnoreCase(attachment.getType())) {
                                UrlManager manager = new UrlManager(context);
                                manager.handleUrl(attachment.getName());
                            } else if(!TextUtils.isEmpty(attachment.getFile()) && attachment.getFile().startsWith("http")){
                                LinkFormHelper.openAttachment(context, attachment.getName(), attachment.getFile());
                            } else {
                                // Only local files go into the preview: type "U" entries and empty
                                // or "http" paths are skipped. startIndex maps the tapped row to
                                // its index in this filtered list.
                                ArrayList<ImageFile> fileAttachments = new ArrayList<>();
                                int startIndex = 0;
                                for (int i = 0; i < attachments.size(); i++) {
                                    Attachment attach = attachments.get(i);
                                    if ("U".equalsIgnoreCase(attach.getType())) {
                                        continue;
                                    }
                                    if (TextUtils.isEmpty(attach.getFile()) || attach.getFile().startsWith("http")) {
                                        continue;
                                    }
                                    // For example, with [link, a.jpg, b.jpg] and row 2 tapped, the
                                    // link is skipped, so b.jpg lands at index 1 of the preview
                                    // and startIndex becomes 1.
                                    if (i == getAdapterPosition()) {
                                        startIndex = fileAttachments.size();
                                    }
                                    fileAttachments.add(new ImageFile(attach.getFile()));
                                }
                                // The context is cast to Activity to build the intent, so a
                                // context that is not an Activity throws here and is logged below.
                                if (!StorePulseUtils.isEmptyList(fileAttachments)) {
                                    context.startActivity(ImagePreviewActivity.createIntent((Activity) context, fileAttachments, fileAttachments, 1,
                                            startIndex, true));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Every failure in the tap handler, including bad positions and casts, is
                        // logged and swallowed, so a bad tap never crashes the list.
                        AppLogger.logException("QuestionAttachmentAdapt", ex);
                    }
                }
            });
        }
    }
}
