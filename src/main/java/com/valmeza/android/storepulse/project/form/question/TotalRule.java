/*
 * Validates a question whose options each take a number and whose last entry holds their total.
 * getOptionList appends a TOTAL option to the parsed options, and createAnswers builds one empty
 * answer item per option in that order. validate checks that either all or none of the items are
 * filled, then compares the last item's value with a rule chosen by formatType: exactly 100, a
 * user-set figure, or a min–max range.
 */
package com.valmeza.android.storepulse.project.form.question;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class TotalRule extends BaseQuestion {
    @SerializedName("formatType")
    private String formatType;
    @SerializedName("userInput")
    private String userInput;
    @SerializedName("allowDecimal")
    private String allowDecimal;
    @SerializedName("maxNum")
    private String maxNum;
    @SerializedName("minNum")
    private String minNum;

    public String getAllowDecimal() {
        return allowDecimal;
    }

    @Override
    public ArrayList<Option> getOptionList(Context context) {
        if (optionList == null && !TextUtils.isEmpty(optionsJson)) {
            optionList = super.getOptionList(context);
            Option option = new Option();
            option.setLabel(context.getString(R.string.TOTAL));
            option.setKey("TOTAL");
            option.setId(String.valueOf(optionList.size()));
            optionList.add(option);
        }
        return optionList;
    }

    @Override
    public ArrayList<?> createAnswers(Context context) {
        ArrayList<AnswerItem> answers = new ArrayList<>();
        ArrayList<Option> options = getOptionList(context);
        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);
            AnswerItem ans = new AnswerItem();
            ans.setKey(option.getLabel());
            ans.setValue("");
            ans.setOptionId(option.getId());
            answers.add(ans);
        }
        return answers;
    }
    @Override
    public boolean validate(Context context) {
        super.validate(context);
        if (errors == null)
            errors = new ArrayList<>();
        if (! "Y".equals(readOnlyFlag)) {
            // Mandatory fails here only when there is no response list at all. A list of all-empty
            // values passes this branch and is checked below.
            if (isRequired() && (getAnswerObject() == null
                    || getAnswerObject().getResponse() == null
                    || getAnswerObject().getResponse().size() <= 0)) {
                errors.add(context.getString(R.string.FIELD_MANDATORY));
            } else if (getAnswerObject() != null
                    && getAnswerObject().getResponse() != null
                    && getAnswerObject().getResponse().size() > 0) {

                // Counts empty values to sort the answer into none, some or all filled.
                int emptyCount = 0;

                ArrayList<AnswerItem> answers = (ArrayList<AnswerItem>) getAnswerObject().getResponse();
                int optionSize = answers.size();
                for (int i = 0; i < optionSize; i++) {
                    if (TextUtils.isEmpty(answers.get(i).getValue()))
                        emptyCount += 1;
                }

                // Some filled and some empty: with four items and one of them empty, the
                // all-fields message is added.
                if (optionSize != emptyCount && emptyCount != 0) {
                    errors.add(context.getString(R.string.ALL_FIELDS_MANDATORY));
                }

                // All empty counts as unanswered only when required; an optional question may stay
                // blank.
                if (isRequired() && emptyCount == optionSize) {
                    errors.add(context.getString(R.string.FIELD_MANDATORY));
                }

                if (emptyCount == 0) {
                    // The last item is read as the total, and totals are compared as floats with
                    // exact equality, so "100" passes the 100-percent rule and "99.9" fails.
                    float totalValue = StorePulseUtils.parseFloatOrDefault(answers.get(answers.size() - 1).getValue());
                    switch (formatType) {
                        case "100-percent":
                            if (totalValue != ((float) 100))
                                errors.add(context.getString(R.string.PERCENT_ERROR));
                            break;
                        case "userdefined":
                            // The target comes from userInput, which is also put into the message.
                            float userInputValue = StorePulseUtils.parseFloatOrDefault(userInput);
                            if (totalValue != userInputValue)
                                errors.add(context.getString(R.string.USER_DEFINED_TOTAL_ERROR, userInput));
                            break;
                        case "range":
                            float minValue = StorePulseUtils.parseFloatOrDefault(minNum);
                            float maxValue = StorePulseUtils.parseFloatOrDefault(maxNum);
                            // Bounds are inclusive: with minNum "10" and maxNum "20", totals of 10
                            // and 20 pass, and 25 adds the range message followed by "10 - 20".
                            if (minValue > totalValue || totalValue > maxValue)
                                errors.add(String.format("%s %s - %s", context.getString(R.string.TOTAL_RANGE_ERR), minNum, maxNum));
                            break;
                        // Any other format type skips the total check.
                        default:
                            break;
                    }
                }
            }
        }
        if ( errors.size() > 0) {
            return false;
        }
        errors = null;
        return true;
    }
}
