/*
 * Shows each SortOption as a row with a label and an ascending or descending toggle, and writes
 * toggle changes into the sort options of the shared FeedFilter fetched from FilterActivity. The
 * constructor links the two: if that filter has no sort options yet, it takes this adapter's list
 * as its own, so row moves made by onProgress and order changes then act on one list. Each row's
 * field is stored as a view tag so the toggle listener can find the matching filter option when
 * the state changes.
 */
package com.valmeza.android.storepulse.project.adapters2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valmeza.android.components.activities.FilterActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.selection.SortOption;
import com.valmeza.android.storepulse.util.Marker;
import com.valmeza.android.storepulse.util.ProgressListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to show and change sort order
 */

public class SortOrderAdapter extends ArrayAdapter<SortOption> implements Marker, ProgressListener {

    private List<com.valmeza.android.storepulse.model.selection.SortOption> items;

    /**
     * Shared filter for the calendar or non-calendar case; this adapter edits its sortOptions in
     * place.
     */
    private com.valmeza.android.storepulse.model.selection.FeedFilter filter;

    public SortOrderAdapter(Context context, int resource, List<com.valmeza.android.storepulse.model.selection.SortOption> items, boolean isCalendar) {
        super(context, resource, items);
        this.items = items;
        filter = FilterActivity.getFeedFilter(isCalendar);
        if (filter.sortOptions == null || filter.sortOptions.isEmpty()) {
            // The cast requires items to be an ArrayList; after this line the filter and the
            // adapter share one list object.
            filter.sortOptions = (ArrayList<com.valmeza.android.storepulse.model.selection.SortOption>) items;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SortRowHolder holder;
        // A new row is inflated only when there is no view to reuse, and its holder is kept as the
        // view's tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_sort, parent, false);
            holder = new SortRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SortRowHolder) convertView.getTag();
        }
        com.valmeza.android.storepulse.model.selection.SortOption item = items.get(position);

        String label = item.getLabel();

        holder.label.setText(label);

        String field = item.getField();
        holder.label.setTag(field);
        // The tag must be set before setChecked below, because a state change fires the listener,
        // which reads this tag to pick the filter option to update.
        holder.orderToggle.setTag(field);

        // Any order other than "D", including null, is shown as ascending (unchecked).
        boolean isDesc = "D".equals(item.getOrder());
        holder.orderToggle.setChecked(isDesc);

        return convertView;
    }

    @Override
    public void onProgress(int fromPosition, int toPosition) {
        // Moves one entry: for example [A, B, C] with fromPosition 0 and toPosition 2 becomes [B,
        // C] after the remove, then [B, C, A].
        com.valmeza.android.storepulse.model.selection.SortOption item = items.get(fromPosition);
        items.remove(fromPosition);
        items.add(toPosition, item);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete() {

    }

    class SortRowHolder {
        TextView label;
        ImageView orderIcon;
        ToggleButton orderToggle;

        public SortRowHolder(View itemView) {
            orderToggle = (ToggleButton) itemView.findViewById(R.id.order_toggle_button);
            orderIcon = (ImageView) itemView.findViewById(R.id.order_toggle_iv);
            orderToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked means descending, matching the "D" test that sets the toggle in
                    // getView.
                    if (isChecked) {
                        orderIcon.setImageResource(R.drawable.order_down);
                    } else {
                        orderIcon.setImageResource(R.drawable.order_up);
                    }
                    updateOrder();
                }
            });
            label = (TextView) itemView.findViewById(R.id.sort_label_tv);

        }

        void updateOrder() {
            // Update the order of the filter's sort option matching this row
            String sort = (String) orderToggle.getTag();
            // Nothing changes for a row without a field or when the filter has no sort options.
            if (!TextUtils.isEmpty(sort) && filter.sortOptions != null && !filter.sortOptions.isEmpty()) {
                for (int i = 0; i < filter.sortOptions.size(); i++) {
                    com.valmeza.android.storepulse.model.selection.SortOption option = filter.sortOptions.get(i);
                    // Only the first option with this field is updated; the loop writes "D" for
                    // checked or "A" for unchecked and then breaks.
                    if (sort.equals(option.getField())) {
                        if (orderToggle.isChecked()) {
                            option.setOrder("D");
                            filter.sortOptions.set(i, option);
                            break;
                        } else {
                            option.setOrder("A");
                            filter.sortOptions.set(i, option);
                            break;
                        }
                    }
                }
            }
        }
    }
}
