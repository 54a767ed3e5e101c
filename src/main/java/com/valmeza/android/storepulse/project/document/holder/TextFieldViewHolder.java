/*
 * Binds the free-text rows (category, name, description) and writes user edits back into the bound
 * DocumentUpload. bind() sets up the layout for the viewType. For name and description it
 * registers this holder as a TextWatcher on the shared EditText, and afterTextChanged then copies
 * the text into whichever item the holder holds at that moment.
 */
package com.valmeza.android.storepulse.project.document.holder;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.documents.model.DocumentUpload;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

public class TextFieldViewHolder extends ItemViewHolder implements TextWatcher {
    private EditText editText;
    private TextView titleText;

    // view types: 111 category, 116 name, 117 description
    public TextFieldViewHolder(View itemView,int type) {
        super(itemView);
        this.viewType = type;
        titleText = itemView.findViewById(R.id.titleTv);
        editText = itemView.findViewById(R.id.editText);
    }

    @Override
    public void bind() {
        switch (viewType){
            case 111:
                bindCategory();
                break;
            case 116:
                bindName();
                break;
            case 117:
                bindDescription();
                break;
        }
    }
    /**
     * Category is read-only: it shows the item's document key in the title view and leaves the
     * edit field untouched.
     */
    private void bindCategory(){
        sectionText.setText("Category");
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getItem().getDocumentKey());
    }

    private void bindName(){
        mandatoryView.setVisibility(View.VISIBLE);
        sectionText.setText("Name");
        String name =getItem().getName();
        // An empty name clears the field, so no text from a previous row remains.
        if(!StorePulseUtils.isEmptyString(name))
            editText.setText(name);
        else
            editText.setText("");
        editText.setVisibility(View.VISIBLE);
        // Name is single-line plain text with a Done key on the keyboard.
        editText.setLines(1);
        editText.setMaxLines(1);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Submitted items get a disabled, half-transparent field and no watcher, so their name
        // cannot be edited here.
        if(getItem().isSubmitted()) {
            editText.setEnabled(false);
            editText.setAlpha(0.5f);
        } else{
            editText.setAlpha(1);
            editText.setEnabled(true);
            editText.addTextChangedListener(this);
        }
    }

    private void bindDescription(){
        mandatoryView.setVisibility(View.VISIBLE);
        ViewUtils.setTextFromResource(sectionText, R.string.DESCRIPTION);
        String description = getItem().getDescription();
        if(!StorePulseUtils.isEmptyString(description))
            editText.setText(description);
        else
            editText.setText("");
        editText.setVisibility(View.VISIBLE);
        // Description starts at three lines and grows to at most four; this method sets no enabled
        // state or input type.
        editText.setLines(3);
        editText.setMaxLines(4);
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits go to the name when viewType is 116 and to the description for any other type;
        // with a null item the edit is dropped.
        String text = "";
        if (s.length() >= 0) {
            text = s.toString();
        }
        DocumentUpload documentUpload = getItem();
        if(documentUpload !=null) {
            if (viewType == 116)
                documentUpload.setName(text);
            else
                documentUpload.setDescription(text);
        }
    }
}
