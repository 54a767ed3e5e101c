package com.valmeza.android.storepulse.project.messaging.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.activities.AddMessageActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.job.MessageSendJob;
import com.valmeza.android.storepulse.model.pulse.comment.UnreadCount;
import com.valmeza.android.storepulse.project.feed.calendar.PulseFeedNavigator;
import com.valmeza.android.storepulse.project.pulse.feed.FeedIconLoader;
import com.valmeza.android.storepulse.project.pulse.messaging.feed.FeedMessageFragment;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each row is one PulseFeed, shown either as a plain message or as a project, with an unread
 * marker from pulseStatusMap and buttons for adding a message, opening the project and reply-all.
 */
public class MessageFeedAdapter extends RecyclerView.Adapter<MessageFeedAdapter.MessageViewHolder> {
    private static final String LOG_TAG = "MessageFeedAdapter";
    public final int viewTypePlain = 1;
    public final int viewTypeProject = 2;
    private final Context context;
    private int selectedPosition = -1;
    private List<PulseFeed> feedMessages;
    private HashMap<String, UnreadCount> pulseStatusMap;
    private OnItemClickListener itemClickListener;

    public MessageFeedAdapter(Context context, List<PulseFeed> feedMessages, HashMap<String, UnreadCount> pulseStatusMap) {
        this.context = context;
        this.feedMessages = new ArrayList<>();
        this.pulseStatusMap = pulseStatusMap;
        this.feedMessages = feedMessages;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.nav_messaging_item_layout, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        PulseFeed message = feedMessages.get(position);
        // A feed key that makes parseIntOrDefault return -1 is a plain message, and that includes
        // a key of "-1" itself. Any other key is a project.
        if (StorePulseUtils.parseIntOrDefault(message.getFeedKey()) == -1) {
            return viewTypePlain;
        }
        return viewTypeProject;
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        // The position comes from the holder, so the feed, view type and button tags all refer to
        // the same slot.
        int adapterPosition = holder.getAdapterPosition();
        final PulseFeed feed = feedMessages.get(adapterPosition);
        int messageType = getItemViewType(adapterPosition);
        UnreadCount feedStatus = null;
        if (!StorePulseUtils.isEmptyMap(this.pulseStatusMap)) {
            // The status map is keyed by the feed key as a string. When the map is empty, every
            // row binds as read.
            feedStatus = this.pulseStatusMap.get(String.valueOf(feed.getFeedKey()));
        }
        holder.bind(feed);
        holder.commentNameText.setText(feed.getDisplayTitle());
        // Holders are recycled, so the marker is hidden first and shown again only for feeds the
        // status map marks as unread.
        holder.readStatusLayout.setVisibility(View.INVISIBLE);
        if (feedStatus != null && feedStatus.isUnread()) {
            holder.readStatusLayout.setVisibility(View.VISIBLE);
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(1, StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"));
        drawable.setCornerRadius(5);
        switch (messageType) {
            case viewTypePlain:
                holder.messageImage.setImageResource(R.drawable.tab_messaging);
                holder.messageImage.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.gray),
                        PorterDuff.Mode.MULTIPLY));
                holder.detailsLayout.setVisibility(View.INVISIBLE);
                break;

            case viewTypeProject:
                Glide.with(context).load(feed.getImageUrl())
                        .error(R.drawable.default_project_type)
                        .into(holder.messageImage);
                FeedIconLoader.getInstance().loadIcon(holder.priorityImage, StorePulseUtils.parseIntOrDefault(feed.getPriority()));
                holder.priorityImage.setVisibility(View.VISIBLE);
                try {
                    holder.dateText.setText(feed.getDisplayDate());
                    holder.dateText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    AppLogger.logError(LOG_TAG, e);
                }
                if (!"-1".equals(feed.getClusterId())) {
                    holder.projectButton.setVisibility(View.VISIBLE);
                    // The tag carries the row position for the project button's click handler.
                    holder.projectButton.setTag(adapterPosition);
                }
                break;

        }

