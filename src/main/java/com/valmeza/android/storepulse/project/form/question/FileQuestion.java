/*
 * File-attachment question whose validate checks the attachments for two things: that at least one
 * exists when the question is mandatory, and that their total size stays within the configured
 * limit. Errors go into the inherited errors list. The method returns false if any were added and
 * sets the list to null on success. A read-only question ("Y") skips both checks.
 */
package com.valmeza.android.storepulse.project.form.question;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class FileQuestion extends BaseQuestion {

    /**
     * Unit of the size limit; "mb" in any letter case selects megabytes, and anything else, or
     * empty, means kilobytes.
     */
    @SerializedName("fileUnit")
    protected String fileUnit;
    /**
     * Size limit as text, parsed with parseIntOrDefault.
     */
    @SerializedName("fileSize")
    protected String fileSize;

    @Override
    public boolean validate(Context context) {
        super.validate(context);

        // Unlike the other question types, this replaces the list with a new one, so the result
        // depends only on the checks below.
        errors = new ArrayList<>();
        if (!"Y".equals(readOnlyFlag)) {
            // The question counts as mandatory when either mandatoryFlag or attachMandatory is
            // "Y". In that case having no attachments at all adds the mandatory message.
            if (("Y".equals(this.mandatoryFlag) || "Y".equals(this.attachMandatory)) && (this.getAttachments() == null || this.getAttachments().size() <= 0)) {
                boolean hasField = false;
                ArrayList<Attachment> attachments = this.getAttachments();
                if (!StorePulseUtils.isEmptyList(attachments)) {
                    for (int i = 0; i < attachments.size(); ++i) {
                        if ("F".equals(attachments.get(i).getType())) {
                            hasField = true;
                            break;
                        }
                    }
                }

                if (!hasField) {
                    errors.add(context.getString(R.string.FIELD_MANDATORY));
                }
            }

            if (this.getAttachments() != null && this.getAttachments().size() > 0) {
                long attachSize = 0L;
                ArrayList<Attachment> attachments = this.getAttachments();
                if (attachments != null && attachments.size() > 0) {
                    for (int i = 0; i < attachments.size(); ++i) {
                        Attachment attachment = attachments.get(i);
                        // Attachments of type "U" are left out of the size total.
                        if (!"U".equals(attachment.getType())) {
                            attachSize += attachment.getSize();
                        }
                    }
                    // The limit is the number times 1024, or times 1024 twice for MB. For example,
                    // fileSize "5" with unit "MB" gives 5,242,880, and with "KB" gives 5,120. The
                    // sum of the counted attachment sizes must not exceed this.
                    int size = StorePulseUtils.parseIntOrDefault(this.fileSize);
                    if (attachSize > (!TextUtils.isEmpty(this.fileUnit) && this.fileUnit.toLowerCase().equals("mb") ? size * 1024 * 1024
                            : size * 1024)) {
                        // The message shows fileSize and fileUnit exactly as configured.
                        errors.add(context.getString(R.string.ATTACH_ERROR, this.fileSize,
                                this.fileUnit));
                    }
                }
            }
        }

        if (errors.size() > 0) {
            return false;
        } else {
            errors = null;
            return true;
        }
    }
}
