/*
 * Binds a score row for a tagged question: a bold label followed by a smaller grey code and, when
 * the row is expanded, a circular percent bar and a scored/total points line. bind first builds
 * the spanned label and then switches the progress and points views on or off from the question's
 * expanded state and point score.
 */
package com.valmeza.android.storepulse.project.link;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.valmeza.android.components.views.CircularProgressBar;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.form.question.TaggedQuestion;
import com.valmeza.android.storepulse.project.entity.PointScore;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class ScoreViewHolder extends RecyclerView.ViewHolder {
    private final TextView nameText;
    private final TextView progressText;
    private final TextView pointsText;
    private final CircularProgressBar progressBar;
    private final View progressView;

    public ScoreViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.tvName);
        progressText = (TextView) itemView.findViewById(R.id.progressText);
        pointsText = (TextView) itemView.findViewById(R.id.tvPoints);
        progressBar = (CircularProgressBar) itemView.findViewById(R.id.progressBar);
        progressView = itemView.findViewById(R.id.progressView);
    }

    public void bind(final Context context, TaggedQuestion question) {
        String name = question.getLabel();
        String suffix = question.getCode();
        SpannableStringBuilder builder;
        // The name and code are joined in one of three ways. An empty code leaves just a trailing
        // space, a checked question joins them directly, and otherwise " - " goes between them, so
        // name "Safety" with code "A1" unchecked gives "Safety - A1".
        if (StorePulseUtils.isEmptyString(suffix)) {
            builder = new SpannableStringBuilder(name + " ");
        } else {
            if (question.isChecked())
                builder = new SpannableStringBuilder(name + suffix);
            else
                builder = new SpannableStringBuilder(name + " - " + suffix);
        }
        //change font type from question text
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The grey and 0.9-size spans start one character after the name. For "Safety - A1" they
        // cover "- A1", and for an empty code the range is empty.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_text)), name.length() + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(0.9f), name.length() + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameText.setText(builder, TextView.BufferType.SPANNABLE);

        if (question.isExpanded()) {
            progressView.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            // "%%" prints a literal percent sign, so a percent of 75 is shown as "75" formatted by
            // formatInteger followed by "%".
            progressText.setText(String.format("%s%%", StorePulseUtils.formatInteger(question.getPercent())));
            progressBar.setProgress(question.getPercent(), 1500);

            PointScore score = question.getPointScore();
            // The points line starts hidden and is shown only when a score exists and its total is
            // zero or more. The scored and total points are both formatted by formatInteger and
            // shown as "scored/total".
            pointsText.setVisibility(View.GONE);
            if (score != null) {
                float total = score.getTotalPoint();
                float scored = score.getPointScored();
                if (total >= 0) {
                    pointsText.setVisibility(View.VISIBLE);
                    pointsText.setText(String.format("%s : %s/%s", context.getString(R.string.SCORED_POINTS), StorePulseUtils.formatInteger(scored), StorePulseUtils.formatInteger(total)));
                }
            }

        } else {
            // A collapsed row hides the progress area and the points line.
            progressView.setVisibility(View.GONE);
            pointsText.setVisibility(View.GONE);
        }
    }
}
