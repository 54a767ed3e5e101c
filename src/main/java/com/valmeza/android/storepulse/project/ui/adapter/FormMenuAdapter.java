/*
 * Abstract RecyclerView adapter that lists departments by name in the shared item_form_menu row
 * layout and passes the tapped Department to the subclass's onItemClick. The layout's expand
 * toggle is made invisible in every row. The department list is held by reference, and
 * getItemCount reads its size directly, so it must not be null.
 */
package com.valmeza.android.storepulse.project.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.entity.Department;

import java.util.ArrayList;

public abstract class FormMenuAdapter extends RecyclerView.Adapter<FormMenuAdapter.MenuViewHolder> {

    Context context;
    ArrayList<Department> items;

    public FormMenuAdapter(Context context, ArrayList<Department> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_form_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        final Department item = items.get(pos);
        holder.titleView.setText(item.getDeptName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        public MenuViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            // INVISIBLE keeps the toggle's space in the layout, so titles line up as if the button
            // were there.
            itemView.findViewById(R.id.btn_expand_toggle).setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // NO_POSITION arrives when a row is tapped while being removed or before
                    // layout settles; skipping it avoids an index of -1 into the list.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onItemClick(items.get(pos));
                }
            });
        }
    }

    public abstract void onItemClick(Department item);
}
