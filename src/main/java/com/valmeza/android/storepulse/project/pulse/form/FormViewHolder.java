/*
 * Base row for every form field type. It finds the views that rows share, such as the label, the
 * mandatory marker and the attachment strip, and fills them in bind, which subclasses call before
 * drawing their own input. Upload and cancel taps come back to onClick and go to the walk listener
 * along with the row's adapter position. The attachment is read from the field's file path,
 * previewed with Glide and opened in ImagePreviewActivity when tapped. Binding errors are logged
 * rather than thrown, so a failure leaves the row partly filled instead of stopping the list.
 */
package com.valmeza.android.storepulse.project.pulse.form;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.components.activities.ImagePreviewActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.panel.FormField;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.File;

public abstract class FormViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final LinearLayout attachmentLayout;
    private ImageView attachmentImage;
    private TextView fileNameView;
    private TextView fileSizeView;
    private TextView uploadButton;
    private TextView labelView;
    private ImageButton cancelButton;
    private TextView mandatoryView;
    private ProgressBar progressBar;

    /**
     * Package-visible so subclasses here can read it; when it is null, attachment taps do nothing.
     */
    FormLauncher.WalkListener listener;

    public FormViewHolder(View itemView, FormLauncher.WalkListener listener) {
        super(itemView);
        attachmentLayout = (LinearLayout) itemView.findViewById(R.id.survey_attachment_layout);
        attachmentImage = (ImageView) itemView.findViewById(R.id.survey_attachment_image);
        fileNameView = (TextView) itemView.findViewById(R.id.attachment_file_name_tv);
        fileSizeView = (TextView) itemView.findViewById(R.id.attachment_file_size_tv);
        uploadButton = (TextView) itemView.findViewById(R.id.survey_attachment_image_upload);
        labelView = (TextView) itemView.findViewById(R.id.form_label);
        cancelButton = (ImageButton) itemView.findViewById(R.id.survey_attachment_image_cancel);
        mandatoryView = (TextView) itemView.findViewById(R.id.tv_question_mandatory);
        progressBar = (ProgressBar) itemView.findViewById(R.id.image_pb);
        // The progress bar starts hidden, and nothing in this class shows it.
        progressBar.setVisibility(View.GONE);
        this.listener = listener;
    }


    public void bind(FormField field) {
        try {
            if (field != null) {
                if (mandatoryView != null) {
                    // Reset on every bind because holders are reused; INVISIBLE rather than GONE
                    // keeps the marker's space reserved.
                    mandatoryView.setVisibility(View.INVISIBLE);
                    if (field.getMandatory().equalsIgnoreCase(Constants.FLAG_YES))
                        mandatoryView.setVisibility(View.VISIBLE);
                }
                if (uploadButton != null) {
                    // An asterisk on the upload button marks the image as required.
                    if (field.getImgMandatory().equalsIgnoreCase(Constants.FLAG_YES))
                        uploadButton.setText("*");
                    // The constant is compared first, so a null image flag reads as no and the
                    // upload button is hidden.
                    if (Constants.FLAG_YES.equalsIgnoreCase(field.getImage())) {
                        uploadButton.setVisibility(View.VISIBLE);
                        uploadButton.setOnClickListener(this);

                    } else {
                        uploadButton.setVisibility(View.GONE);
                    }
                    if (cancelButton != null) {
                        cancelButton.setOnClickListener(this);
                    }
                }
                // Example: a field with sequence 3 and name "Price" gets "3. Price" in gray;
                // label-type fields show only the name, in the accent color.
                if ("LB".equals(field.getFieldType())) {
                    labelView.setText(field.getFieldName());
                    labelView.setTextColor(ContextCompat.getColor(labelView.getContext(), R.color.colorAccent));
                } else {
                    labelView.setText(field.getSequence() + ". " + field.getFieldName());
                    labelView.setTextColor(ContextCompat.getColor(labelView.getContext(), R.color.gray_text));
                }

            }
            bindAttachment(field);
        } catch (Exception e) {
            AppLogger.logError("BaseViewHolder", e);
        }

    }
    private void bindAttachment(final FormField field) {
        try {

            // An empty path hides the whole attachment strip, and the other attachment views are
            // left untouched.
            if(StorePulseUtils.isEmptyString(field.getAttachFilePath())) {
                attachmentLayout.setVisibility(View.GONE);
            } else {
                // The File is used only for its name and size; Glide loads from the path string
                // itself.
                File imgFile = new File(field.getAttachFilePath());
                Glide.with(attachmentImage.getContext())
                      .load(field.getAttachFilePath())
                      .centerCrop()
                      .thumbnail(0.5f)
                      .placeholder(R.drawable.image_placeholder)
                      .error(R.drawable.image_placeholder)
                      .dontAnimate()
                      .into(attachmentImage);

                attachmentImage.setVisibility(View.VISIBLE);
                // Size is shown in whole kilobytes by integer division: a 2,500-byte file shows 2
                // followed by the size unit string.
                fileSizeView.setText(String.format("%s %s",
                      imgFile.length() / 1024,
                      attachmentImage.getContext().getString(R.string.TAKE_ACTION_ATTACH_DATA_SIZE)));

                fileNameView.setText(imgFile.getName());

                cancelButton.setVisibility(View.VISIBLE);
                attachmentLayout.setVisibility(View.VISIBLE);
                attachmentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context ctx = attachmentLayout.getContext();
                        // Starting the preview needs an Activity, so a tap from any other context
                        // is ignored.
                        if(ctx instanceof Activity) {
                            ctx.startActivity(ImagePreviewActivity.newIntent((Activity) ctx, field.getAttachFilePath()));
                        }
                    }
                });
            }

        } catch (Exception ex) {
            AppLogger.logError("BaseViewHolder", ex);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null)
            return;

        // Dispatches by view id; bind sets this holder as the click listener on both the upload
        // and the cancel buttons.
        switch (v.getId()) {
            case R.id.survey_attachment_image_upload:
                // An upload tap reports the row position together with true.
                listener.onItemToggled(getAdapterPosition(), true);
                break;
            case R.id.survey_attachment_image_cancel:
                // A cancel tap reports the row position with a null value.
                listener.onItemsLoaded(getAdapterPosition(), null);
                break;
        }
    }
}
