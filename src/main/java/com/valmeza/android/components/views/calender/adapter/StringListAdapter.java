/*
 * Shows a plain list of strings in a spinner, one per row, using the same row layout and text
 * color as the date-range list. The closed spinner and its dropdown both go through one bind
 * method, so they always look the same. getItemAt gives typed access to an entry; getItemId is 0
 * for every row.
 */
package com.valmeza.android.components.views.calender.adapter;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter {
    /**
     * Kept by reference, so the caller's later edits to this list show up on the next redraw.
     */
    ArrayList<String> items;

    public StringListAdapter(ArrayList<String> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Passes through to getItemAt, so an out-of-range position throws as ArrayList.get does.
        return getItemAt(position);
    }

    public String getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Sharing bindView with getView keeps dropdown rows identical to the selected-item view.
        return bindView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when the spinner has no recycled view to reuse.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.text1);
        tv.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_color));
        tv.setText(items.get(position));
        return convertView;
    }
}
