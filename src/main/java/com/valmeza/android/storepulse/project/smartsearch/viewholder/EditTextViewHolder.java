/*
 * Binds one free-text row of the search criteria list to an EditText and writes each edit back
 * into the shared SearchCriteria. The constructor looks up the views once. configure stores the
 * item and listener and fills the field from the item according to viewType. It then attaches a
 * TextWatcher whose afterTextChanged copies the text into the same item field it was read from.
 * Only types 102 and 103 get a hint and initial text; any other type still gets a watcher, which
 * writes to the tag field.
 */
package com.valmeza.android.storepulse.project.smartsearch.viewholder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.callback.ActivityCallback;
import com.valmeza.android.storepulse.project.model.CodedLabel;
import com.valmeza.android.storepulse.project.model.SearchCriteria;

public class EditTextViewHolder extends SmartSearchViewHolder {

    private EditText editText;
    private final View mandatoryView;

    public EditTextViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        editText = (EditText) itemView.findViewById(R.id.mEtTitle);
        mandatoryView = itemView.findViewById(R.id.mandatoryView);
    }

    @Override
    public void configure(SearchCriteria item, ActivityCallback listener, CodedLabel label) {
        this.item = item;
        this.listener = listener;

        // viewType picks which SearchCriteria field the row reads: 102 reads the search text and
        // 103 reads the tag.
        switch (viewType) {
            case 102: {
                bindSearchText();
                break;
            }
            case 103: {
                bindEventTag();
                break;
            }
        }

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty input is stored as an explicit empty string, so clearing the field also
                // clears the criterion rather than leaving the earlier value on the item.
                if (editable.length() > 0) {
                    if (viewType == 102) {
                        EditTextViewHolder.this.item.setTextForSearch(editable.toString());
                    } else {
                        EditTextViewHolder.this.item.setTagForSearch(editable.toString());
                    }
                } else {
                    if (viewType == 102) {
                        EditTextViewHolder.this.item.setTextForSearch("");
                    } else {
                        EditTextViewHolder.this.item.setTagForSearch("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }
        });
    }

    private void bindSearchText() {
        // Only the search-text row shows the mandatory marker; bindEventTag leaves that view as
        // the layout inflated it.
        mandatoryView.setVisibility(View.VISIBLE);
        editText.setHint(context.getString(R.string.SEARCH_TEXT));
        editText.setText(item.getTextForSearch());

    }

    private void bindEventTag() {
        editText.setHint(context.getString(R.string.EVENT_TAG));
        editText.setText(item.getTagForSearch());
    }

}
