/*
 * Adds choice behaviour on top of BaseQuestion: the parsed option list gains built-in "NA" and
 * "OTHER" options when their flags are "Y", validation adds a required-answer check to the base
 * attachment check, and getPoints adds up the points of every option that a response item matches
 * by value or by key.
 */
package com.valmeza.android.storepulse.project.form.question;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class ChoiceQuestion extends BaseQuestion {

    /**
     * text input needed
     */
    @SerializedName(value = "needTextInput")
    private String textInputNeeded;


    /**
     * comment | string (Y, N)  show other option for question
     */
    @SerializedName(value = "needOtherOption")
    private String otherOptionNeeded;

    /**
     * comment | string (Y, N)  show NA option for question
     */
    @SerializedName(value = "needNAOption")
    private String naOptionNeeded;


    public String getOtherOptionNeeded(){
        return otherOptionNeeded;
    }

    public String getTextInputNeeded() {
        return textInputNeeded;
    }


    @Override
    public ArrayList<Option> getOptionList(Context ctx) {

        // Extra options are added only while the list is first built and cached, so repeated calls
        // do not add duplicates. Ids carry on from the parsed list: with 3 parsed options, NA gets
        // id "4" and OTHER gets id "5", and NA always comes before OTHER.
        if (optionList == null && !TextUtils.isEmpty(optionsJson)) {
            optionList = super.getOptionList(ctx);

            //Add NA option if needed
            if (!TextUtils.isEmpty(naOptionNeeded) && "Y".equals(naOptionNeeded) && optionList != null) {
                Option naOption = new Option();
                naOption.setLabel(ctx.getString(R.string.NOT_APPLICABLE));
                naOption.setKey("NA");
                naOption.setId(String.valueOf(this.optionList.size() + 1));
                optionList.add(naOption);
            }


            //Add OTHER option if needed
            if (!TextUtils.isEmpty(otherOptionNeeded) && "Y".equals(otherOptionNeeded) && optionList != null) {
                Option otherOption = new Option();
                otherOption.setLabel(ctx.getString(R.string.OTHER));
                otherOption.setKey("OTHER");
                otherOption.setId(String.valueOf(optionList.size() + 1));
                optionList.add(otherOption);
            }
        }
        return optionList;
    }

    @Override
    public boolean validate(Context ctx) {
        // The base check leaves errors null or holding the attachment message, and the
        // required-answer message is added after it.
        super.validate(ctx);

        if (this.errors == null) {
            this.errors = new ArrayList<>();
        }

        // Read-only questions skip the answer check, but they can still fail on the attachment
        // rule.
        if (!"Y".equals(readOnlyFlag)) {
            if (isRequired()) {
                if (getAnswerObject() == null
                        || getAnswerObject().getResponse() == null
                        || getAnswerObject().getResponse().size() <= 0) {
                    this.errors.add(ctx.getString(R.string.FIELD_MANDATORY));
                }
            }
        }

        if (this.errors.size() > 0) {
            return false;
        } else {
            // Set back to null on success, as in the base class, so a null errors list means the
            // question is valid.
            this.errors = null;
        }
        return true;
    }

    @Override
    public ArrayList<?> createAnswers(Context ctx) {
        // Starts with no items, unlike the single blank item from the base class; choices are
        // added as the user picks them.
        return new ArrayList<AnswerItem>();
    }

    @Override
    public float getPoints(Context ctx) {
        // For each option, the response items are scanned. An item with a null value is skipped.
        // An item whose value equals the option key adds that option's points. If the value
        // differs, or the item is "OTHER" with text input "Y", the item's key is compared instead.
        // For example, option "B" worth "2" with item key "B" and value "typed" adds 2. When
        // questionType is "O", the scan for an option stops at its first match, so each option
        // counts at most once.
        ArrayList<Option> optionList = getOptionList(ctx);
        float sum = 0;
        final Answer answerObject = getAnswerObject();
        if (answerObject != null
                && answerObject.getResponse() != null
                && optionList != null) {
            for (int i = 0; i < optionList.size(); i++) {
                Option option = optionList.get(i);
                for (int k = 0, l = answerObject.getResponse().size(); k < l; k++) {
                    AnswerItem ai = (AnswerItem) answerObject.getResponse().get(k);
                    if (ai.getValue() != null) {
                        if ((("OTHER".equals(ai.getKey())) && "Y".equals(getTextInputNeeded()))
                                || !ai.getValue().equals(option.getKey())
                                ) {
                            if (ai.getKey().equals(option.getKey())) {
                                sum += StorePulseUtils.parseFloatOrDefault(option.getPoints());
                                if ("O".equals(questionType)) {
                                    break;
                                }
                            }
                        } else {
                            sum += StorePulseUtils.parseFloatOrDefault(option.getPoints());
                            if ("O".equals(questionType)) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return sum;
    }
}
