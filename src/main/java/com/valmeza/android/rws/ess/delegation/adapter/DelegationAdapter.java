/*
 * Shows a list whose rows are either headers or delegation entries, chosen by the Boolean stored
 * under "IS_HEADER" in each row map. getItemViewType turns that flag into view type 0 or 1,
 * createDelegationViewHolder inflates the matching layout, and bindViewHolder fills it. A header
 * shows the "DELEGATION_ID" text. An entry reads a ScheduleSlot from "DELEGATION_DATA" and shows
 * its date range, its label flattened to one line, and a delegation type. For an entry with a
 * single slot, that type is resolved through the user profiles and form definition captured in the
 * constructor.
 */
package com.valmeza.android.rws.ess.delegation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.ItemListResponse2;
import com.valmeza.android.rws.ess.model.OptionItem;
import com.valmeza.android.rws.ess.model.RequestInfo;
import com.valmeza.android.rws.ess.model.ScheduleSlot;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DelegationAdapter extends RecyclerView.Adapter {
    private static final String TAG = "$" + DelegationAdapter.class.getSimpleName() + "$";

    private final LayoutInflater inflater;
    /**
     * Every map must hold a Boolean under "IS_HEADER". Header maps also need a String under
     * "DELEGATION_ID", and entry maps need a ScheduleSlot under "DELEGATION_DATA".
     */
    private List<Map<String, Object>> items;
    private Context context;
    /**
     * Read once in the constructor, so reassigning AppState.formDefinition later does not change
     * what this adapter resolves codes against.
     */
    private ItemListResponse2 config;
    private HashMap<String, RequestInfo> nameMap;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns DelegationViewHolder
        // instances.
        bindViewHolder((DelegationViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createDelegationViewHolder(parent, viewType);
    }

    public DelegationAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.config = AppState.formDefinition;
        this.nameMap = ConfigParser.getUserProfiles();
    }

    @Override
    public int getItemViewType(int position) {
        // This runs outside any try block. A missing "IS_HEADER" value unboxes from null and
        // throws.
        boolean hdr = (boolean) items.get(position).get("IS_HEADER");
        if (hdr) {
            // The values 0 and 1 must match the cases in createDelegationViewHolder and
            // bindViewHolder.
            return 0;
        } else {
            return 1;
        }
    }

    @NonNull
    public DelegationViewHolder createDelegationViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case 0: // header
                v = inflater.inflate(R.layout.ess_delegation_list_header, null);
                break;
            case 1: // item
                v = inflater.inflate(R.layout.ess_delegation_list_item, null);
                break;
        }

        return new DelegationViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindViewHolder(@NonNull DelegationViewHolder holder, int position) {
        // The type is worked out again from the item itself, so a holder is always bound the same
        // way its layout was chosen.
        int type = getItemViewType(position);
        Map<String, Object> item = items.get(position);

        try {
            switch (type) {
                case 0: //header
                    holder.deptView.setText((String) item.get("DELEGATION_ID"));
                    break;
                case 1: //item
                    boolean use24 = ("Y".equals(AppState.properties.getProperty(context.getString(R.string.USE_24HR_FMT))));

                    ScheduleSlot slot = (ScheduleSlot) item.get("DELEGATION_DATA");

                    final Date date = new Date();
                    String end = "", start = "";
                    try {
                        // String.valueOf renders the start value whatever its type, and the text
                        // must match yyyyMMdd before it is reformatted with
                        // AppState.dateFormatMonthDayYear.
                        Date d = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(String.valueOf(slot.getStartTime()));
                        start = new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault()).format(d);

                        d = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(String.valueOf(slot.getEndTime()));
                        end = new SimpleDateFormat(AppState.dateFormatMonthDayYear, Locale.getDefault()).format(d);

                    } catch (ParseException e) {
                        EssLog.infoException(TAG, e);
                    }
                    holder.dateView.setText(start + "-" + end);

                    // The regex "\\n" matches a real line break. The next line's "\\\\n" matches a
                    // literal backslash followed by n, so both forms become spaces.
                    String reasonWithoutEscape = slot.getLabel().replaceAll("\\n", " ");
                    reasonWithoutEscape = reasonWithoutEscape.replaceAll("\\\\n", " ");
                    holder.reasonView.setText(reasonWithoutEscape);

                    // Exactly one case is taken by slot count: none shows the not-delegated text,
                    // more than one shows the multiple text, and exactly one resolves a single
                    // name below.
                    if (slot.getSlots() == null || slot.getSlots().size() == 0) {
                        holder.delegationTypeView.setText(context.getString(R.string.ess_not_delegate));
                        break;
                    }
                    if (slot.getSlots() != null && slot.getSlots().size() > 1) {
                        holder.delegationTypeView.setText(context.getString(R.string.ess_multi_delegate));
                        break;
                    }
                    if (slot.getSlots() != null && slot.getSlots().size() == 1) {

                        // A host of "O" looks up the protocol code in the user-profile map. Any
                        // other host searches the form definition items. Each path falls back to
                        // showing the raw protocol code.
                        if (slot.getSlots().get(0).getHost().equals("O")) {
                            if (this.nameMap != null && this.nameMap.size() > 0) {
                                if (this.nameMap.containsKey(slot.getSlots().get(0).getProtocol())) {
                                    RequestInfo dele = this.nameMap.get(slot.getSlots().get(0).getProtocol());
                                    holder.delegationTypeView.setText(dele.getDescription());
                                    break;
                                } else {
                                    holder.delegationTypeView.setText(slot.getSlots().get(0).getProtocol());
                                    break;
                                }
                            } else {
                                holder.delegationTypeView.setText(slot.getSlots().get(0).getProtocol());
                                break;
                            }

                        } else {
                            if (this.config == null || this.config.getItems() == null || this.config.getItems().size() <= 0) {
                                holder.delegationTypeView.setText(slot.getSlots().get(0).getProtocol());
                                break;
                            }

                            //Get the delegate name
                            ArrayList<OptionItem> lst = this.config.getItems();
                            String delegate = "";
                            boolean found = false;
                            // The loop does not stop at a match, so if several items share the
                            // code, the description of the last one wins.
                            for (int i = 0; i < lst.size(); i++) {
                                if (lst.get(i).getCode().equals(slot.getSlots().get(0).getProtocol())) {
                                    delegate = lst.get(i).getDescription();
                                    found = true;
                                }
                            }
                            if (found) {
                                holder.delegationTypeView.setText(delegate);
                                break;
                            } else {
                                holder.delegationTypeView.setText(slot.getSlots().get(0).getProtocol());
                                break;
                            }
                        }

                    }


                    break;
            }
            // The RecyclerView will not return this holder to its pool for reuse.
            holder.setIsRecyclable(false);
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    /**
     * Holds the views for both layouts. Only the views present in the inflated layout are found,
     * so header holders use deptView and entry holders use the other text views.
     */
    class DelegationViewHolder extends RecyclerView.ViewHolder {
        TextView deptView;
        TextView delegationTypeView;
        TextView dateView;
        TextView reasonView;

        RelativeLayout mainLayout;


        DelegationViewHolder(View itemView) {
            super(itemView);

            deptView = itemView.findViewById(R.id.TV_dept);
            delegationTypeView = itemView.findViewById(R.id.TV_delegation_type);
            dateView = itemView.findViewById(R.id.TV_delegation_date);
            reasonView = itemView.findViewById(R.id.TV_delegation_reason);

            mainLayout = itemView.findViewById(R.id.mainRL);
        }
    }
}
