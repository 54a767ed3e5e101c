/*
 * Row for label-only fields; it adds no input, because the base bind already draws the label text.
 */
package com.valmeza.android.storepulse.project.pulse.form;

import android.view.View;

import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;

public class LabelViewHolder extends FormViewHolder {
    public LabelViewHolder(View itemView, FormLauncher.WalkListener listener) {
        super(itemView, listener);
    }
}
