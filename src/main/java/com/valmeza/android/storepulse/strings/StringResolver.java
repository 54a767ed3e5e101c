package com.valmeza.android.storepulse.strings;

import android.content.Context;
import android.widget.TextView;

/**
 * Contract for filling a TextView from a string resource id, given a context.
 */
public interface StringResolver {

   void  setTextFromResource(int resId, TextView view) ;

   void setContext(Context context);
}
