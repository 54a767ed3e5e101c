/*
 * Drives the pulse feed list: each PulseFeed becomes either a full feed row or, when its feed
 * source is -1, a no-data row that shows only its title as a message. Binding fills in text,
 * icons, a Glide-loaded image and a ConfigPanelHelper wired to the item listener. It also picks
 * cluster indicators by displayMode and the row background by the single selected position.
 * updateItems merges incoming feeds into the shared items list. With refresh it replaces, drops or
 * prepends feeds and posts notifications to the main looper; without refresh it appends and
 * notifies directly. Row clicks report the adapter position and feed to the ItemSelectListener.
 */
package com.valmeza.android.storepulse.project.pulse.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.project.pulse.feed.ConfigPanelHelper;
import com.valmeza.android.storepulse.project.pulse.feed.FeedIconLoader;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.Collection;

public class PulseFeedAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * View type for feeds whose getFeedSource() is -1; itemViewType 0 is used for every other
     * feed.
     */
    private final int noDataViewType = 1;
    private final int itemViewType = 0;
    private final boolean compact;
    private final int displayMode;

    /**
     * The caller's list, held by reference; updateItems and setItems change it in place, and
     * getItems hands the same list back.
     */
    private final ArrayList<PulseFeed> items;
    /**
     * Bound to the main looper, so notifications posted from updateItems run on the UI thread
     * whichever thread called it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ItemSelectListener listener;

    /**
     * Index of the row drawn with the light gray background, or NO_POSITION when no row is
     * selected.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPulseItem((PulseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return createPulseViewHolder(parent, viewType);
    }

    public PulseFeedAdapter(Context context, ArrayList<PulseFeed> items, int displayMode, boolean compact) {
        this.compact = compact;
        this.displayMode = displayMode;
        this.items = items;
        this.context = context;
    }

    public void selectPosition(int position)
    {
        // Clearing first repaints the old row. For example, with row 3 selected, selectPosition(5)
        // notifies 3 with the selection already reset, then sets 5 and notifies 5.
        clearSelection();
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    public void clearSelection()
    {
        int oldSelection = selectedPosition;
        // Reset before notifying, so the rebind of the old row sees it as unselected.
        selectedPosition = RecyclerView.NO_POSITION;
        if (oldSelection != RecyclerView.NO_POSITION)
            notifyItemChanged(oldSelection);
    }

    public PulseViewHolder createPulseViewHolder(ViewGroup parent,
                                                 int viewType) {
        PulseViewHolder vh;

        // Both view types use PulseViewHolder. Views that findViewById cannot find in the inflated
        // layout are null, so binding reads only the views its own branch needs.
        if (viewType == itemViewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pulse_feed, parent, false);
            vh = new PulseViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_data_item, parent, false);
            vh = new PulseViewHolder(v);
        }

        return vh;
    }

    public void bindPulseItem(PulseViewHolder holder,
                              int position) {
        int pos = position;
        PulseFeed pulseFeed = items.get(pos);
        if(getItemViewType(pos) == itemViewType) {
            String clusterId = pulseFeed.getClusterId();
            Glide.with(context).load(pulseFeed.getImageUrl())
                    .error(R.drawable.default_project_type)
                    .into(holder.image);

            // The typeface is loaded from assets again on every bind.
            Typeface face = Typeface.createFromAsset(holder.titleView.getContext().getAssets(), "fonts/open_sans_regular.ttf");
            holder.titleView.setTypeface(face);
            holder.titleView.setText(pulseFeed.getDisplayTitle());
            // The color is reset to black before applyTitleStyle runs, so a recycled row starts
            // from black and only this feed's style can change it.
            holder.titleView.setTextColor(Color.BLACK);
            pulseFeed.applyTitleStyle(holder.titleView);
            holder.assignToView.setText(pulseFeed.getAssignedTo());
            holder.dateView.setText(pulseFeed.getPulseDisplayDate());

            // parseIntOrDefault turns the priority string into an int before the icon is chosen.
            FeedIconLoader.getInstance().loadIcon(holder.priorityView, StorePulseUtils.parseIntOrDefault(pulseFeed.getPriority()));

            if (pulseFeed.getAttachmentCount() > 0) {
                holder.attachmentView.setVisibility(View.VISIBLE);
            } else {
                holder.attachmentView.setVisibility(View.GONE);
            }

            // A new helper is built on each bind for this feed and row view; the listener is set
            // before refresh is called.
            ConfigPanelHelper configPanelHelper = new ConfigPanelHelper(context, pulseFeed, holder.itemView, false);
            configPanelHelper.setActionListener(listener);
            configPanelHelper.refresh();

            // Both cluster icons are hidden first, so only the branch below can show one.
            holder.clusterDetailsView.setVisibility(View.GONE);
            holder.clusterView.setVisibility(View.GONE);

            if(displayMode == 0)
            {
                holder.clusterDetailsView.setVisibility(View.GONE);
                // Cluster rule: the cluster id is present and not "-1", the child id is exactly
                // "-1", and there are more than zero tasks. For example, cluster "7", child "-1"
                // and 2 tasks shows the black-tinted clusterView in displayMode 0; with child "3"
                // nothing shows.
                if (!StorePulseUtils.isEmptyString(clusterId) && !"-1".equals(clusterId) && "-1".equals(pulseFeed.getClusterChildId()) && pulseFeed.getTaskCount() > 0) {
                    holder.clusterView.setVisibility(View.VISIBLE);
                    int color = ContextCompat.getColor(context, R.color.black);
                    holder.clusterView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                } else {
                    holder.clusterView.setVisibility(View.GONE);
                }
            }else {
                holder.clusterView.setVisibility(View.GONE);

                // Any displayMode other than 0 shows clusterDetailsView instead, under the same
                // rule; for example, displayMode 1 with cluster "7", child "-1" and 2 tasks.
                if (!StorePulseUtils.isEmptyString(clusterId) && !"-1".equals(clusterId) && "-1".equals(pulseFeed.getClusterChildId()) && pulseFeed.getTaskCount() > 0) {
                    holder.clusterDetailsView.setVisibility(View.VISIBLE);
                }
            }

            // Both colors are set explicitly because a recycled row keeps the last background it
            // was given.
            if (selectedPosition == pos)
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray));
            else
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.messageView.setText(pulseFeed.getDisplayTitle());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView calls this before creating holders, and bindPulseItem calls it to choose
        // its branch.
        return items.get(position).getFeedSource()==-1? noDataViewType: itemViewType;
    }

    public void setOnItemClickListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * With refresh true, a feed equal to a listed one replaces it only if isDifferentFrom reports
     * a change. It is kept when matchesFilter accepts its status or the status is not a field type
     * code; otherwise it is removed. A new feed whose status is not a field type code goes to
     * index 0, unless a filter is given and its sortActive is set. For example, [A,B,C] with a
     * changed B' that is kept gives [A,B',C] and posts notifyItemChanged(1); if B' is dropped, the
     * list becomes [A,C] and notifyItemRemoved(1) is posted.
     */
    public void updateItems(boolean refresh, Collection<? extends PulseFeed> updatedItems, FeedFilter activeFilter) {
        if (refresh) {
            for (PulseFeed feed : updatedItems) {
                // The lock on items is taken once per feed, and only in the refresh branch.
                synchronized (items) {
                    if (items.contains(feed)) {
                        int indexOfItem = items.indexOf(feed);
                        if (items.get(indexOfItem).isDifferentFrom(feed)) {
                            // Removing and then re-adding at the same index keeps the row in place
                            // while swapping in the new object.
                            items.remove(indexOfItem);
                            if (matchesFilter(feed.getStatus()) || !StorePulseUtils.isFieldTypeCode(feed.getStatus())) {
                                items.add(indexOfItem, feed);
                                notifyItemChangedSafely(indexOfItem);
                            } else
                                notifyItemRemovedSafely(indexOfItem);
                        }
                    } else if (!StorePulseUtils.isFieldTypeCode(feed.getStatus())) {
                        if (activeFilter != null) {
                            if (!activeFilter.sortActive) {
                                items.add(0, feed);
                                notifyItemInsertedSafely(0);
                            }
                        } else {
                            items.add(0, feed);
                            notifyItemInsertedSafely(0);
                        }
                    }
                }
            }

        } else {
            // Without refresh, feeds not already in the list (by equals) are appended in input
            // order; nothing is replaced or filtered.
            for (PulseFeed feed : updatedItems) {
                if (!items.contains(feed)) {
                    items.add(feed);
                    // Without refresh the callers run on the main thread: notified at once, so a
                    // layout before the posted notifications can't lay out rows it was not told of.
                    notifyItemInserted(items.size() - 1);
                }
            }
        }
    }

    private boolean matchesFilter(String status) {
        // Builds one comma-joined string from the statuses of the "incoming" filter on every call.
        String statusFilter = StorePulseUtils.joinStrings(",", FeedFilter.getInstance("incoming").statuses);
        // This is a case-insensitive substring test. For example, statuses Open and Closed give
        // "open,closed", which a status of "OPEN" matches. A null or empty status never matches.
        return (!TextUtils.isEmpty(status)) && statusFilter.toLowerCase().contains(status.toLowerCase());
    }

    public ArrayList<PulseFeed> getItems() {
        return items;
    }

    /**
     * Copies into the existing list so holders and posted tasks keep the same reference. No
     * notification is sent here, so the caller has to notify. If items is null, nothing happens.
     */
    public void setItems(ArrayList<PulseFeed> pulseFeedArrayList) {
        if(items!=null) {
            items.clear();
            items.addAll(pulseFeedArrayList);
        }
    }

    // Notifications are posted to the main thread.
    private void notifyItemChangedSafely(final int pos) {
        // The index is captured when the task is posted, so it refers to the list as it stood
        // right after that edit.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(pos);
            }
        });
    }

    private void notifyItemInsertedSafely(final int pos) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemInserted(pos);
            }
        });
    }

    private void notifyItemRemovedSafely(final int pos) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemRemoved(pos);
            }
        });
    }

    class PulseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        ImageView priorityView;
        TextView titleView;
        TextView assignToView;
        TextView dateView;
        ImageView attachmentView;
        ImageView clusterView;
        ImageView clusterDetailsView;
        CustomTextView messageView;

        public PulseViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.pulse_image_iv);
            messageView = (CustomTextView) view.findViewById(R.id.tvMessage);
            priorityView = (ImageView) view.findViewById(R.id.priority_tv);
            titleView = (TextView) view.findViewById(R.id.pulse_title_tv);
            assignToView = (TextView) view.findViewById(R.id.pulse_assign_to_tv);
            dateView = (TextView) view.findViewById(R.id.pulse_date_tv);
            attachmentView = (ImageView) view.findViewById(R.id.pulse_attachment_iv);
            clusterView = (ImageView) view.findViewById(R.id.pulse_cluster);
            clusterDetailsView = (ImageView) view.findViewById(R.id.pulse_cluster_details);
            // The row click listener is set only when no tvMessage view was found, so layouts that
            // contain tvMessage get no row click.
            if (messageView == null)
                view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // The position is read at click time, and the size check keeps it below
                // items.size(). Any exception from the lookup or the listener is caught and
                // printed.
                if (listener != null && !StorePulseUtils.isEmptyList(items) && items.size() > getAdapterPosition()) {
                    listener.onItemSelected(getAdapterPosition(), items.get(getAdapterPosition()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
