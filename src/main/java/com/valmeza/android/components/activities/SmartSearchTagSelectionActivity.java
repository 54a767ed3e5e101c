/*
 * Lets the user edit a list of event tags shown as chips in a FlexboxLayout and returns it as a
 * comma-separated string. Tags passed in under "TAGS" are turned into chips first. The chips
 * always sit before the container's last child, which is never treated as a tag. Typing exactly
 * two characters fetches candidate tags from TagSearcher into the tags field, and each edit
 * filters that cached array into the suggestion list. Choosing a suggestion adds a chip, or
 * flashes the existing one if the tag is already present. Done puts the joined string in the
 * result and closes.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.valmeza.android.components.views.CustomEditText;
import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.animation.HighlightAnimation;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.project.tagsearch.TagListAdapter;
import com.valmeza.android.storepulse.project.tagsearch.TagSearcher;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class SmartSearchTagSelectionActivity extends LogoutActivity implements TextWatcher, View.OnClickListener, TagSearcher.TagSearchCallback, TagListAdapter.TagClickListener {

    private FlexboxLayout tagContainer;
    private CustomEditText searchEditText;
    private CustomTextView noMatchText;
    private RecyclerView suggestionList;
    /**
     * Last candidate set returned by TagSearcher; it is reused for local filtering until the next
     * search replaces it.
     */
    private String[] tags;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_smart_search_tag_selection, StorePulseUtils.isTablet(this));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitleText(getString(R.string.EVENT_TAG));
        View doneBtn = findViewById(R.id.ibUtilityBtn3);
        doneBtn.setVisibility(View.VISIBLE);
        searchEditText = findViewById(R.id.etTextSearch);
        noMatchText = findViewById(R.id.tvNoMatch);
        suggestionList = findViewById(R.id.suggestionList);
        suggestionList.setLayoutManager(new LinearLayoutManager(this));
        suggestionList.addItemDecoration(new ListDividerDecoration(this, R.drawable.bg_diver));
        tagContainer = findViewById(R.id.flexBox);
        doneBtn.setOnClickListener(this);
        searchEditText.addTextChangedListener(this);
        addTagViews(getIntent().getStringExtra("TAGS"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibUtilityBtn3) {
            Intent intent = new Intent();
            intent.putExtra("TAGS", getTagsString());
            setResult(RESULT_OK, intent);
            onBackPressed();

        } else if (id == R.id.ivDeleteTag) {
            // The close button's tag holds the chip's index in the container.
            int tagPos = (int) v.getTag();
            tagContainer.removeViewAt(tagPos);
            // After a removal, every later chip has moved down one place, so all indices are
            // written again; without this a later delete would remove the wrong chip.
            for (int i = 0; i < tagContainer.getChildCount() - 1; i++) {
                View tagView = tagContainer.getChildAt(i);
                ImageView closeBtn = tagView.findViewById(R.id.ivDeleteTag);
                closeBtn.setTag(i);
            }
        }
    }


    @Override
    public void onResults(String[] tags) {
        // Results may arrive after the text has changed, so suggestions are filtered against
        // whatever text is in the field right now.
        this.tags = tags;
        updateSuggestions();
    }

    @Override
    public void onTagClick(String tag) {

        // Wrapping both sides in commas matches whole tags only: with tags "ab,abc", tag "ab"
        // finds ",ab," but tag "b" does not find ",b,".
        if (("," + getTagsString() + ",").contains("," + tag + ",")) {
            for (int i = 0; i < tagContainer.getChildCount() - 1; i++) {
                View tagView = tagContainer.getChildAt(i);
                TextView tagText = tagView.findViewById(R.id.tagText);
                ImageView closeBtn = tagView.findViewById(R.id.ivDeleteTag);
                if (tag.equals(tagText.getText().toString())) {
                    // The chip's text and close icon turn red while the highlight runs and return
                    // to the gray text color when it ends.
                    HighlightAnimation animation = new HighlightAnimation(this, tagView) {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            super.onAnimationStart(animation);
                            tagText.setTextColor(Color.RED);
                            closeBtn.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            tagText.setTextColor(ContextCompat.getColor(SmartSearchTagSelectionActivity.this, R.color.gray_text));
                            closeBtn.setColorFilter(ContextCompat.getColor(SmartSearchTagSelectionActivity.this, R.color.gray_text), PorterDuff.Mode.SRC_IN);

                        }
                    };
                    animation.setDuration(800).start();
                    // Only the first matching chip is flashed, and return skips adding a
                    // duplicate.
                    break;
                }
            }
            return;
        }

        // A single tag with no comma becomes exactly one chip; clearing the text also hides the
        // suggestions again through afterTextChanged.
        addTagViews(tag);
        searchEditText.setText("");
        suggestionList.setVisibility(View.GONE);

    }

    /**
     * Matches are case-insensitive substring tests against the cached tags. For "ST" and tags
     * {"Store","Test","Misc"}, "Store" and "Test" are listed and the no-match text is hidden.
     */
    private void updateSuggestions() {
        String constraint = searchEditText.getText().toString();
        if (tags != null && tags.length > 0 && !TextUtils.isEmpty(constraint)) {
            ArrayList<String> results = new ArrayList<>();
            for (String tag : tags) {
                if (tag.toLowerCase().contains(constraint.toLowerCase())) {
                    results.add(tag);
                }
            }

            if (!StorePulseUtils.isEmptyList(results)) {
                suggestionList.setVisibility(View.VISIBLE);
                TagListAdapter tagListAdapter = new TagListAdapter(constraint, results);
                suggestionList.setAdapter(tagListAdapter);
                tagListAdapter.setClickListener(this);

                noMatchText.setVisibility(View.GONE);
            } else {
                noMatchText.setVisibility(View.VISIBLE);
                suggestionList.setVisibility(View.GONE);
            }
        } else {
            // With no cached tags, any typed text counts as no match, and empty text hides the
            // message.
            if (!TextUtils.isEmpty(constraint)) {
                noMatchText.setVisibility(View.VISIBLE);
            } else {
                noMatchText.setVisibility(View.GONE);
            }
            suggestionList.setVisibility(View.GONE);
        }
    }

    private String getTagsString() {
        StringBuilder dataBuilder = new StringBuilder();
        // Stops before the last child, which is never a tag.
        for (int i = 0; i < tagContainer.getChildCount() - 1; i++) {
            View tagView = tagContainer.getChildAt(i);
            String text = ((TextView) tagView.findViewById(R.id.tagText)).getText().toString();
            dataBuilder.append(text).append(",");
        }
        // Drops the trailing comma: chips "a" and "b" build "a,b," and return "a,b"; with no chips
        // the result is "".
        return !TextUtils.isEmpty(dataBuilder.toString()) ? dataBuilder.substring(0, dataBuilder.length() - 1) : "";
    }

    private void addTagViews(String tagsString) {
        if (TextUtils.isEmpty(tagsString)) {
            return;
        }
        // Each comma-separated piece becomes its own chip; empty pieces in the middle, as in
        // "a,,b", produce an empty chip.
        String[] tags = tagsString.split(",");
        if (tagsString.length() > 0) {
            for (String tag : tags) {
                View tagView = LayoutInflater.from(this).inflate(R.layout.smart_search_tag, tagContainer, false);
                TextView tagText = tagView.findViewById(R.id.tagText);
                tagText.setText(tag);
                ImageView closeBtn = tagView.findViewById(R.id.ivDeleteTag);
                // Inserting at childCount - 1 places the chip just before the last child and gives
                // its close button the index it ends up at.
                int position = tagContainer.getChildCount() - 1;
                closeBtn.setTag(position);
                closeBtn.setOnClickListener(this);
                tagContainer.addView(tagView, position);
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = searchEditText.getText().toString();
        // A remote search fires only when the length is exactly 2, so for longer text the later
        // filtering relies on the candidates already fetched.
        if (!TextUtils.isEmpty(text) && text.length() == 2) {
            TagSearcher.getInstance().search(text, this);
        }
        updateSuggestions();
    }


}
