/*
 * Sets enter and exit animations on a fragment transaction for a named transition and returns that
 * same transaction for chaining. apply and applyTransition do exactly the same thing.
 */
package com.valmeza.android.storepulse.util;

import android.support.v4.app.FragmentTransaction;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class FragmentTransitions {

    public static FragmentTransaction apply(FragmentTransaction ft, Transition transition) {
        return applyTransition(ft, transition);
    }

    public static FragmentTransaction applyTransition(FragmentTransaction ft, Transition transition) {

        // AppInReverse has no case, so, like any other unmatched value, it leaves the
        // transaction's animations as they were. A null transition throws from the switch.
        switch (transition) {
            case AppIn:
                ft.setCustomAnimations(R.anim.push_down_in, R.anim.push_down_out);
                break;
            case AppOut:
                ft.setCustomAnimations(R.anim.left_to_right, R.anim.right_to_left);
                break;
            case SelectForResult:
                ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
                break;
            case ReturnResult:
                ft.setCustomAnimations(R.anim.slide_down_in, R.anim.slide_down_out);
                break;
            default:
                break;
        }

        return ft;
    }

    public enum Transition {
        AppIn, AppInReverse, AppOut, SelectForResult, ReturnResult
    }
}
