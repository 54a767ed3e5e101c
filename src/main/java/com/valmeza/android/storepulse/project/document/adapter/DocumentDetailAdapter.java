/*
 * Shows document results in one of two forms. Approved entries show their description text.
 * Rejected entries show a tappable access URL built from the entry's access key and the document
 * server address, plus a share icon that opens a plain-text share chooser with the same URL.
 */
package com.valmeza.android.storepulse.project.document.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ShareCompat;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.documents.model.DocumentResult;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class DocumentDetailAdapter extends RecyclerView.Adapter<DocumentDetailAdapter.DetailViewHolder> {

    ArrayList<DocumentResult> entries;

    public DocumentDetailAdapter(ArrayList<DocumentResult> entries) {
        this.entries = entries;
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.document_detail_item_layout, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        DocumentResult item = entries.get(position);
        // Entries that are neither approved nor rejected set no views here, so their row keeps
        // whatever an earlier bind left in the recycled holder.
        if (item.isApproved()) {
            holder.textLayout.setVisibility(View.VISIBLE);
            holder.shareIcon.setVisibility(View.GONE);
            holder.text.setText(item.getDetails().getDescription());
        } else if (item.isRejected()) {
            holder.textLayout.setVisibility(View.VISIBLE);
            holder.shareIcon.setVisibility(View.VISIBLE);
            holder.text.setText(buildAccessUrl(holder.text.getContext(), item.getDetails().getAccessKey()));
            // Linkify turns the URL into a tappable web link inside the text view.
            Linkify.addLinks(holder.text, Linkify.WEB_URLS);
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View textLayout;
        TextView text;
        Button saveTag;
        ImageView shareIcon;

        public DetailViewHolder(View itemView) {
            super(itemView);

            textLayout = itemView.findViewById(R.id.textLayout);
            text = (TextView) itemView.findViewById(R.id.textView);
            saveTag = (Button) itemView.findViewById(R.id.saveTag);
            shareIcon = (ImageView) itemView.findViewById(R.id.shareIcon);
            shareIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The view's context is cast to Activity for ShareCompat, so this adapter has to be
            // shown inside an Activity.
            Context context = view.getContext();
            DocumentResult item = entries.get(getAdapterPosition());
            // Rebuilds the URL from the entry's access key rather than reading the text view, then
            // shares it as plain text through a chooser.
            ShareCompat.IntentBuilder.from((Activity) context)
                    .setText(buildAccessUrl(context, item.getDetails().getAccessKey()))
                    .setType("text/plain")
                    .setChooserTitle("Share Via")
                    .startChooser();
        }
    }

    /**
     * The key is placed into the query as given. Key "abc" becomes "<doc server
     * URL>/service/document/accessDocument?key=abc".
     */
    private String buildAccessUrl(Context context, String key) {
        return String.format("%s/service/document/accessDocument?key=%s", StorePulseUtils.getDocServerUrl(context), key);
    }
}
