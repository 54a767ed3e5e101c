/*
 * Abstract RecyclerView adapter that lists permit items and titles each row from labels stored as
 * a JSON object in the item's permit description. Binding parses that JSON into a string map,
 * looks up the profile and department labels by prefixed ids, and joins whichever are present.
 * Taps skip stale positions and pass the PermitItem to the subclass's onItemClick.
 */
package com.valmeza.android.storepulse.project.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.walk.PermitItem;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ProfileMenuAdapter extends RecyclerView.Adapter<ProfileMenuAdapter.ProfileViewHolder> {

    Context context;
    ArrayList<PermitItem> items;

    public ProfileMenuAdapter(Context context, ArrayList<PermitItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProfileViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_form_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        final PermitItem item = items.get(pos);
        // The description is parsed again on every bind; Gson returns null for null or empty
        // input, which the next check covers.
        HashMap<String, String> permitLabels =
                (HashMap<String, String>)
                        StorePulseUtils.createGson().fromJson(item.getPermitDesc(), new TypeToken<HashMap<String, String>>(){}.getType());
        if (permitLabels == null) {
            permitLabels = new HashMap<String, String>();
        }
        // Keys are prefixed ids; for example, profile id 7 looks up "PROFILE-7" and department id
        // 3 looks up "DEPT-3".
        String profileName = permitLabels.get("PROFILE-" + item.getProfileId());
        String departmentName = permitLabels.get("DEPT-" + item.getDepartmentId());
        // With "Manager" and "Bakery" the title is "Manager - Bakery"; a missing profile gives " -
        // Bakery", a missing department gives "Manager", and both missing give an empty title.
        String permitName = (TextUtils.isEmpty(profileName) ? "" : profileName)
                + (TextUtils.isEmpty(departmentName) ? "" : " - " + departmentName);
        holder.titleView.setText(permitName);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ProfileViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        public ProfileViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            itemView.findViewById(R.id.btn_expand_toggle).setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // Returns on NO_POSITION so a tap on a row being removed does not index -1.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onItemClick(items.get(pos));
                }
            });
        }
    }

    public abstract void onItemClick(PermitItem item);
}
