/*
 * Date question that checks its first answer value against the date pattern held in format.
 * validate adds messages to the inherited errors list and returns false if any error exists. On
 * success it sets the list to null. A read-only question ("Y") skips both the required check and
 * the format check.
 */
package com.valmeza.android.storepulse.project.form.question;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DateQuestion extends BaseQuestion {

    /**
     * A SimpleDateFormat pattern from JSON. It is used both to parse the answer and as its
     * required exact length.
     */
    @SerializedName("format")
    private String format;

    public String getFormat() {
        return format;
    }

    @Override
    public boolean validate(Context context) {
        super.validate(context);
        // Created only when absent, so entries already in the list stay and count toward failure.
        if (errors == null) errors = new ArrayList<>();
        if (!"Y".equals(readOnlyFlag)) {
            // A required question with no response gets two messages, the mandatory one and the
            // expected-format one.
            if (this.isRequired() && (this.getAnswerObject() == null || this.getAnswerObject().getResponse() == null || this.getAnswerObject().getResponse().size() <= 0)) {
                errors.add(context.getString(R.string.FIELD_MANDATORY));
                errors.add(String.format(context.getString(R.string.DATE_TYPE_ERROR), format));
            }

            if (this.getAnswerObject() != null && this.getAnswerObject().getResponse() != null && this.getAnswerObject().getResponse().size() > 0) {
                // Only the first response item is checked; later items are ignored.
                String val = ((AnswerItem) this.getAnswerObject().getResponse().get(0)).getValue();
                if (!TextUtils.isEmpty(val)) {
                    try {
                        // Strict parsing rejects impossible dates such as 31/02. The length check
                        // then catches input that parses but is not in the exact shape. For
                        // example, with "dd/MM/yyyy" the value "1/2/2024" has length 8, not 10,
                        // and "01/02/2024x" has length 11, because parse ignores trailing text.
                        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
                        formatter.setLenient(false);
                        Date date = formatter.parse(val);
                        if (date == null || val.length() != format.length()) {
                            errors.add(String.format(context.getString(R.string.DATE_TYPE_ERROR), format));
                        }
                    } catch (Exception e) {
                        errors.add(String.format(context.getString(R.string.DATE_TYPE_ERROR), format));
                    }
                }
            }

        }
        if (errors.size() > 0) {
            return false;
        } else {
            // Set to null on success, so callers see null rather than an empty list for a valid
            // answer.
            errors = null;
            return true;
        }
    }
}
