/*
 * A segmented selector. setup builds one equal-width label per Segment and colours the outer
 * container, dividers and a sliding selector. Tapping a label recolours the labels, tells the
 * OnSegmentSelectListener and animates the selector onto that label. selectedIndex is the shared
 * state: setup must run before any tap so that it names an existing label, and both setSelection
 * and setup's delayed first click reuse the tap path.
 */
package com.valmeza.android.components.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.List;

public class SegmentedControl extends LinearLayout implements View.OnClickListener {
    private LinearLayout selectorContainer, segmentContainer;
    private OnSegmentSelectListener segmentSelectListener;
    private View selector;
    private List<Segment> segments;
    /**
     * -1 until setup runs; afterwards it holds the index, which is also the tag, of the
     * highlighted label.
     */
    private int selectedIndex = -1;
    /**
     * tintColor fills the selector and colours unselected labels; selectedTextColor fills the
     * container and colours the selected label, so the chosen label shows inverted colours.
     */
    private int tintColor, selectedTextColor;

    public SegmentedControl(Context context) {
        super(context);
        inflateLayout(context);
    }


    public void setSegmentSelectListener(OnSegmentSelectListener listener) {
        this.segmentSelectListener = listener;
    }

    public SegmentedControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public SegmentedControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.segmented_control, this);
        selectorContainer = (LinearLayout) findViewById(R.id.selectorLayout);
        segmentContainer = (LinearLayout) findViewById(R.id.segmentLayout);
        selector = findViewById(R.id.selector);
        // Stays hidden until setup gets a non-empty list.
        selector.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Un-highlights the label at the old selectedIndex, then reads the new index from the tag
     * setup stored on each label. The listener is told at once, while the selector move is posted
     * to run later.
     */
    @Override
    public void onClick(final View v) {
        ((TextView) segmentContainer.getChildAt(selectedIndex)).setTextColor(tintColor);
        ((TextView) v).setTextColor(selectedTextColor);
        selectedIndex = (int) v.getTag();
        if (segmentSelectListener != null)
            segmentSelectListener.onSegmentSelected(selectedIndex, segments.get(selectedIndex));
        post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(selector, "x", v.getX());
                objectAnimator.setDuration(200);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        super.onAnimationStart(animator);
                        GradientDrawable shape = (GradientDrawable) selector.getBackground();
                        // Radii come in pairs for top-left, top-right, bottom-right and
                        // bottom-left, so the first segment rounds only its left corners, the last
                        // only its right ones, and middle segments stay square; e.g. with three
                        // segments, index 2 gets {0,0,20,20,20,20,0,0}.
                        if (selectedIndex == 0)
                            shape.setCornerRadii(new float[]{20f, 20f, 0f, 0f, 0f, 0f, 20f, 20f});
                        else if (selectedIndex == segmentContainer.getChildCount() - 1)
                            shape.setCornerRadii(new float[]{0f, 0f, 20f, 20f, 20f, 20f, 0f, 0f});
                        else
                            shape.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f});
                    }
                });
                objectAnimator.start();
            }
        });

    }

    public void setup(int tintColor, int selectedTextColor, List<Segment> segments) {
        // An empty list leaves the views untouched, the selector hidden and selectedIndex as it
        // was.
        if (!StorePulseUtils.isEmptyList(segments)) {
            this.segments = segments;
            this.tintColor = tintColor;
            this.selectedTextColor = selectedTextColor;
            GradientDrawable selectorShape = new GradientDrawable();
            selectorShape.setColor(tintColor);
            selectorShape.setCornerRadius(20f);
            selector.setBackground(selectorShape);
            GradientDrawable contaierShape = new GradientDrawable();
            contaierShape.setColor(selectedTextColor);
            contaierShape.setCornerRadius(20f);
            // Stroke and divider width are 1 px on tablets and 2 px otherwise; dividers are 60 px
            // tall.
            contaierShape.setStroke(StorePulseUtils.isTablet(getContext())? 1:2, tintColor);
            selectorContainer.setBackground(contaierShape);
            GradientDrawable dividerShape = new GradientDrawable();
            dividerShape.setColor(tintColor);
            dividerShape.setSize(StorePulseUtils.isTablet(getContext())? 1:2, 60);
            segmentContainer.setShowDividers(SHOW_DIVIDER_MIDDLE);
            segmentContainer.setDividerDrawable(dividerShape);
            selectedIndex = 0;
            // Each label has weight 1, so a weight sum equal to the segment count gives every
            // label an equal share, e.g. a quarter each with four segments.
            selectorContainer.setWeightSum(segments.size());
            segmentContainer.setWeightSum(segments.size());
            segmentContainer.removeAllViews();
            for (int i = 0; i < segments.size(); i++) {
                Segment segment = segments.get(i);
                TextView segmentLabel = new CustomTextView(getContext());
                segmentLabel.setText(segment.getTitle());
                segmentLabel.setGravity(Gravity.CENTER);
                segmentLabel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                segmentLabel.setTag(i);
                segmentLabel.setOnClickListener(this);
                segmentLabel.setTextColor(tintColor);
                segmentContainer.addView(segmentLabel);
                // If several segments are marked selected, the last one wins; if none is, index 0
                // stays selected.
                if (segment.selected)
                    selectedIndex = i;
            }

            if (selectedIndex == 0)
                selectorShape.setCornerRadii(new float[]{20f,20f,0f,0f,0f,0f,20f,20f});
            else if(selectedIndex==segmentContainer.getChildCount()-1)
                selectorShape.setCornerRadii(new float[]{0f,0f,20f,20f,20f,20f,0f,0f});
            else
                selectorShape.setCornerRadii(new float[]{0f,0f,0f,0f,0f,0f,0f,0f});

            selector.setVisibility(VISIBLE);
        }
        invalidate();
        requestLayout();
        // new Handler() binds to the calling thread's Looper, so setup must run on a thread that
        // has one. The click delayed by 200 ms highlights the selected label, moves the selector
        // and tells the listener of the first selection.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View selectedSegment = segmentContainer.getChildAt(selectedIndex);
                // no segment exists when an empty list was passed
                if (selectedSegment != null)
                    selectedSegment.performClick();
            }
        }, 200);

    }

    public void setSelection(int index) {
        // Goes through the tap path, so the listener fires and the selector animates; an index
        // past the last label, or equal to the current one, is ignored.
        if (segmentContainer.getChildCount() > index && index != selectedIndex) {
            segmentContainer.getChildAt(index).performClick();
        }
    }

    public static Segment createSegment(String title, int value, boolean selected) {
        return new Segment(title, value, selected);
    }

    public interface OnSegmentSelectListener {
        void onSegmentSelected(int index, Segment segment);
    }

    /**
     * One option's title and value; selected is read only by setup to pick the first index.
     * Instances come from createSegment because the constructor is package-private.
     */
    public static class Segment {
        private String title;
        private int value;
        private boolean selected;

        Segment(String title, int value, boolean selected) {
            this.title = title;
            this.value = value;
            this.selected = selected;
        }

        public String getTitle() {
            return title;
        }

        public int getValue() {
            return value;
        }
    }
}
