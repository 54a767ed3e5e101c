package com.valmeza.android.components.views.RichTextEditor.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.valmeza.android.components.views.RichTextEditor.ActionType;
import com.valmeza.android.components.views.RichTextEditor.RichEditor;

/**
 * Format button of the notes editor. Its tag is the ActionType it applies; it is tinted with the
 * activated colour while the format is on at the cursor.
 */
public class ActionImageView extends AppCompatImageView {

    private int activatedColor;
    private int deactivatedColor;
    private RichEditor richEditor;

    public ActionImageView(Context context) {
        super(context);
    }

    public ActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivatedColor(int colorRes) {
        activatedColor = ContextCompat.getColor(getContext(), colorRes);
    }

    public void setDeactivatedColor(int colorRes) {
        deactivatedColor = ContextCompat.getColor(getContext(), colorRes);
        setColorFilter(deactivatedColor, PorterDuff.Mode.SRC_IN);
    }

    public void setRichEditorAction(RichEditor richEditor) {
        this.richEditor = richEditor;
    }

    public void performAction() {
        if (richEditor != null && getTag() instanceof ActionType) {
            richEditor.applyFormat((ActionType) getTag());
        }
    }

    public void updateState(ActionType type, String value) {
        boolean on = "true".equalsIgnoreCase(value);
        setActivated(on);
        setColorFilter(on ? activatedColor : deactivatedColor, PorterDuff.Mode.SRC_IN);
    }
}
