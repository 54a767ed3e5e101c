/*
 * Shows the comma-separated search tags of a SearchCriteria as removable chips in a FlexboxLayout
 * and keeps the item's tag string in step with them. configure stores the item and listener, makes
 * the whole row a click target and renders the chips from getTagForSearch. onClick tells apart the
 * chips' delete icons, whose view tag holds the chip's child index, from clicks on the row. A row
 * click opens the tag selection screen through the listener.
 */
package com.valmeza.android.storepulse.project.smartsearch.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.valmeza.android.components.activities.SmartSearchTagSelectionActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.callback.ActivityCallback;
import com.valmeza.android.storepulse.project.model.CodedLabel;
import com.valmeza.android.storepulse.project.model.SearchCriteria;
import com.valmeza.android.storepulse.util.AppLogger;

public class TagViewHolder extends SmartSearchViewHolder implements View.OnClickListener {

    private FlexboxLayout tagLayout;

    public TagViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        tagLayout = (FlexboxLayout) itemView.findViewById(R.id.flexBox);
    }

    @Override
    public void configure(SearchCriteria item, ActivityCallback listener, CodedLabel label) {
        this.item = item;
        this.listener = listener;
        itemView.setOnClickListener(this);
        renderTags(item.getTagForSearch());
    }

    private void renderTags(String tags) {

        // Null or empty tags hide the layout and leave any chips from an earlier bind in place.
        if (TextUtils.isEmpty(tags)) {
            tagLayout.setVisibility(View.GONE);
            return;
        }

        // Each comma-separated part becomes one chip, so "a,b" gives two chips. split drops
        // trailing empty parts, so "a,b," also gives two.
        String[] tagArray = tags.split(",");
        if (tags.length() > 0) {
            tagLayout.removeAllViews();
            tagLayout.setVisibility(View.VISIBLE);
            for (String s : tagArray) {
                View v = LayoutInflater.from(itemView.getContext()).inflate(R.layout.smart_search_tag, tagLayout, false);
                ((TextView) v.findViewById(R.id.tagText)).setText(s);
                ImageView deleteIcon = (ImageView) v.findViewById(R.id.ivDeleteTag);
                // The index is read before addView, so it equals the chip's position in the
                // layout; onClick relies on it to remove the right chip.
                int index = tagLayout.getChildCount();
                deleteIcon.setTag(index);
                deleteIcon.setOnClickListener(this);
                tagLayout.addView(v, index);
            }
        } else
            tagLayout.setVisibility(View.GONE);


    }

    @Override
    public void onClick(View v) {

        try {
            if (v.getId() == R.id.ivDeleteTag) {
                // Removing a chip shifts the later ones down by one. The loop therefore rewrites
                // every delete icon's tag to its new index and rebuilds the string from the
                // remaining texts. For example, removing index 0 from a,b,c leaves b,c with tags 0
                // and 1.
                int i = (int) v.getTag();
                tagLayout.removeViewAt(i);

                StringBuilder sb = new StringBuilder();
                for (int index = 0; index < tagLayout.getChildCount(); index++) {
                    View child = tagLayout.getChildAt(index);
                    ImageView deleteTag = (ImageView) child.findViewById(R.id.ivDeleteTag);
                    deleteTag.setTag(index);
                    TextView textView = (TextView) child.findViewById(R.id.tagText);

                    sb.append(textView.getText().toString());
                    sb.append(",");
                }

                // The trailing comma is cut off. With no chips left the string is empty, and the
                // layout is hidden below.
                String tags = !TextUtils.isEmpty(sb.toString()) ? sb.substring(0, sb.length() - 1) : "";
                item.setTagForSearch(tags);

                if (sb.length() < 1) {
                    tagLayout.setVisibility(View.GONE);
                }
            } else {
                // Any other click starts the tag selection screen with the current tags, passing
                // viewType and request code 3333 to startForResult.
                if (listener != null) {
                    Intent i = new Intent(itemView.getContext(), SmartSearchTagSelectionActivity.class);
                    i.putExtra("TAGS", item.getTagForSearch());
                    listener.startForResult(viewType, 3333, i);
                }
            }
        } catch (Exception e) {
            // Any exception in either branch is logged here instead of leaving the click handler.
            AppLogger.error("SmartSearchTagAutoCompl", e);
        }

    }
}
