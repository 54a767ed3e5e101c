/*
 * Builds the text "<current-department label> <department name>" from a localized string and
 * StorePulseUtils.getDeptName(), and wires the close button to hide(). show() and hide() each pair
 * a visual change on the banner view with a write of its hidden flag to AppPreferences, so the
 * stored flag follows the last call made.
 */
package com.valmeza.android.storepulse.project.department;

import android.content.Context;
import android.view.View;

import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.animation.ButtonAnimator;
import com.valmeza.android.storepulse.animation.ButtonStyler;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.util.StorePulseUtils;

/**
 * Banner naming the current department, with a close button. hide() stores true under preference
 * key "109" and show() stores false.
 */
public class DepartmentBanner implements View.OnClickListener {
    private Context context;
    private View view;

    public DepartmentBanner(Context context, View view) {
        this.context = context;
        this.view = view;

        CustomTextView innerTextView = (CustomTextView) view.findViewById(R.id.deptName);
        String deptName = StorePulseUtils.getDeptName();
        // Drops only one trailing comma, so a name such as "Produce,Bakery," is shown as
        // "Produce,Bakery".
        deptName = deptName.endsWith(",") ? deptName.substring(0, deptName.length() - 1) : deptName;
        innerTextView.setText(String.format("%s %s", context.getString(R.string.CURRENT_DEPT), deptName));

        View closeBtn = view.findViewById(R.id.btnClose);
        closeBtn.setOnClickListener(this);
    }

    public void show() {
        new ButtonStyler(context, view).apply();
        AppPreferences.getInstance().putBoolean("109", false);
    }

    public void hide() {
        // Because of this check, a hide() on a banner that is not visible runs no animation and
        // writes nothing to preferences.
        if(view.getVisibility() == View.VISIBLE) {
            new ButtonAnimator(context, view, View.GONE).animate();
            AppPreferences.getInstance().putBoolean("109", true);
        }
    }

    /**
     * Only the close button registers this listener, so the clicked view is ignored and every
     * click hides the banner.
     */
    @Override
    public void onClick(View view) {
        hide();
    }
}
