/*
 * Builds a labelled row from XML attributes: a title text with an optional colour, and an optional
 * icon that can be tinted, given a background colour and resized. applyAttributes inflates
 * background_view_layout into this view and reads the BackgroundView styleable array by index, so
 * it depends on the attribute order of that array. When the view is built in code with no
 * AttributeSet, nothing is inflated and the view stays empty.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class BackgroundView extends LinearLayout {

    public BackgroundView(Context context) {
        super(context);
        applyAttributes(null);
    }

    public BackgroundView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyAttributes(attributeSet);
    }

    public BackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            Context context = getContext();
            LayoutInflater.from(getContext()).inflate(R.layout.background_view_layout, this, true);
            TypedArray arr =context.obtainStyledAttributes(attrs, R.styleable.BackgroundView, 0, 0);

            // The title text attribute is required
            if (!arr.hasValue(5)) {
                arr.recycle();
                // The TypedArray is recycled before throwing, and inflation has already happened
                // by this point.
                throw new RuntimeException("Title text is Mandatory in XML Attribute");
            }

            String back_text = arr.getString(5);

            LinearLayout imageLayout = (LinearLayout)findViewById(R.id.ImageLayout);

            TextView backTextView = (TextView) findViewById(R.id.backTextView);
            backTextView.setText(back_text);

            if (arr.hasValue(6)) {
                // Without index 6 the title text is black.
                backTextView.setTextColor(arr.getColor(6, Color.BLACK));
            }else{
                backTextView.setTextColor(Color.BLACK);
            }

            // Index 0 is the icon. Without it the whole icon container is hidden and the remaining
            // icon attributes are ignored.
            if (!arr.hasValue(0)) {
                imageLayout.setVisibility(View.GONE);
            }else {
                ImageView backImage = (ImageView) findViewById(R.id.backIv);
                int resourceId = arr.getResourceId(0, R.drawable.ic_folder);
                backImage.setImageResource(resourceId);

                if (arr.hasValue(4)) {

                    // MULTIPLY tints the icon with the colour at index 4.
                    backImage.setColorFilter(arr.getColor(4, Color.BLACK), PorterDuff.Mode.MULTIPLY);
                }
                if (arr.hasValue(1)) {
                    int iconBackColor = arr.getColor(1, Color.BLACK);
                    // The container's background must be a GradientDrawable or this cast throws
                    // ClassCastException; setColor then fills it with the colour at index 1.
                    GradientDrawable shape = (GradientDrawable) imageLayout.getBackground();
                    shape.setColor(iconBackColor);
                }
                // Height (index 2) and width (index 3) are applied only as a pair, converted to
                // pixels.
                if (arr.hasValue(2) && arr.hasValue(3)) {
                    int backImageHeight = arr.getDimensionPixelSize(2, 0);
                    int backImageWidth = arr.getDimensionPixelSize(3, 0);

                    backImage.getLayoutParams().height = backImageHeight;
                    backImage.getLayoutParams().width = backImageWidth;
                    backImage.requestLayout();
                }
            }

            arr.recycle();
        }
    }
}
