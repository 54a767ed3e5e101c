/*
 * Shows a matrix question as a vertical list with one row per sub-question, and each row holds its
 * own nested list of option inputs. The constructor parses the sub-question and option lists from
 * the question's JSON. It also makes sure the question carries an answer object, saving a fresh
 * response grid when none exists. Binding a row picks a child adapter (text, numeric,
 * pick-one/multi or gauge) from the question's sub-type, or from the row's own type when the
 * effective type is "V". It passes the row index so the child reads and writes its own entry of
 * the shared response list.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher.InputListener;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.NumericStep;
import com.valmeza.android.storepulse.project.pulse.repository.PulseStore;

import java.util.ArrayList;

public class MatrixQuestionAdapter extends RecyclerView.Adapter<MatrixQuestionAdapter.MatrixQuestionViewHolder> {

    Context context;
    BaseQuestion question;
    /**
     * Parsed once from the question's sub-question JSON; its size is the row count.
     */
    ArrayList<NumericStep> subQuestions;
    /**
     * Parsed from the options JSON and shared by every row; when null, rows show only their text
     * and get no input adapter.
     */
    ArrayList<Option> options;
    InputListener listener;
    boolean readOnly;

    public MatrixQuestionAdapter(Context context, BaseQuestion question, InputListener listener, boolean readOnly) {
        Gson gson = new Gson();
        this.context = context;
        this.listener = listener;
        this.question = question;
        this.readOnly = readOnly;
        subQuestions = gson.fromJson(question.getSubQuestion(), new TypeToken<ArrayList<NumericStep>>() {
        }.getType());
        options = gson.fromJson(question.getOptionsJson(), new TypeToken<ArrayList<Option>>() {
        }.getType());
        // Child adapters call getAnswerObject().getResponse() directly, so an answer object must
        // exist before any row binds.
        if (question.getAnswerObject() == null) {
            question.setAnswerObject(new Answer());
        }

        // In read-only mode a previously saved answer is left as it is, and a default grid is
        // created only when nothing was saved. Editable mode always calls initAnswers, which
        // itself does nothing if a response is already present.
        if (readOnly) {
            if (!(new PulseStore().withQuestion(question).hasSavedAnswer())) {
                initAnswers();
            }
        } else {
            initAnswers();
        }

    }

    /**
     * Builds the per-row answer lists with the question's createAnswers only when no response
     * exists yet, then attaches them and persists them through PulseStore, so building the adapter
     * again does not overwrite existing answers.
     */
    private void initAnswers() {
        if (question.getAnswerObject().getResponse() == null) {
            ArrayList answerItems = question.createAnswers(context);
            question.getAnswerObject().setResponse(answerItems);
            new PulseStore().withQuestion(question).saveSelections(answerItems);
        }

    }

    @Override
    public MatrixQuestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public MatrixQuestionViewHolder createHolder(ViewGroup viewGroup, int i) {
        return  new MatrixQuestionViewHolder(LayoutInflater.from(context).inflate(R.layout.matrix_question_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MatrixQuestionViewHolder holder, int i) {
        bindHolder(holder, i);
    }

    /**
     * Uses the holder's adapter position rather than i as the row index. That index selects the
     * sub-question and numbers the row for display (index 0 is shown as 1). It also tells the
     * child adapter which entry of the response list belongs to this row.
     */
    public void bindHolder(MatrixQuestionViewHolder holder, int i) {
        int index = holder.getAdapterPosition();
        NumericStep subQuestion = subQuestions.get(index);
        String qnText = context.getString(R.string.mwconfig_subquestion_text, question.getSequenceNo(), index + 1, subQuestion.getLabel());
        holder.questionText.setText(qnText);

        if (options != null) {
            // "V" questions take the input type from each sub-question
            if (!question.getEffectiveType().equals("V")) {
                // Outside the "V" case every row shares the sub-type taken from the question
                // itself.
                if ("T".equals(question.getQuestionSubType())) {
                    MatrixTextAdapter matrixTextAdapter = new MatrixTextAdapter(context,
                            question, options, index, listener, readOnly);
                    holder.optionList.setAdapter(matrixTextAdapter);
                } else if ("N".equals(question.getQuestionSubType())) {
                    MatrixNumericAdapter matrixNumericAdapter = new MatrixNumericAdapter(context,
                            question, options, index, listener, readOnly);
                    holder.optionList.setAdapter(matrixNumericAdapter);
                } else if ("O".equals(question.getQuestionSubType()) || "M".equals(question.getQuestionSubType())) {
                    PickOneOptionAdapter optionAdapter = new PickOneOptionAdapter(context,
                            question, subQuestion, options, index, readOnly);
                    holder.optionList.setAdapter(optionAdapter);
                } else if ("G".equals(question.getQuestionSubType())) {
                    MatrixGaugeAdapter gaugeAdapter = new MatrixGaugeAdapter(context,
                            question, subQuestion, options, index, readOnly);
                    holder.optionList.setAdapter(gaugeAdapter);
                }
            } else {
                // In the "V" case the numeric adapter also receives the sub-question, unlike the
                // non-"V" branch; a type matching none of the four codes sets no adapter on the
                // row's option list.
                if ("T".equals(subQuestion.getType())) {
                    MatrixTextAdapter matrixTextAdapter = new MatrixTextAdapter(context,
                            question, options, index, listener, readOnly);
                    holder.optionList.setAdapter(matrixTextAdapter);
                } else if ("N".equals(subQuestion.getType())) {
                    MatrixNumericAdapter matrixNumericAdapter = new MatrixNumericAdapter(context,
                            question, subQuestion, options, index, listener, readOnly);
                    holder.optionList.setAdapter(matrixNumericAdapter);
                } else if ("O".equals(subQuestion.getType()) || "M".equals(subQuestion.getType())) {
                    PickOneOptionAdapter optionAdapter = new PickOneOptionAdapter(context,
                            question, subQuestion, options, index, readOnly);
                    holder.optionList.setAdapter(optionAdapter);
                } else if ("G".equals(subQuestion.getType())) {
                    MatrixGaugeAdapter gaugeAdapter = new MatrixGaugeAdapter(context,
                            question, subQuestion, options, index, readOnly);
                    holder.optionList.setAdapter(gaugeAdapter);
                }
            }
        }
    }

    /**
     * The row count follows the parsed sub-questions; if the sub-question JSON is null, Gson
     * yields null and this call throws.
     */
    @Override
    public int getItemCount() {
        return subQuestions.size();
    }

    /**
     * Each row's option list gets its vertical LinearLayoutManager once, at creation, so bind only
     * has to swap the adapter.
     */
    class MatrixQuestionViewHolder extends RecyclerView.ViewHolder {
        TextView questionText;
        RecyclerView optionList;

        public MatrixQuestionViewHolder(View itemView) {
            super(itemView);
            questionText = (TextView) itemView.findViewById(R.id.tvQuestionText);
            optionList = (RecyclerView) itemView.findViewById(R.id.matrixOptionList);
            optionList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        }
    }
}
