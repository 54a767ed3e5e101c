/*
 * Adds vertical gaps around RecyclerView items with rules per adapter: FormQuestionAdapter items
 * of view type 7 or 8 get no gap and its first item gets no top gap, AttachmentAdapter items also
 * get side margins of twice the spacing, and any other adapter gets spacing above and below each
 * item.
 */
package com.valmeza.android.components.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valmeza.android.storepulse.project.form.adapter.FormQuestionAdapter;
import com.valmeza.android.storepulse.project.pulse.adapters.AttachmentAdapter;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() instanceof FormQuestionAdapter) {
            FormQuestionAdapter adapter = (FormQuestionAdapter) parent.getAdapter();
            int position = parent.getChildAdapterPosition(view);
            if (adapter.getItemViewType(position) == 7
                    || adapter.getItemViewType(position) == 8) {
                outRect.set(0, 0, 0, 0);
            } else if (position != 0) {
                // Neighbouring items each add spacing, so two items sit twice the spacing apart,
                // e.g. 16px for a spacing of 8.
                outRect.set(0, spacing, 0, spacing);
            } else {
                outRect.set(0, 0, 0, spacing);
            }
        } else if (parent.getAdapter() instanceof AttachmentAdapter) {
            outRect.set(spacing * 2, spacing, spacing * 2, spacing);
        } else {
            outRect.set(0, spacing, 0, spacing);
        }
    }
}
