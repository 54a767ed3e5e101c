/*
 * Abstract RecyclerView adapter that lists department profiles by profile name in the
 * item_form_menu row and sends the tapped DepartmentProfile to the subclass's onItemClick. Rows
 * are created from the adapter's own context rather than the parent's, and the layout's expand
 * toggle is made invisible in each row. The list is kept by reference and must be non-null, since
 * getItemCount calls size on it directly.
 */
package com.valmeza.android.storepulse.project.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.entity.DepartmentProfile;

import java.util.ArrayList;

public abstract class ItemMenuAdapter extends RecyclerView.Adapter<ItemMenuAdapter.ItemViewHolder> {

    Context context;
    ArrayList<DepartmentProfile> items;

    public ItemMenuAdapter(Context context, ArrayList<DepartmentProfile> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_form_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Uses the holder's adapter position, which equals the position argument during a regular
        // bind.
        final int pos = holder.getAdapterPosition();
        final DepartmentProfile item = items.get(pos);
        holder.titleView.setText(item.getProfileName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            itemView.findViewById(R.id.btn_expand_toggle).setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // Guards taps on a row whose position is no longer valid, such as during
                    // removal, so items.get never receives -1.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onItemClick(items.get(pos));
                }
            });
        }
    }

    public abstract void onItemClick(DepartmentProfile profile);
}
