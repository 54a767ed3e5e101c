/*
 * Wraps a field layout inside the shared base_form_view frame. It inflates the frame, adds the
 * field layout into its viewContainer and returns the frame, which is the view the holder
 * receives.
 */
package com.valmeza.android.storepulse.project.storework;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class FieldLayoutInflater {

    private int layoutRes;

    public FieldLayoutInflater(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public View inflateField(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false in both inflations because RecyclerView attaches the returned row
        // itself.
        View view = inflater.inflate(R.layout.base_form_view, parent, false);
        ViewGroup viewGroup = ((ViewGroup) view.findViewById(R.id.viewContainer));
        viewGroup.addView(inflater.inflate(layoutRes, viewGroup, false));
        return view;
    }
}
