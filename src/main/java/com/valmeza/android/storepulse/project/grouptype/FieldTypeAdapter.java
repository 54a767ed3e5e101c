/*
 * Renders a list of ScheduleItem form fields, choosing a view holder for each item from the
 * integer its getType() returns. getItemViewType passes that integer to RecyclerView, which hands
 * it to onCreateViewHolder to pick a holder class and layout. onBindViewHolder then gives the item
 * to the holder's bind method. Most field layouts are wrapped in a common form frame by
 * FieldLayoutInflater, while the separator and attachment rows are inflated directly.
 */
package com.valmeza.android.storepulse.project.grouptype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.storework.FieldLayoutInflater;
import com.valmeza.android.storepulse.project.schedule2.ScheduleItem;
import com.valmeza.android.storepulse.project.task.view.AttachViewHolder;
import com.valmeza.android.storepulse.project.task.view.BaseViewHolder;
import com.valmeza.android.storepulse.project.task.view.DatePickerViewHolder;
import com.valmeza.android.storepulse.project.task.view.PriorityViewHolder;
import com.valmeza.android.storepulse.project.task.view.SelectionViewHolder;
import com.valmeza.android.storepulse.project.task.view.SwitchViewHolder;
import com.valmeza.android.storepulse.project.task.view.TextInputViewHolder;

import java.util.ArrayList;

public class FieldTypeAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private ArrayList<ScheduleItem> fields;

    public FieldTypeAdapter(ArrayList<ScheduleItem> items) {
        this.fields = items;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ScheduleItem.getType() value from getItemViewType, so every type an item
        // can carry must appear here; any other value returns null. Several types share one
        // layout: 3, 4, 5, 8–12 and 14 all become a SelectionViewHolder over selection_field.
        switch (viewType) {
            case 0:
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.about_section_seperator, parent, false));
            case 1:
                return new TextInputViewHolder(new FieldLayoutInflater(R.layout.edit_field).inflateField(parent));
            case 2:
                return new DatePickerViewHolder(new FieldLayoutInflater(R.layout.date_field).inflateField(parent));
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
                return new SelectionViewHolder(new FieldLayoutInflater(R.layout.selection_field).inflateField(parent));
            case 7:
                return new AttachViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attachment_field, parent, false));
            case 6:
                return new SwitchViewHolder(new FieldLayoutInflater(R.layout.switch_field).inflateField(parent));
            case 13:
                return new PriorityViewHolder(new FieldLayoutInflater(R.layout.priority_field).inflateField(parent));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The list is indexed by the holder's current adapter position rather than the position
        // argument.
        holder.bind(fields.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemViewType(int position) {
        return fields.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of throwing.
        return fields != null ? fields.size() : 0;
    }
}
