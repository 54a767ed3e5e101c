/*
 * Renders a document's form as a RecyclerView list in which each row comes from an ItemKey whose
 * integer value doubles as the view type. getItemViewType reads that value, and createHolder maps
 * it to a layout and to either a selection holder or a text-field holder. Every holder gets the
 * same DocumentUpload and DocumentActionListener when it is created, so binding needs nothing from
 * the position.
 */
package com.valmeza.android.storepulse.project.document.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.documents.model.DocumentUpload;
import com.valmeza.android.storepulse.project.document.holder.ItemViewHolder;
import com.valmeza.android.storepulse.project.document.holder.SelectionViewHolder;
import com.valmeza.android.storepulse.project.document.holder.TextFieldViewHolder;
import com.valmeza.android.storepulse.project.document.selection.ItemKey;

import java.util.ArrayList;

public class DocumentAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    /**
     * Row keys in display order, held by reference. Index i is adapter position i, and each key's
     * value is the view type for that row.
     */
    private ArrayList<ItemKey> m_items;
    /**
     * One upload instance handed to every holder this adapter creates.
     */
    private DocumentUpload m_upload;
    private DocumentActionListener m_listener;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public DocumentAdapter(ArrayList<ItemKey> itemList, DocumentUpload docUpload, DocumentActionListener actionListener) {
        m_items = itemList;
        m_upload = docUpload;
        m_listener = actionListener;
    }

    /**
     * Maps the view type to a layout and a holder class. Types 112, 113, 115 and 118 give a
     * SelectionViewHolder over the basic layout, and 114 gives one over the icon layout. Types
     * 111, 116 and 117 give a TextFieldViewHolder over the text layout. Any other value, such as
     * 120, falls to default and gets a TextFieldViewHolder over the basic layout.
     */
    public ItemViewHolder createHolder(ViewGroup parent, int viewtype) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        final ItemViewHolder holder;
        switch (viewtype) {
            case 112:
                holder = new SelectionViewHolder(inflater.inflate(R.layout.document_basic_type_item,
                        parent, false), viewtype);
                break;
            case 113:
                holder = new SelectionViewHolder(inflater.inflate(R.layout.document_basic_type_item,
                        parent, false), viewtype);
                break;
            case 115:
                holder = new SelectionViewHolder(inflater.inflate(R.layout.document_basic_type_item,
                        parent, false), viewtype);
                break;
            case 114:
                holder = new SelectionViewHolder(inflater.inflate(R.layout.document_icon_type_item,
                        parent, false), viewtype);
                break;
            case 111:
                holder = new TextFieldViewHolder(inflater.inflate(R.layout.document_text_type_item,
                        parent, false), viewtype);
                break;
            case 116:
                holder = new TextFieldViewHolder(inflater.inflate(R.layout.document_text_type_item,
                        parent, false), viewtype);
                break;
            case 117:
                holder = new TextFieldViewHolder(inflater.inflate(R.layout.document_text_type_item,
                        parent, false), viewtype);
                break;
            case 118:
                holder = new SelectionViewHolder(inflater.inflate(R.layout.document_basic_type_item,
                        parent, false), viewtype);
                break;
            default:
                holder = new TextFieldViewHolder(inflater.inflate(R.layout.document_basic_type_item,
                        parent, false), viewtype);
        }

        // The adapter keeps one upload and one listener for its whole life, so setting them once
        // here means recycled holders never need them reset at bind time.
        holder.setItem(m_upload);
        holder.setListener(m_listener);

        return holder;
    }

    /**
     * The position is not passed on, because the holder already knows its view type and the shared
     * upload.
     */
    public void bindHolder(ItemViewHolder holder, int position) {
        holder.bind();
    }

    @Override
    public int getItemViewType(int position) {
        // This value is what createHolder switches on; for example, a key whose value is 111
        // yields a text-field row.
        return m_items.get(position).getValue();
    }

    @Override
    public int getItemCount() {
        return m_items.size();
    }

    public interface DocumentActionListener {
        void onItemSelected(int itemType);
        void onItemAction(int itemType, String data);
    }
}
