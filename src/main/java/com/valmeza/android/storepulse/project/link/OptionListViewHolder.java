/*
 * Shows option-based questions in one RecyclerView and picks the adapter by the question's runtime
 * type. ChoiceQuestion gets a dropdown adapter for subtype DD and a list adapter otherwise,
 * ScaleQuestion a ratings adapter, TotalRule a totals adapter and MatrixQuestion a matrix adapter.
 * The spinner is hidden in each of these cases. When the chosen adapter implements
 * OptionAdapterListener it is remembered, so setData forwards each new value to it after the base
 * class handles it.
 */
package com.valmeza.android.storepulse.project.link;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.form.adapter.MatrixQuestionAdapter;
import com.valmeza.android.storepulse.project.form.adapter.PickOptionDropdownAdapter;
import com.valmeza.android.storepulse.project.form.adapter.PickOptionListAdapter;
import com.valmeza.android.storepulse.project.form.adapter.RatingsGroupAdapter;
import com.valmeza.android.storepulse.project.form.adapter.TotalsAdapter;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.ChoiceQuestion;
import com.valmeza.android.storepulse.project.form.question.MatrixQuestion;
import com.valmeza.android.storepulse.project.form.question.ScaleQuestion;
import com.valmeza.android.storepulse.project.form.question.TotalRule;

import java.util.ArrayList;

public class OptionListViewHolder extends QuestionViewHolder{
    private Context context;
    private RecyclerView optionList;
    private Spinner spinner;
    /**
     * Shared by every binding; setQuestion sets vertical orientation each time.
     */
    private final LinearLayoutManager layoutManager;
    FormLauncher.InputListener questionListener;
    private OptionAdapterListener adapterListener;

    public OptionListViewHolder(View itemView, FormLauncher.InputListener inputListener, FormLauncher.WalkListener listener, boolean mReadonly) {
        super(itemView, listener, mReadonly);
        LayoutInflater layoutInflater = LayoutInflater.from(itemView.getContext());
        View answerView = layoutInflater.inflate(R.layout.question_option_list, null);
        context = answerView.getContext();
        // Kept for the matrix adapter, the only adapter here that receives it.
        questionListener = inputListener;
        optionList = (RecyclerView) answerView.findViewById(R.id.optionList);
        ((SimpleItemAnimator) optionList.getItemAnimator()).setSupportsChangeAnimations(false);
        spinner = (Spinner) answerView.findViewById(R.id.optionSpinner);
        layoutManager = new LinearLayoutManager(context);
        optionList.setLayoutManager(layoutManager);
        addAnswerView(answerView);
    }

    @Override
    public void setQuestion(BaseQuestion question) {
        super.setQuestion(question);

        // Fetched for every type, though the matrix branch builds its adapter from the question
        // alone.
        ArrayList<Option> optionModels = question.getOptionList(context);
        // Dropping the previous adapter first means a question with no options, or of a type not
        // matched below, shows an empty list instead of a reused holder's old options.
        optionList.setAdapter(null);
        if (question instanceof ChoiceQuestion) {
            ChoiceQuestion choiceQuestion = (ChoiceQuestion) question;
            optionList.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            if ("DD".equals(question.getQuestionSubType())) {
                // The choice, scale and totals branches set an adapter only when at least one
                // option exists.
                if (optionModels != null && optionModels.size() > 0) {
                    PickOptionDropdownAdapter pickOptionDDAdapter = new PickOptionDropdownAdapter(optionModels, context, choiceQuestion, readOnly);
                    optionList.setAdapter(pickOptionDDAdapter);
                }

            } else {
                if (optionModels != null && optionModels.size() > 0) {
                    PickOptionListAdapter pickOptionAdapter = new PickOptionListAdapter(optionModels, context, choiceQuestion, readOnly);
                    optionList.setAdapter(pickOptionAdapter);
                }
            }

        } else if (question instanceof ScaleQuestion) {
            ScaleQuestion scaleQuestion = (ScaleQuestion) question;
            optionList.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            if (optionModels != null && optionModels.size() > 0) {
                RatingsGroupAdapter pickOptionAdapter = new RatingsGroupAdapter(optionModels, context, scaleQuestion, readOnly);
                optionList.setAdapter(pickOptionAdapter);
            }
        } else if (question instanceof TotalRule) {
            TotalRule totalsRule = (TotalRule) question;
            optionList.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            if (optionModels != null && optionModels.size() > 0) {
                TotalsAdapter pickOptionAdapter = new TotalsAdapter(optionModels, context, totalsRule, readOnly);
                optionList.setAdapter(pickOptionAdapter);
            }
        } else if (question instanceof MatrixQuestion) {
            MatrixQuestion matrixQuestion = (MatrixQuestion) question;
            optionList.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // The matrix adapter also receives the InputListener, and it is set even when the
            // option list is empty.
            optionList.setAdapter(new MatrixQuestionAdapter(context, matrixQuestion, questionListener, readOnly));
        }

        // Recomputed on every binding so setData never forwards to an adapter from an earlier
        // question; it is null when there is no adapter or the adapter does not implement the
        // interface.
        RecyclerView.Adapter adapter = optionList.getAdapter();
        if(adapter instanceof OptionAdapterListener){
            adapterListener = (OptionAdapterListener) adapter;
        } else {
            adapterListener = null;
        }
    }

    @Override
    public <T> void setData(T data) {
        // The base class handles the data first; the adapter is then told of the same value.
        super.setData(data);
        if(adapterListener!=null)
            adapterListener.onValueChanged(data);
    }

    /**
     * Implemented by option adapters that need to react when the holder's data changes.
     */
    public interface OptionAdapterListener{
        <T> void onValueChanged(T data);
    }
}
