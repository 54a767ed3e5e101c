/*
 * Lists the stored versions of a document, one row per DocumentVersion, showing its version
 * number, description, uploader and upload date. bindHolder reads the list passed to the
 * constructor by position. The holder registers itself as click listener on each row's download
 * and delete icons.
 */
package com.valmeza.android.storepulse.project.document.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.documents.model.DocumentVersion;

import java.util.ArrayList;

public class DocumentVersionAdapter extends RecyclerView.Adapter<DocumentVersionAdapter.VersionViewHolder> {
    /**
     * Backing list, held by reference, so position i shows versions.get(i) and the caller must
     * notify the adapter after changing the list.
     */
    ArrayList<DocumentVersion> versions;

    @Override
    public VersionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VersionViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public DocumentVersionAdapter(ArrayList<DocumentVersion> versions) {
        this.versions = versions;
    }

    /**
     * Only one layout exists, so viewtype is ignored.
     */
    public VersionViewHolder createHolder(ViewGroup parent, int viewtype) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new VersionViewHolder(inflater.inflate(R.layout.document_version_item_layout, parent, false));
    }

    public void bindHolder(VersionViewHolder holder, int position) {
        final DocumentVersion documentVersion = versions.get(position);

        // String.valueOf turns the version number into text before formatting, so a version of 3
        // reads "Version :3". Description and uploader use the same label pattern, while the date
        // is shown without a label.
        holder.versionText.setText(String.format("Version :%s", String.valueOf(documentVersion.getFileVersion())));
        holder.descriptionText.setText(String.format("Description :%s", documentVersion.getVersionDescription()));
        holder.uploadedByText.setText(String.format("Uploaded By :%s", documentVersion.getUploadedBy()));
        holder.dateText.setText(documentVersion.getUploadDate());
    }

    @Override
    public int getItemCount() {
        return versions.size();
    }

    /**
     * Looks up every child view once at creation, so binding only has to set text. Both icons
     * share this holder as their click handler.
     */
    class VersionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView versionText;
        TextView descriptionText;
        TextView uploadedByText;
        TextView dateText;
        ImageView downloadButton;
        ImageView deleteButton;

        public VersionViewHolder(View itemView) {
            super(itemView);
            versionText = (TextView) itemView.findViewById(R.id.docVersionTv);
            descriptionText = (TextView) itemView.findViewById(R.id.docDescTv);
            uploadedByText = (TextView) itemView.findViewById(R.id.docUploadedByTv);
            dateText = (TextView) itemView.findViewById(R.id.docUploadedDateTv);
            downloadButton = (ImageView) itemView.findViewById(R.id.docDownloadIv);
            downloadButton.setOnClickListener(this);
            deleteButton = (ImageView) itemView.findViewById(R.id.docDeleteIv);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
