/*
 * Abstract Toolbar base whose constructors all lead to the three-argument one, which calls
 * initAttributes and through it the subclass's onInitAttributes. It keeps an option-click listener
 * for subclasses and offers helpers that test a view's direct parent.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.support.design.R;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.valmeza.android.storepulse.navigation.ToolbarHost;

public abstract class OptionToolbar extends Toolbar {

    protected OnOptionItemClickListener optionItemClickListener;

    public interface OnOptionItemClickListener {
    }

    public OptionToolbar(Context context) {
        this(context, null);
    }

    public OptionToolbar(Context context, AttributeSet attrs) {
        // Falls back to the theme's toolbarStyle, so a toolbar inflated without an explicit style
        // is styled like a standard Toolbar.
        this(context, attrs, R.attr.toolbarStyle);
    }

    public OptionToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs within the subclass's super call, before the subclass's own field initializers, so
        // onInitAttributes must not rely on them.
        initAttributes(context, attrs, defStyleAttr);
    }

    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        onInitAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Only the direct parent is checked; a view nested deeper gives false.
     */
    public boolean isChildOf(View view) {
        return view != null && view.getParent() == this;
    }

    public boolean isChildOf(View view, ViewParent parent) {
        return view != null && view.getParent() == parent;
    }

    public void setOnOptionItemClickListener(OnOptionItemClickListener optionItemClickListener) {
        this.optionItemClickListener = optionItemClickListener;
    }

    private ToolbarHost getToolbarDecoration() {
        return null;
    }

    abstract protected void onInitAttributes(Context context, AttributeSet attrs, int defStyleAttr);
}
