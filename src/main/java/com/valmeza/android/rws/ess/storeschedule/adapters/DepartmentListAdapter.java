/*
 * Shows a list of ContactInfo rows, each labelled with its last name, and shows a check icon on a
 * row when its first name is in the caller's checkedKeys set. getView inflates a row layout only
 * when no recycled view is offered. It stores the row's views in a DepartmentViewHolder attached
 * as the view's tag, so later binds reuse them instead of searching the layout again. The adapter
 * holds checkedKeys by reference, so changes the caller makes to that set take effect on the next
 * bind.
 */
package com.valmeza.android.rws.ess.storeschedule.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.ContactInfo;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.HashSet;
import java.util.List;

public class DepartmentListAdapter extends ArrayAdapter<ContactInfo> {

    private static final String TAG = "$" + DepartmentListAdapter.class.getSimpleName() + "$";

    /**
     * The same list reference handed to super, so getCount and getView read the list the base
     * adapter was built with.
     */
    private List<ContactInfo> items;

    private Context context;

    /**
     * May be null or empty, in which case no row shows the check icon.
     */
    private HashSet<String> checkedKeys;

    public DepartmentListAdapter(Context context, int resource, List<ContactInfo> objects, HashSet<String> checkedKeys) {
        super(context, resource, objects);
        this.context = context;
        items = objects;
        this.checkedKeys = checkedKeys;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash code of the element at this position, so it follows ContactInfo's own
        // hashCode.
        return items.get(position).hashCode();
    }

    /**
     * Caches one row's views; key records the first name of the contact last bound to this row.
     */
    public class DepartmentViewHolder {
        TextView label;
        public ImageView icon;
        public String key;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        try {
            // Only a freshly inflated row needs a holder; a recycled convertView already carries
            // one in its tag.
            if (convertView == null) {// create a new view of my layout and inflate it in the row
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.ess_department_list_item, parent, false);

                DepartmentViewHolder itemHolder = new DepartmentViewHolder();
                itemHolder.label = convertView.findViewById(R.id.department_item);
                itemHolder.icon = convertView.findViewById(R.id.department_item_iv);
                convertView.setTag(itemHolder);
            }

            DepartmentViewHolder holder = (DepartmentViewHolder) convertView.getTag();

            ContactInfo contactInfo = items.get(position);


            holder.label.setText(contactInfo.getLastName());
            // The first name is the value matched against checkedKeys, so key and the icon state
            // always refer to the same contact.
            holder.key = contactInfo.getFirstName();

            boolean isOptionChecked = false;
            // The contains check alone settles the match, and the loop confirms it with equals.
            // For example, checkedKeys {"D12"} and a first name of "D12" make the icon visible.
            if (checkedKeys != null && checkedKeys.size() > 0 && checkedKeys.contains(contactInfo.getFirstName())) {
                for (String key : checkedKeys) {
                    if (key.equals(contactInfo.getFirstName())) {
                        isOptionChecked = true;
                    }
                }
            }
            if (isOptionChecked) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, keeps the icon's space in the row layout, so checked and
                // unchecked rows keep the same shape.
                holder.icon.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            // A failure is logged and whatever convertView holds at that point is returned.
            EssLog.infoException(TAG, e);
        }

        return convertView;
    }
}
