/*
 * Range question that stores its step start, end and size as text for callers to read. Its
 * validate only requires a non-empty response when the question is required and not read-only. It
 * does not check the answer against the steps. It returns false if any error exists and sets the
 * error list to null on success.
 */
package com.valmeza.android.storepulse.project.form.question;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;

public class RangeQuestion extends BaseQuestion {

    @SerializedName("stepStart")
    private String stepStart;
    @SerializedName("stepEnd")
    private String stepEnd;
    @SerializedName("stepSize")
    private String stepSize;

    public String getStepStart() {
        return stepStart;
    }

    public String getStepEnd() {
        return stepEnd;
    }

    public String getStepSize() {
        return stepSize;
    }

    @Override
    public boolean validate(Context context) {
        super.validate(context);
        // Created only when absent, so entries already in the list also make validation fail.
        if (errors == null)
            errors = new ArrayList<>();
        if (!"Y".equals(readOnlyFlag)) {
            if (this.isRequired() && (this.getAnswerObject() == null || this.getAnswerObject().getResponse() == null || this.getAnswerObject().getResponse().size() <= 0)) {
                errors.add(context.getString(R.string.FIELD_MANDATORY));
            }
        }

        if (errors.size() > 0) {
            return false;
        } else {
            // A valid question leaves errors null rather than empty.
            errors = null;
            return true;
        }
    }
}
