/*
 * Shows a list of strings in a RecyclerView, one simple_text_view row per item, with each string
 * placed in the row's tvLabel TextView.
 */
package com.valmeza.android.storepulse.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;

public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextViewHolder> {

    /**
     * The caller's list is held by reference. After changing it, a notify call on the adapter is
     * needed before the RecyclerView redraws.
     */
    ArrayList<String> items;
    Context context;

    class TextViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tvLabel);
        }
    }

    public TextListAdapter (Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // Inflates against the parent with attachToRoot false, so the row gets the parent's layout
       // parameters while RecyclerView attaches it itself.
       return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_text_view, parent, false));
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        // Uses the position argument supplied for this bind.
        holder.textView.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
