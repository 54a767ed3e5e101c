/*
 * Base RecyclerView row holder for the document form. The constructor finds the section title and
 * mandatory marker that every row layout shares, and subclasses fill them in bind(). Callers must
 * call setItem() and setListener() before bind(), because bind reads getItem() and click or text
 * callbacks report through listener.
 */
package com.valmeza.android.storepulse.project.document.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.document.adapter.DocumentAdapter;
import com.valmeza.android.storepulse.project.documents.model.DocumentUpload;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder{
    /**
     * Set by subclass constructors and read by their bind() to pick which views to fill.
     */
    public int viewType;
    private DocumentUpload item;
    protected TextView sectionText;
    protected View mandatoryView;
    protected Context context;
    protected DocumentAdapter.DocumentActionListener listener;

    public ItemViewHolder(View itemView) {
        super(itemView);
        sectionText = itemView.findViewById(R.id.sectionTv);
        mandatoryView = itemView.findViewById(R.id.mandatoryView);
        context = itemView.getContext();
    }

    public synchronized DocumentUpload getItem() {
        return item;
    }

    public void setItem(DocumentUpload item) {
        this.item = item;
    }

    public void setListener(DocumentAdapter.DocumentActionListener listener) {
        this.listener = listener;
    }

    public abstract void bind();
}
