/*
 * Builds the add-task form as a RecyclerView whose rows are chosen by slot index. Each SlotIndex
 * in the list supplies its index as the view type, inflateViewHolder turns that type into a layout
 * and holder class, and binding hands every holder the same AddTaskConfig so the holder decides
 * what to show. The adapter holds no per-row data of its own, so the order and content of the form
 * come entirely from the items list.
 */
package com.valmeza.android.storepulse.project.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.AddTaskConfig;
import com.valmeza.android.storepulse.project.addtask.model.SlotIndex;
import com.valmeza.android.storepulse.project.viewholders.AddTaskFieldViewHolder;
import com.valmeza.android.storepulse.project.viewholders.AttachmentHolder;
import com.valmeza.android.storepulse.project.viewholders.BaseViewHolder;
import com.valmeza.android.storepulse.project.viewholders.NotesHolder;
import com.valmeza.android.storepulse.project.viewholders.PriorityHolder;
import com.valmeza.android.storepulse.project.viewholders.SelectionViewHolder;
import com.valmeza.android.storepulse.project.viewholders.StoreHolder;
import com.valmeza.android.storepulse.project.viewholders.TitleHolder;

import java.util.ArrayList;

public class AddTaskAdapter extends RecyclerView.Adapter {

    /**
     * Form layout in display order, kept by reference; each entry's getIndex() doubles as the
     * RecyclerView view type.
     */
    private final ArrayList<SlotIndex> items;
    /**
     * Shared form state passed unchanged to every holder on each bind.
     */
    private final AddTaskConfig taskData;

    public AddTaskAdapter(ArrayList<SlotIndex> items, AddTaskConfig taskData) {
        this.items = items;
        this.taskData = taskData;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    /**
     * Several slot codes share one layout, and the code is passed into most holders so one holder
     * class can serve different slots. For example, 102, 103, 104 and 107 all get an
     * AddTaskFieldViewHolder on the selection layout.
     */
    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // viewType is the slot index of the form row
        switch(viewType) {

            // Slots 101 and 109 both render as a text input row.
            case 101:
            case 109:
                View titleView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_addtask_input, parent, false);
                final TitleHolder titleViewHolder = new TitleHolder(titleView, viewType);
                holder = titleViewHolder;
                break;
            case 102:
            case 103:
            case 104:
            case 107:
                View selectionView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_selection_form, parent, false);
                holder = new AddTaskFieldViewHolder(selectionView, viewType);
                break;
            case 105:
                View priorityView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_priority_form, parent, false);
                holder = new PriorityHolder(priorityView, viewType);
                break;
            case 106:
            case 111:
                View selectCollView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_selection_badge_form, parent, false);
                final SelectionViewHolder colViewHolder = new SelectionViewHolder(selectCollView, viewType);
                holder = colViewHolder;
                break;
            case 110:
                View storeView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_addtask_store_selection, parent, false);
                final StoreHolder storeHolder = new StoreHolder(storeView, viewType);
                holder = storeHolder;
                break;
            case 108:
                View notesView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_addtask_notes, parent, false);
                final NotesHolder notesHolder = new NotesHolder(notesView, viewType);
                holder = notesHolder;
                break;
            case 112:
                View attachView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_addtask_attachments, parent, false);
                final AttachmentHolder attHolder = new AttachmentHolder(attachView, viewType);
                holder = attHolder;
                break;
            case 113:
                View seperatorView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.about_section_seperator, parent, false);
                // The separator gets a plain BaseViewHolder with no slot code, so its configure
                // call receives position and config but no slot.
                final BaseViewHolder seperatorHolder = new BaseViewHolder(seperatorView);
                holder = seperatorHolder;
                break;

            // Any code not listed above, such as 100 or 114, still gets an input row, but the
            // holder is given -1 instead of the real code.
            default:
                View defView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_addtask_input, parent, false);
                holder = new TitleHolder(defView, -1);

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns BaseViewHolder subclasses.
        BaseViewHolder bholder = (BaseViewHolder) holder;
        bindItem(bholder, position);

    }

    @Override
    public int getItemViewType(int position) {
        // Two items with the same index share one view type, so RecyclerView may recycle a holder
        // built for one into the other.
        SlotIndex item = items.get(position);
        return item.getIndex();
    }


    /**
     * Delegates all binding to the holder's configure with the row position and the shared config.
     */
    public void bindItem(BaseViewHolder holder, final int position) {
        holder.configure(position, taskData);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
