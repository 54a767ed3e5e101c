/*
 * Shows a list of description/value rows in a RecyclerView, renders both texts as HTML, and offers
 * a copy button only on highlighted rows. onCreateViewHolder inflates grid_item_details into a
 * DetailViewHolder, and onBindViewHolder fills it from the DetailEntry at the holder's adapter
 * position. The holder's own click handler copies that entry's value to the clipboard. The adapter
 * and its holders share the items list given to the constructor.
 */
package com.valmeza.android.storepulse.project.pulse.adapters;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.pulse.feeddetails.DetailEntry;
import com.valmeza.android.storepulse.util.ClipboardHelper;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class PulseDetailsAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference from the caller; bindDetail writes "-" into entries whose value is empty,
     * so those entries stay changed after they are shown.
     */
    ArrayList<DetailEntry> items;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDetail((DetailViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return createDetailViewHolder(parent, viewType);
    }

    public PulseDetailsAdapter(Context context, ArrayList<DetailEntry> items) {
        this.context = context;
        this.items = items;
    }

    public DetailViewHolder createDetailViewHolder(ViewGroup parent,
                                                   int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.grid_item_details, parent, false);
        return new DetailViewHolder(v);
    }

    public void bindDetail(DetailViewHolder holder,
                              int position) {
        // Indexes items by the holder's adapter position rather than by the position argument.
        int pos = holder.getAdapterPosition();
        DetailEntry entry = items.get(pos);
        // An empty or null value becomes "-" in the entry itself, so the row is never blank and a
        // later copy takes "-".
        if(TextUtils.isEmpty(entry.value))
            entry.value = "-";
        Spanned descSpanned, valueSpanned;
        // API 24 and up use the fromHtml overload that takes a flag; older platforms only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descSpanned = Html.fromHtml(entry.description, Html.FROM_HTML_MODE_LEGACY);
            valueSpanned = Html.fromHtml(entry.value, Html.FROM_HTML_MODE_LEGACY);
        } else {
            descSpanned = Html.fromHtml(entry.description);
            valueSpanned = Html.fromHtml(entry.value);
        }
        holder.descView.setText(descSpanned, TextView.BufferType.SPANNABLE);
        holder.valueView.setText(valueSpanned, TextView.BufferType.SPANNABLE);
        // Both branches set visibility because a recycled holder keeps whatever the last bound
        // entry left.
        if(entry.highlighted)
            holder.copyView.setVisibility(View.VISIBLE);
        else
            holder.copyView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView descView, valueView;
        ImageView copyView;


        public DetailViewHolder(View view) {
            super(view);
            descView = (TextView) view.findViewById(R.id.desc_tv);
            valueView = (TextView) view.findViewById(R.id.value_tv);
            copyView = (ImageView) view.findViewById(R.id.ivCopy);

            copyView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            DetailEntry detailEntry = items.get(getAdapterPosition());
            Context context = v.getContext();
            // Copies the entry's value after passing it through decodeText; the toast and the
            // delayed task run only when copyText reports success.
            if(ClipboardHelper.getInstance().copyText(context, StorePulseUtils.decodeText(detailEntry.value, true))) {
                StorePulseUtils.showToast(context, context.getString(R.string.COPY_CLIP_MESSAGE));
                // new Handler() binds to the looper of the click thread, which is the main one.
                // The task runs 12*1000 = 12000 ms later and calls getClipboardText with the
                // application instance rather than the view's context.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ClipboardHelper.getInstance().getClipboardText(ValmezaApplication.getInstance());
                    }
                }, 12*1000);
            }
        }
    }

}
