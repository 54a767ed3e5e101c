/*
 * Builds a compact search box from the inline_search_view layout. Tapping the container reveals
 * the text field and opens the keyboard. Typing toggles the clear button and forwards every change
 * to a TextListener, and the clear button empties the field. The child views are looked up and
 * wired in onFinishInflate, and every other method relies on them.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.KeyboardUtil;

public class InlineSearchView extends LinearLayout implements TextWatcher, View.OnClickListener {
    private TextListener textListener;
    private CustomEditText searchField;
    private ImageButton clearButton;
    public InlineSearchView(Context context) {
        super(context);
        inflateLayout(context);
        // Called by hand because onFinishInflate runs only when the view itself is inflated from
        // XML; without it the field and button would stay null.
        onFinishInflate();
    }

    public void setTextListener(TextListener listener){
        this.textListener = listener;
    }

    public InlineSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        StyleHelper.getInstance().applyStyle(context, this, attrs);

    }

    public InlineSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
        StyleHelper.getInstance().applyStyle(context, this, attrs);

    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.inline_search_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View container = findViewById(R.id.searchContainer);
        searchField = (CustomEditText) findViewById(R.id.etTextSearch);
        clearButton = (ImageButton) findViewById(R.id.btnCancel);
        searchField.addTextChangedListener(this);
        container.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.searchContainer){
            searchField.setVisibility(VISIBLE);
            searchField.requestFocus();
            KeyboardUtil.showKeyboard(searchField.getContext());
        } else if(v.getId()==R.id.btnCancel){
            // Clearing the text runs afterTextChanged, so the listener gets an empty query and the
            // button is already hidden before the line below.
            searchField.setText("");
            KeyboardUtil.hideKeyboard(searchField.getContext());
            v.setVisibility(GONE);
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
        // The button shows only while the field holds text; the listener is told of every change,
        // including those made through setText and the clear button.
        if(!TextUtils.isEmpty(searchField.getText().toString()))
            clearButton.setVisibility(VISIBLE);
        else {
            clearButton.setVisibility(GONE);
        }
        if(textListener != null)
            textListener.onQueryChanged(searchField.getText().toString());
    }

    public String getText(){
        return searchField.getText().toString();
    }

    public void setText(String text){
        searchField.setText(text);
    }

    /**
     * Receives the whole field text after each edit, which may be an empty string.
     */
    public interface TextListener{
        void onQueryChanged(String query);
    }
}
