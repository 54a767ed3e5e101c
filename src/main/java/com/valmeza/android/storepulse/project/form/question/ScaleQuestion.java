/*
 * Models a grid question in which each option is a row and each NumericStep parsed from
 * subQuestion is a column. createAnswers builds one blank response per row, validate requires
 * every row to be filled when the question is required, and getPoints adds the points of the step
 * picked in each row.
 */
package com.valmeza.android.storepulse.project.form.question;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ScaleQuestion extends BaseQuestion {

    @Override
    public boolean validate(Context ctx) {
        // The base check leaves errors null or holding the attachment message, and the scale
        // messages are added after it.
        super.validate(ctx);

        if (this.errors == null) {
            this.errors = new ArrayList<>();
        }

        if (!"Y".equals(readOnlyFlag)) {
            if (isRequired()) {
                // A missing answer or response list is reported as a missing field. An empty list
                // matches neither branch, so it adds no message here.
                if (getAnswerObject() == null
                        || getAnswerObject().getResponse() == null) {
                    this.errors.add(ctx.getString(R.string.FIELD_MANDATORY));
                } else if (getAnswerObject() != null
                        && getAnswerObject().getResponse() != null
                        && getAnswerObject().getResponse().size() > 0) {
                    ArrayList<?> items = getAnswerObject().getResponse();
                    int size = items.size();
                    int empty = 0;
                    // Counts blank rows, but the message is added once no matter how many there
                    // are. For example, 3 rows with 1 blank give one ALL_FIELDS_MANDATORY message.
                    for (int i = 0; i < size; i++) {
                        AnswerItem ai = (AnswerItem) items.get(i);
                        if (TextUtils.isEmpty(ai.getValue())) empty++;
                    }
                    if (empty > 0) {
                        this.errors.add(ctx.getString(R.string.ALL_FIELDS_MANDATORY));
                    }
                }
            }
        }

        if (this.errors.size() > 0) {
            return false;
        } else {
            this.errors = null;
        }
        return true;
    }

    /**
     * One entry per option, keyed by the option label and tied to it by optionId, with an empty
     * value. The empty value is what validate counts as an unanswered row until the user picks a
     * step.
     */
    @Override
    public ArrayList<?> createAnswers(Context ctx) {

        ArrayList<Option> options = getOptionList(ctx);
        ArrayList<AnswerItem> items = new ArrayList<>();

        for (int i = 0; i < options.size(); i++) {
            AnswerItem answerItem = new AnswerItem();
            Option option = options.get(i);
            answerItem.setKey(option.getLabel());
            answerItem.setOptionId(option.getId());
            answerItem.setValue("");
            items.add(answerItem);
        }
        return items;
    }

    @Override
    public float getPoints(Context ctx) {
        float sum = 0;
        final Answer answerObject = getAnswerObject();
        if (answerObject != null
                && answerObject.getResponse() != null) {
            ArrayList<Option> options = getOptionList(ctx);
            Gson gson = StorePulseUtils.createGson();
            Type steType = new TypeToken<ArrayList<NumericStep>>() {
            }.getType();
            // The steps are parsed again from subQuestion on every call, with no caching.
            ArrayList<NumericStep> steps = gson.fromJson(this.getSubQuestion(), steType);

            ArrayList<?> items = answerObject.getResponse();
            // Item k is paired with option k, so response order must follow option order. For each
            // step, every row answered with it adds the step's points. With steps "1"=0 and "2"=5
            // and two rows both answered "2", the sum is 10.
            for (int i = 0; i < steps.size(); i++) {
                NumericStep ste = steps.get(i);
                for (int k = 0; k < items.size(); k++) {
                    Option option = options.get(k);
                    AnswerItem ai = (AnswerItem) items.get(k);
                    // A row scores only if its optionId matches the option at the same position
                    // and its value equals the step id.
                    if (ai.getOptionId().equals(option.getId()) && ai.getValue().equals(ste.getId())) {
                        sum += StorePulseUtils.parseFloatOrDefault(ste.getPoints());
                    }
                }
            }
        }
        return sum;
    }
}
