/*
 * Shows a range question as a slider with labels for its start, end and current value. setQuestion
 * reads end, start and step as integers through parseIntOrDefault and configures the slider. It
 * then restores the thumb from the first saved response value or, when no answer object exists,
 * from the question's default, and stores that value again. While editable, each thumb move stores
 * the new value and updates the current label; read-only bindings swallow touches instead.
 */
package com.valmeza.android.storepulse.project.link;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valmeza.android.components.views.Slider;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.RangeQuestion;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class GaugeViewHolder extends QuestionViewHolder {
    /**
     * Single-thumb slider; only thumb 0 is read or positioned here.
     */
    Slider slider;

    TextView maxLabel;
    TextView minLabel;
    TextView currentLabel;

    public GaugeViewHolder(View itemView, FormLauncher.WalkListener listener, boolean mReadonly) {
        super(itemView, listener, mReadonly);
        LayoutInflater layoutInflater = LayoutInflater.from(itemView.getContext());
        View answerView = layoutInflater.inflate(R.layout.question_guage, null);
        slider = (Slider) answerView.findViewById(R.id.seekBar);

        maxLabel = (TextView) answerView.findViewById(R.id.tvMaxStep);
        minLabel = (TextView) answerView.findViewById(R.id.tvMinStep);
        currentLabel = (TextView) answerView.findViewById(R.id.tvCurrentStep);


        addAnswerView(answerView);
    }

    @Override
    public void setQuestion(final BaseQuestion question) {
        super.setQuestion(question);

        final RangeQuestion rangeQuestion = (RangeQuestion) question;
        // Bounds and step are kept as strings on the question; for example start "0", end "10" and
        // step "2" give a slider from 0 to 10 in steps of 2.
        final int maxProgress = StorePulseUtils.parseIntOrDefault(rangeQuestion.getStepEnd());
        final int minProgress = StorePulseUtils.parseIntOrDefault(rangeQuestion.getStepStart());
        final int stepSize = StorePulseUtils.parseIntOrDefault(rangeQuestion.getStepSize());

        slider.setMax(maxProgress);
        slider.setMin(minProgress);
        slider.setStep(stepSize);

        // Both the question flag and the holder flag must allow editing before moves are stored.
        if (!"Y".equals(question.getReadOnlyFlag()) && !readOnly) {
            slider.setOnThumbValueChangeListener(new Slider.OnThumbValueChangeListener() {
                @Override
                public void onValueChanged(Slider slider, Slider.Thumb thumb, int thumbIndex, int progress) {
                    saveSliderValue(rangeQuestion, progress);
                    currentLabel.setText(String.valueOf(progress));
                }
            });
        }
        // The labels show the raw strings, not the parsed integers.
        maxLabel.setText(rangeQuestion.getStepEnd());
        minLabel.setText(rangeQuestion.getStepStart());

        Answer answer = rangeQuestion.getAnswerObject();
        // An existing answer object takes precedence even when its response is empty or blank; the
        // default is used only when there is no answer object at all.
        if (answer != null) {
            if (answer.getResponse() != null) {
                ArrayList<AnswerItem> options = answer.getResponse();
                if (!StorePulseUtils.isEmptyList(options)) {
                    if (StorePulseUtils.isEmptyString(options.get(0).getValue()) == false) {
                        // Restoring also stores the value again, so a saved "6" yields an item
                        // with key and value "6" once more.
                        slider.getThumb(0).setValue(StorePulseUtils.parseIntOrDefault(options.get(0).getValue()));
                        currentLabel.setText(String.valueOf(options.get(0).getValue()));
                        saveSliderValue(question, StorePulseUtils.parseIntOrDefault(options.get(0).getValue()));
                    }

                }
            }
        } else if (!TextUtils.isEmpty(question.getDefaultValue())) {
            slider.getThumb(0).setValue(StorePulseUtils.parseIntOrDefault(question.getDefaultValue()));
            currentLabel.setText(String.valueOf(question.getDefaultValue()));
            saveSliderValue(question, StorePulseUtils.parseIntOrDefault(question.getDefaultValue()));

        }

        currentLabel.setVisibility(View.VISIBLE);
        maxLabel.setVisibility(View.VISIBLE);
        minLabel.setVisibility(View.VISIBLE);


        // Returning true consumes every touch so the thumb cannot move. Clearing the listener
        // restores normal handling when a reused holder becomes editable.
        if ("Y".equals(question.getReadOnlyFlag()) || readOnly)
            slider.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // disable touch here
                    return true;
                }
            });
        else
            slider.setOnTouchListener(null);
    }


    /**
     * Key and value both hold the progress as a decimal string, in a list of exactly one item.
     */
    private void saveSliderValue(BaseQuestion question, int progress) {

        ArrayList array = new ArrayList();
        AnswerItem answerItem = new AnswerItem();
        answerItem.setKey(String.valueOf(progress));
        answerItem.setValue(String.valueOf(progress));
        array.add(answerItem);
        question.store(false, array);
    }
}
