/*
 * Abstract RecyclerView adapter base whose view holders must extend ItemViewHolder.
 */
package com.valmeza.android.reflexisui.touch;

import android.support.v7.widget.RecyclerView;

public abstract class ItemListAdapter<T extends ItemViewHolder> extends RecyclerView.Adapter<T> {

}
