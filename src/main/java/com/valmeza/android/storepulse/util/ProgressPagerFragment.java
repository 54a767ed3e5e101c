/*
 * Holds a tab page's message, page number and title in plain fields that the setters fill, writes
 * them to the Bundle in onSaveInstanceState and reads them back through restoreState when onCreate
 * gets a saved state. createPagerView builds the frame, keeps the content view and the overlay,
 * and returns the frame for the subclass to use as its view. Every show and hide method ends in
 * showProgress or hideProgress, and these change nothing until createPagerView has run.
 * onRequestFailed also closes the base class's progress dialog.
 */
package com.valmeza.android.storepulse.util;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Base of the pager and tab pages. A page carries a message (its tab title), a page number (the
 * tab icon's drawable id) and a title, keeps them across recreation, and wraps its content view in
 * a frame whose progress overlay the page shows while it loads.
 */
public class ProgressPagerFragment extends BaseFragment {

    /**
     * The class name prefix keeps these keys apart from others that may be written into the same
     * Bundle.
     */
    private static final String KEY_MESSAGE = "ProgressPagerFragment.message";
    private static final String KEY_PAGE_NUMBER = "ProgressPagerFragment.pageNumber";
    private static final String KEY_TITLE = "ProgressPagerFragment.title";

    private String message;
    private int pageNumber;
    private String title;

    /**
     * These three stay null until createPagerView runs, which is why the progress methods check
     * for null first.
     */
    private View contentView;
    private View progressView;
    private TextView progressText;

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first creation there is no saved state, so the values given to the setters before
        // the fragment was added stay as they are.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_MESSAGE, message);
        outState.putInt(KEY_PAGE_NUMBER, pageNumber);
        outState.putString(KEY_TITLE, title);
    }

    /**
     * Called from onCreate with the state saved by onSaveInstanceState.
     */
    protected void restoreState(Bundle savedInstanceState) {
        // Each current value serves as the default, so a key that is missing, or a string saved as
        // null, leaves the field unchanged instead of clearing it.
        message = savedInstanceState.getString(KEY_MESSAGE, message);
        pageNumber = savedInstanceState.getInt(KEY_PAGE_NUMBER, pageNumber);
        title = savedInstanceState.getString(KEY_TITLE, title);
    }

    /**
     * Wraps the page's content view in a frame that also holds the progress overlay.
     */
    protected View createPagerView(LayoutInflater inflater, ViewGroup container, View view) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A view that still has a parent can't be added to another, because addView would throw,
        // so a content view kept from an earlier onCreateView is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout progress = new LinearLayout(inflater.getContext());
        progress.setOrientation(LinearLayout.VERTICAL);
        progress.setGravity(Gravity.CENTER);
        // A clickable overlay takes the touches itself, so while it shows, the content underneath
        // can't be tapped.
        progress.setClickable(true);
        progress.addView(new ProgressBar(inflater.getContext()));
        progressText = new TextView(inflater.getContext());
        progressText.setGravity(Gravity.CENTER);
        progress.addView(progressText);
        // The overlay is added after the content, so the FrameLayout draws it on top; it starts
        // hidden.
        progress.setVisibility(View.GONE);
        frame.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        contentView = view;
        progressView = progress;
        return frame;
    }

    public void showProgress(String text) {
        if (progressView == null) {
            return;
        }
        // A null or empty text hides the label, leaving only the spinner.
        progressText.setText(text);
        progressText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // Hiding the progress also makes the content visible, whatever its visibility was before.
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This and the aliases below only forward to showProgress or hideProgress, so they behave
     * alike.
     */
    public void showLoading(String text) {
        showProgress(text);
    }

    public void hideLoading() {
        hideProgress();
    }

    public void showProgressView(String text) {
        showProgress(text);
    }

    public void hideProgressView() {
        hideProgress();
    }

    public void hideLoadMoreProgress() {
        hideProgress();
    }

    public void showContent() {
        hideProgress();
    }

    /**
     * A failed request closes both the inline overlay and the base class's dialog, since either
     * may be showing.
     */
    public void onRequestFailed() {
        hideProgress();
        hideProgressDialog();
    }
}
