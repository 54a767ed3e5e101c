/*
 * Shows a rating-grid question: one row per Option label, each with a horizontal list of the same
 * NumericStep scale handled by an OptionsAdapter. The constructor parses the steps from the
 * question's sub-question JSON. It then makes sure the question has an answer object with a
 * response list, creating default items through createAnswers when none exists, and passes those
 * selections to a PulseStore. Each row's OptionsAdapter reads and updates the items in that
 * response.
 */
package com.valmeza.android.storepulse.project.form.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.answer.Answer;
import com.valmeza.android.storepulse.project.form.answer.AnswerItem;
import com.valmeza.android.storepulse.project.form.option.Option;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.form.question.NumericStep;
import com.valmeza.android.storepulse.project.pulse.repository.PulseStore;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class RatingsGroupAdapter extends RecyclerView.Adapter{

    Context context;
    ArrayList<Option> labels;
    BaseQuestion question;
    private ArrayList<NumericStep> options;
    private boolean showAnswers;

    class RatingsGroupHolder extends RecyclerView.ViewHolder {
        RecyclerView ratingList;
        public TextView labelView;

        public RatingsGroupHolder(View view) {
            super(view);
            labelView = view.findViewById(R.id.tvLabel);
            ratingList = view.findViewById(R.id.ratingList);
            // The horizontal layout manager is set once per holder; only the inner adapter is
            // replaced on each bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ratingList.setLayoutManager(layoutManager);

        }
    }

    public RatingsGroupHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ratings_option,
                parent, false);
        return new RatingsGroupHolder(view);
    }

    public void bindHolder(RatingsGroupHolder holder, int position) {
        int adapterPosition = holder.getAdapterPosition();
        Option label = labels.get(adapterPosition);
        holder.labelView.setText(label.getLabel());
        // A new OptionsAdapter is made on every bind. showAnswers is passed as its readOnly
        // argument, so when answers are being displayed the steps can't be tapped.
        OptionsAdapter adapter = new OptionsAdapter(context, question, label, options, showAnswers);
        holder.ratingList.setAdapter(adapter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RatingsGroupHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    public RatingsGroupAdapter(ArrayList<Option> labels, Context context,
                               BaseQuestion question, boolean showAnswers) {
        this.labels = labels;
        this.context = context;
        this.question = question;
        this.showAnswers = showAnswers;
        // The steps are parsed once and the same list is handed to every row, so all labels show
        // the same scale.
        options = StorePulseUtils.createGson().fromJson(question.getSubQuestion(), new TypeToken<ArrayList<NumericStep>>(){}.getType());
        Answer answer = question.getAnswerObject();
        // Covers two cases. With no answer object, a new Answer gets the created items. With an
        // answer but a null response, the existing answer keeps its other data and only gains the
        // items. In both cases the answer is set back on the question, so OptionsAdapter finds a
        // response.
        if(answer == null || answer.getResponse() == null){
            ArrayList<AnswerItem> answers = question.createAnswers(context);
            if(answer == null)
                answer = new Answer();
            answer.setResponse(answers);
            question.setAnswerObject(answer);
        }
        // This runs on every construction, including when the answers already existed, and saves
        // the response as it currently stands.
        PulseStore store = new PulseStore().withQuestion(question);
        store.saveSelections(answer.getResponse());

    }
}
