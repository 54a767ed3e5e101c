/*
 * Separates RecyclerView rows with a drawable divider. Row offsets reserve room under each item
 * except the last, and onDrawOver paints the divider across the padded width beneath every
 * laid-out child.
 */
package com.valmeza.android.storepulse.project.smartsearch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;
	private Context context;

	public ListDividerDecoration(Context context, int dividerResId) {
		divider = ContextCompat.getDrawable(context, dividerResId);
		this.context = context;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		int position = parent.getChildAdapterPosition(view);
		// The last adapter position gets no bottom space; every other row is pushed down by the
		// divider's intrinsic height.
		if (position != parent.getAdapter().getItemCount()-1) {
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, 0, 0);
		}
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDrawOver(c, parent, state);

		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		for(int i=0; i<parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The divider starts below the child's bottom margin; for example, bottom 200, margin
			// 8 and divider height 2 give bounds from 208 to 210.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + divider.getIntrinsicHeight();

			divider.setBounds(left, top ,right, bottom);
			divider.draw(c);
		}

	}
}
