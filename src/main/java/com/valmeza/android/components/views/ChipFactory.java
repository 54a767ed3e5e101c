package com.valmeza.android.components.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Turns a tag ("label" followed by \u0001) into text that shows as a chip: the tag's characters,
 * opened by \u0002, covered by an image of the chip layout with the label in it.
 */
public class ChipFactory {

    private final Context context;
    private final String text;

    public ChipFactory(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public CharSequence create(ViewGroup parent, int layoutId) {
        String label = text.replace("\u0001", "").replace("\u0002", "");
        View chip = LayoutInflater.from(context).inflate(layoutId, parent, false);
        TextView labelView = chip instanceof TextView ? (TextView) chip
                : (TextView) chip.findViewById(android.R.id.text1);
        if (labelView != null) {
            labelView.setText(android.text.Html.fromHtml(label));
        }
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        chip.measure(spec, spec);
        int width = Math.max(1, chip.getMeasuredWidth());
        int height = Math.max(1, chip.getMeasuredHeight());
        chip.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        chip.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);

        SpannableString spannable = new SpannableString("\u0002" + text);
        spannable.setSpan(new ImageSpan(drawable), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
