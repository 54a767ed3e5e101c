/*
 * Supplies ListView rows that show each UnitInfo's name. Rows are recycled, with a holder stored
 * as the view's tag. The unit whose id matches StorePulseUtils.getUnitId() is drawn in the accent
 * color.
 */
package com.valmeza.android.storepulse.project.unit;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.access.UnitInfo;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.List;

public class UnitListAdapter extends BaseAdapter {
    class UnitViewHolder {
        TextView titleView;
    }

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Must be non-null, since getCount calls size() on it directly.
     */
    private final List<UnitInfo> items;

    public UnitListAdapter(Context context,List<UnitInfo> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so a row's UnitInfo is only reachable through the list
        // given to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UnitViewHolder holder = null;
        View view = null;
        // A new row is inflated only when no recycled view is supplied; the holder saved as its
        // tag lets reuse skip findViewById.
        if (convertView == null) {
            holder = new UnitViewHolder();
            view = inflater.inflate(R.layout.unit_list_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.item_title);
            view.setTag(holder);
        } else {
            holder = (UnitViewHolder) convertView.getTag();
            view = convertView;
        }

        UnitInfo item = items.get(position);
        holder.titleView.setText(item.getUnitName());
        // The currently selected unit is shown in the accent color
        if (item.getUnitId().equals(StorePulseUtils.getUnitId())) {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            // The color is reset here because a recycled row may still carry the accent color from
            // a selected unit.
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        }

        return view;
    }
}
