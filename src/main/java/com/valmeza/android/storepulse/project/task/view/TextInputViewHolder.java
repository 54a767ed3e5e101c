/*
 * Binds the task name field. bind fills the EditText from ProjectFormState's name, and the holder,
 * acting as a TextWatcher, copies each edit back with setName.
 */
package com.valmeza.android.storepulse.project.task.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.ScheduleItem;

public class TextInputViewHolder extends BaseViewHolder implements TextWatcher {
    private EditText editText;

    public TextInputViewHolder(View itemView) {
        super(itemView);
        editText = (EditText) itemView.findViewById(R.id.editText);
        editText.setHint(R.string.TITLE);
    }

    @Override
    public void bind(ScheduleItem item) {
        super.bind(item);
        editText.setText(ProjectFormState.getInstance().getName());
        // The text is set before the watcher is added, so on a first bind, filling the field does
        // not call setName.
        editText.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after each change with the field's full text, so the stored name tracks what is
        // typed.
        ProjectFormState.getInstance().setName(editable.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
}
