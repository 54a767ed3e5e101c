package com.valmeza.android.components.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class ChipEditText extends CustomEditText implements TextWatcher {
    public ChipEditText(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public ChipEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public ChipEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(this);
    }

    public void setHTML(String data) {

        String str = StorePulseUtils.convertTagMarkup(data);
        setChipContent(str,str.length());
    }


    public void setChipContent(String text,int currentDigit) {
        try {
            setText("");
            String[] splitText = text.split("\u0002");
            for (String item :
                    splitText) {
                if (item.contains("\u0001")) {
                    setChips(item);
                } else {
                    append(item);
                }
            }
            setSelection(Math.min(currentDigit, length()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChips(String text) {
        append(new ChipFactory(getContext(), text).create((ViewGroup) getParent(), R.layout.chips_edittext));
    }

    int lengthBefore;
    int lengthAfter;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lengthBefore = TextUtils.isEmpty(s) ? 0 : s.length();
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s)) {
             lengthAfter = TextUtils.isEmpty(s) ? 0 : s.length();

             // Check for Delete
            if (lengthBefore > lengthAfter && start>0) {
                Log.d("onTextChanged", "Deleted");
                //IF deleted old tag should be removed
                String backChar24 = String.valueOf(s.charAt(start-1));


                if("\u0001".equals(backChar24)){
                    //Setting remaining Text to changed.
                    String newstr = s.subSequence(0, start-1).toString();
                    int index = newstr.lastIndexOf("\u0002");
                    String strnew = s.subSequence(0, index).toString() + s.subSequence(start, s.length()).toString();
                    setChipContent(strnew,index);
                }

            }
        }
    }


    @Override
    public void afterTextChanged(Editable s) {

    }
}
