/*
 * Edit field that takes StyleHelper styling from its XML attributes and reports a released back
 * key to EventBus subscribers of ModeHolder. Once it is registered as its own TextWatcher, it
 * calls StyleHelper.refresh after each text change. The constructors do not register that watcher;
 * restoreWatcher or a subclass does.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.valmeza.android.storepulse.events.ModeHolder;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.theme.highlight.HighlightListener;

import org.greenrobot.eventbus.EventBus;

public class CustomEditText extends AppCompatEditText implements TextWatcher, HighlightListener {
    private static final String TAG = "CustomEditText";

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        StyleHelper.getInstance().applyStyle(context, this, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        StyleHelper.getInstance().applyStyle(context, this, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        try {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // The event is posted only when ModeHolder has a subscriber, and only on
                    // ACTION_UP, so one back press posts once.
                    if (EventBus.getDefault().hasSubscriberForEvent(ModeHolder.class) ) {
                        EventBus.getDefault().post(new ModeHolder(1));
                    }
                }
            }
            // The key is still handled through dispatchKeyEvent, and any exception thrown here
            // makes the method return false.
            return super.dispatchKeyEvent(event);
        } catch (Exception e) {
            return false;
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
        // The watcher is unregistered first so that text changes made by refresh do not call this
        // method again; restoreWatcher then adds it back.
        removeTextChangedListener(this);
        StyleHelper.getInstance().refresh(this);
        restoreWatcher();
    }

    @Override
    public void restoreWatcher() {
        addTextChangedListener(this);
    }
}
