/*
 * Lists document files and folders and keeps a set of selected files. Files show a version, size,
 * lock state and an icon loaded with Glide from the document server. Folders show a fixed category
 * icon and never show a checkbox. Checkboxes appear on every file row only while the selection is
 * non-empty, so selection mode starts when something outside, such as the long-click listener,
 * calls toggleSelection. Every click, checkbox tap and handled long click calls
 * notifyDataSetChanged, which lets all rows re-check whether checkboxes should show.
 */
package com.valmeza.android.storepulse.project.document.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.documents.model.DocumentFile;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.DocumentViewHolder> {
    private ArrayList<DocumentFile> documents;
    private OnDocumentActionListener listener;
    /**
     * Membership depends on DocumentFile's equals and hashCode. The set is created empty and is
     * never replaced.
     */
    private HashSet<DocumentFile> selected;

    public DocumentListAdapter(ArrayList<DocumentFile> documents, OnDocumentActionListener listener) {
        this.documents = documents;
        this.listener = listener;
        this.selected = new HashSet<>(0);
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.document_item_layout, parent, false);
        return new DocumentViewHolder(view);
    }

    /**
     * Returns the live set, not a copy. Callers that change it must notify the adapter themselves.
     */
    public HashSet<DocumentFile> getSelected() {
        return selected;
    }

    public ArrayList<DocumentFile> getDocuments() {
        return documents;
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        DocumentFile file = documents.get(position);
        holder.dateText.setText(file.getCreationDate());
        holder.titleText.setText(file.getName());
        holder.creatorText.setText(file.getCreatedBy());

        // Hidden by default, because holders are recycled. The file branch below turns it back on
        // only for locked files.
        holder.lockIcon.setVisibility(View.GONE);

        if (file.isFile()) {
            // Once any file is selected, every file row shows a checkbox that is ticked if that
            // file is in the set. With nothing selected, no checkboxes appear.
            if(!StorePulseUtils.isEmptySet(selected)) {
                holder.selectedCheck.setVisibility(View.VISIBLE);
                holder.selectedCheck.setChecked(selected.contains(file));
            } else {
                holder.selectedCheck.setVisibility(View.GONE);
            }

            holder.versionText.setVisibility(View.VISIBLE);
            // Shows the version with a "V" prefix, so version 3 appears as "V3".
            holder.versionText.setText(String.format("V%d", file.getVersion()));

            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setText(file.getSize());

            if (file.isLocked()) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }

            Context context = holder.documentIcon.getContext();
            // The icon URL is the server URL, then "/", then the file's icon path.
            String url = String.format("%s/%s", StorePulseUtils.getDocServerUrl(context), file.getIconPath());
            // The attach-file icon is shown both while loading and if the load fails.
            Glide.with(context).load(url)
                    .placeholder(R.drawable.ic_attach_file)
                    .error(R.drawable.ic_attach_file)
                    .into(holder.documentIcon);
        } else {
            // Glide.clear cancels any load still pending for this recycled holder. Without it, a
            // late file icon could replace the folder icon set next. INVISIBLE keeps the size
            // slot's space.
            holder.sizeText.setVisibility(View.INVISIBLE);
            Glide.clear(holder.documentIcon);
            holder.documentIcon.setImageResource(R.drawable.categoryoff);
            holder.versionText.setVisibility(View.GONE);
            holder.selectedCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    class DocumentViewHolder extends RecyclerView.ViewHolder {
        ImageView documentIcon, lockIcon;
        TextView versionText, titleText, creatorText, dateText, sizeText;
        View contentLayout;
        CheckBox selectedCheck;

        public DocumentViewHolder(View itemView) {
            super(itemView);

            documentIcon = (ImageView) itemView.findViewById(R.id.documentIconIv);
            lockIcon = (ImageView) itemView.findViewById(R.id.lockIv);
            versionText = (TextView) itemView.findViewById(R.id.documentVersionTv);
            titleText = (TextView) itemView.findViewById(R.id.documentTitleTv);
            creatorText = (TextView) itemView.findViewById(R.id.documentCreatorTv);
            dateText = (TextView) itemView.findViewById(R.id.creationDateTv);
            sizeText = (TextView) itemView.findViewById(R.id.sizeTv);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            selectedCheck = (CheckBox) itemView.findViewById(R.id.selectedChkBox);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks on a row that no longer has an adapter position are ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onDocumentClick(documents.get(getAdapterPosition()), getAdapterPosition());
                    // The adapter refreshes after the listener runs, so any selection changes the
                    // listener made are drawn.
                    notifyDataSetChanged();
                }
            });

            selectedCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Removing the last selected file empties the set, and the refresh that
                    // follows hides every checkbox.
                    toggleSelection(documents.get(getAdapterPosition()));
                    notifyDataSetChanged();
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Only files handle the long click. Returning false for folders leaves the
                    // event unhandled.
                    DocumentFile file = documents.get(getAdapterPosition());
                    if(file.isFile()) {
                        listener.onDocumentLongClick(documents.get(getAdapterPosition()), getAdapterPosition());
                        notifyDataSetChanged();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * Adds the file if absent and removes it if present. It does not refresh the list, so the
     * caller must notify the adapter.
     */
    public void toggleSelection(DocumentFile file) {
        if(selected.contains(file)) {
            selected.remove(file);
        } else {
            selected.add(file);
        }
    }

    /**
     * Click and long-click callbacks, each given the file and its adapter position at the moment
     * of the event.
     */
    public interface OnDocumentActionListener {
        void onDocumentClick(DocumentFile file, int position);

        void onDocumentLongClick(DocumentFile file, int position);
    }
}
