/*
 * Abstract RecyclerView adapter that lists users by user name in the item_form_menu row and passes
 * the tapped UserInfo to the subclass's onItemClick. Each row hides its expand toggle with
 * INVISIBLE, which keeps the layout spacing. The list is stored by reference without copying, so
 * outside changes need notify calls, and a null list would fail in getItemCount.
 */
package com.valmeza.android.storepulse.project.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.walk.UserInfo;

import java.util.ArrayList;

public abstract class OptionMenuAdapter extends RecyclerView.Adapter<OptionMenuAdapter.OptionViewHolder> {

    Context context;
    ArrayList<UserInfo> items;

    public OptionMenuAdapter(Context context, ArrayList<UserInfo> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_form_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        // Takes the holder's current adapter position; during a normal bind it matches the
        // position parameter.
        final int pos = holder.getAdapterPosition();
        final UserInfo item = items.get(pos);
        holder.titleView.setText(item.getUserName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        public OptionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            itemView.findViewById(R.id.btn_expand_toggle).setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // A tap can land after the row was detached or while the adapter is updating,
                    // when the position is NO_POSITION; returning here avoids reading index -1.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onItemClick(items.get(pos));
                }
            });
        }
    }

    public abstract void onItemClick(UserInfo item);
}
