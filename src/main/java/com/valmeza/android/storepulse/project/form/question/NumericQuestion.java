/*
 * Numeric question that checks its first answer value against the minNum and maxNum bounds.
 * validate adds messages to the inherited errors list and returns false if any exist. On success
 * it sets the list to null. A read-only question ("Y") skips every check.
 */
package com.valmeza.android.storepulse.project.form.question;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;

import java.util.ArrayList;

public class NumericQuestion extends BaseQuestion {

    @SerializedName("minNum")
    private String minNum;
    @SerializedName("maxNum")
    private String maxNum;
    /**
     * Held and exposed as text; validate here does not read it.
     */
    @SerializedName("allowDecimal")
    private String allowDecimal;

    public String getMinNum() {
        return minNum;
    }

    public String getMaxNum() {
        return maxNum;
    }

    public String getAllowDecimal() {
        return allowDecimal;
    }

    @Override
    public boolean validate(Context context) {
        super.validate(context);
        // Created only when absent, so entries already in the list count toward failure.
        if (errors == null) errors = new ArrayList<>();
        if (!"Y".equals(readOnlyFlag)) {
            if (this.isRequired() && (this.getAnswerObject() == null || this.getAnswerObject().getResponse() == null || this.getAnswerObject().getResponse().size() <= 0)) {
                errors.add(context.getString(R.string.FIELD_MANDATORY));
            }

            if (this.getAnswerObject() != null && this.getAnswerObject().getResponse() != null && this.getAnswerObject().getResponse().size() > 0) {
                String val = ((AnswerItem) this.getAnswerObject().getResponse().get(0)).getValue();
                // The range check runs only when both bounds and the value are non-empty. If
                // either bound is missing, any value passes here.
                if (!TextUtils.isEmpty(minNum) && !TextUtils.isEmpty(maxNum) && !TextUtils.isEmpty(val)) {
                    try {
                        // Bounds are inclusive. With minNum "1" and maxNum "10", the value "10"
                        // passes and "10.5" gives the range error. Text that is not a number, such
                        // as "abc", throws and is reported with the mandatory message instead.
                        double value = Double.parseDouble(val);
                        double minValue = Double.parseDouble(minNum);
                        double maxValue = Double.parseDouble(maxNum);

                        if (value < minValue || value > maxValue) {
                            errors.add(String.format(context.getString(R.string.NUM_RANGE_ERROR), minNum, maxNum));
                        }
                    } catch (Exception e) {
                        errors.add(context.getString(R.string.FIELD_MANDATORY));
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