        holder.addMessageButton.setVisibility(View.VISIBLE);
        holder.addMessageButton.setTag(adapterPosition);
        if (holder.getAdapterPosition() == selectedPosition) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        holder.replyAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackRequest(feed);
            }
        });
        // This runs after the title text is set on the same view.
        feed.applyTitleStyle(holder.commentNameText);
    }

    /**
     * Only the old and new rows are redrawn. -1 means no row is selected.
     */
    public void setSelectedPosition(int position) {
        int previousId = selectedPosition;
        selectedPosition = position;
        if (previousId != -1)
            notifyItemChanged(previousId);
        if (selectedPosition != -1)
            notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return feedMessages.size();
    }

    /**
     * This only queues a MessageSendJob. If building the request throws, the error is logged and
     * no job is added.
     */
    private void sendFeedbackRequest(PulseFeed feed) {
        try {
            HashMap<String, String> params = new HashMap<>(0);
            params.put("feedKey", String.valueOf(feed.getFeedKey()));
            params.put("clusterId", feed.getClusterId());
            params.put("status", FeedMessageFragment.STATUS_FILTER);
            params.put("unitCategory", StorePulseUtils.getUnitCategory());
            ValmezaApplication.getInstance().getJobManager().addJob(new MessageSendJob(params,
                    "messaging", feed.getClusterId(), false, true, feed));
        } catch (Exception e) {
            AppLogger.logError(LOG_TAG, e);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PulseFeed feed, int position);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView commentNameText;
        TextView dateText;
        LinearLayout detailLayout;
        LinearLayout projectButton;
        LinearLayout replyAllLayout;
        LinearLayout detailsLayout;
        ImageView priorityImage;
        /**
         * Field initializers run after super(itemView), so itemView is already set here.
         */
        Drawable priorityDrawable = ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.priority_icon);
        ImageView messageImage;
        LinearLayout addMessageButton;
        FrameLayout readStatusLayout;

        private final View itemRootView;

        MessageViewHolder(View itemView) {
            super(itemView);
            itemRootView = itemView;
            commentNameText = itemView.findViewById(R.id.pulse_msg_commetname_tv);
            detailLayout = itemView.findViewById(R.id.nav_msg_detail_ll);
            dateText = itemView.findViewById(R.id.pulse_msg_date_tv);
            priorityImage = itemView.findViewById(R.id.pulse_msg_priority_tv);
            messageImage = itemView.findViewById(R.id.pulse_msg_image_iv);
            addMessageButton = itemView.findViewById(R.id.pulse_msg_add_message);
            projectButton = itemView.findViewById(R.id.msgProject);
            replyAllLayout = itemView.findViewById(R.id.reply_all);
            detailsLayout = itemView.findViewById(R.id.msg_details);
            readStatusLayout = itemView.findViewById(R.id.msg_read_status_layout);
            addMessageButton.setOnClickListener(this);
            projectButton.setOnClickListener(this);
        }

        /**
         * The listener is replaced on every bind so that it captures the feed being shown. The
         * position is read at click time.
         */
        public void bind(final PulseFeed feed) {
            itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(feed, getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The position is resolved when the click happens, so a row that has moved still opens
            // its current feed.
            PulseFeed feed = feedMessages.get(getAdapterPosition());
            if (v.getId() == R.id.pulse_msg_add_message) {
                Intent checkIntent = new Intent(context, AddMessageActivity.class);
                // This cast requires the adapter to be built with an Activity context. Request
                // code 222 goes to the Activity's own onActivityResult, not to a fragment.
                checkIntent.putExtra(context.getString(R.string.mwconfig_feed_details), feed);
                ((Activity) context).startActivityForResult(checkIntent, 222);
            } else if (v.getId() == R.id.msgProject) {
                new PulseFeedNavigator(context).openFeedWithMode(feed, 0, true);
            }
        }
    }
}
