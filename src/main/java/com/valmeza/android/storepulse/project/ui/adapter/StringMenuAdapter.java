/*
 * Abstract RecyclerView adapter that lists plain strings and shows each as a group name when a
 * stored translation exists. The translation map is read once from AppPreferences in the
 * constructor, so later changes to that stored value do not reach an existing adapter. Taps pass
 * the original, untranslated string to the subclass's onItemClick.
 */
package com.valmeza.android.storepulse.project.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.project.response.GroupResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class StringMenuAdapter extends RecyclerView.Adapter<StringMenuAdapter.StringViewHolder> {

    ArrayList<String> items;
    HashMap<String, GroupResponse.Group> translations;

    protected StringMenuAdapter(ArrayList<String> items){
        this.items = items;
        // The object stored under key "45" is read as a map from string to GroupResponse.Group,
        // using the TypeToken's generic type.
        translations = (HashMap<String, GroupResponse.Group>) AppPreferences.getInstance().getObject("45", new TypeToken<HashMap<String, GroupResponse.Group>>(){}.getType());
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StringViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_form_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(StringViewHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        final String value = items.get(pos);
        holder.titleView.setText(translate(value));
    }

    /**
     * Falls back to the raw value when the map is empty or has no entry for it; for example, "G1"
     * mapped to a group named "Produce" shows "Produce", while an unmapped "G2" shows "G2".
     */
    private String translate(String value){
        if(!StorePulseUtils.isEmptyMap(translations)) {
            GroupResponse.Group group = translations.get(value);
            if(group != null)
                return group.getGroupName();
            else
                return value;
        }else
            return value;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected abstract void onItemClick(String profile);

    class StringViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        public StringViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            itemView.findViewById(R.id.btn_expand_toggle).setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // A NO_POSITION tap comes from a row that is no longer bound, so it is ignored
                    // rather than read at index -1.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onItemClick(items.get(pos));
                }
            });
        }
    }
}
