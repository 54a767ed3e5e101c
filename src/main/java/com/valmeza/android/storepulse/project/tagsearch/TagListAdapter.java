/*
 * Displays a list of tag strings in a RecyclerView, with every occurrence of the current query
 * highlighted in each row. Each row's root view is a CustomTextView inflated from the item layout,
 * and binding passes its text through highlightText. The tags list and query are shared by binding
 * and by the row click handler, which looks up the tapped tag by adapter position and hands it to
 * the optional listener.
 */
package com.valmeza.android.storepulse.project.tagsearch;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.TagViewHolder> {
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<String> tags;
    private String query;
    private TagClickListener clickListener;

    public TagListAdapter(String query, List<String> tags) {
        this.query = query;
        this.tags = tags;
    }

    public void setClickListener(TagClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        bindTag(holder, position);
    }

    public TagViewHolder createTagHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_list, parent, false);
        return new TagViewHolder(view);
    }

    public void bindTag(TagViewHolder holder, int position) {
        // Looks the tag up through the holder's adapter position rather than the position
        // argument.
        String tag = tags.get(holder.getAdapterPosition());
        highlightText(holder.textView, tag);
    }

    @Override
    public int getItemCount() {
        return (tags != null) ? tags.size() : 0;
    }

    class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CustomTextView textView;

        public TagViewHolder(View itemView) {
            super(itemView);
            // The inflated root of item_tag_list is cast directly, so that layout's root must be a
            // CustomTextView or construction throws ClassCastException.
            this.textView = (CustomTextView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A listener is optional; without one, taps do nothing.
            if (clickListener != null)
                clickListener.onTagClick(tags.get(getAdapterPosition()));
        }
    }

    // Highlights every case-insensitive occurrence of the query in the tag text
    private void highlightText(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            // Matching runs on the decoded plain text, so entities count as single characters: the
            // tag "a&amp;b" becomes "a&b", and the query "&b" matches offsets 1 to 3.
            String title = Html.fromHtml(text).toString();
            // Parsed a second time as a styled copy whose characters line up with title, so the
            // match offsets apply to it directly.
            Spannable spanText = (Spannable) Html.fromHtml(text);
            // Pattern.quote makes the query literal, so "a.b" matches only "a.b", and (?i) ignores
            // case; an empty query yields only zero-length matches and so no visible highlight.
            Pattern pattern = Pattern.compile("(?i)" + Pattern.quote(String.valueOf(this.query)));
            Matcher matcher = pattern.matcher(title);
            while (matcher.find()) {
                spanText.setSpan(new BackgroundColorSpan(ContextCompat.getColor(textView.getContext(), R.color.text_highlight)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Black text is forced inside the highlight so the match stays readable on the
                // highlight background.
                spanText.setSpan(new ForegroundColorSpan(Color.BLACK), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spanText, TextView.BufferType.SPANNABLE);
        }
    }

    public interface TagClickListener {
        void onTagClick(String tag);
    }
}
