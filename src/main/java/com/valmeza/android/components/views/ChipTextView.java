package com.valmeza.android.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class ChipTextView extends CustomTextView {
    public ChipTextView(Context context) {
        super(context);
    }

    public ChipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHTML(String data) {
        setChipContent(StorePulseUtils.convertTagMarkup(data), R.layout.chips_edittext);
    }

    public void setChipContent(String text, int chipID) {
        try {
            setText("");
            for (String item : text.split("\u0002")) {
                if (item.contains("\u0001")) {
                    addChip(item, chipID);
                } else {
                    append(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addChip(String text, int chipID) {
        append(new ChipFactory(getContext(), text).create((ViewGroup) getParent(), chipID));
    }
}
