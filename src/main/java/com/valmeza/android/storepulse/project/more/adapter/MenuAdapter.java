/*
 * Adapts a list of MenuItem2 entries to a RecyclerView, where each item's type picks both its
 * layout and whether its row is clickable. RecyclerView calls getItemViewType, which returns the
 * item's type, then onCreateViewHolder, which delegates to inflateHolder, and onBindViewHolder,
 * which delegates to bindHolder. Clicks on clickable rows report the item's id, its adapter
 * position and the row's tag to the single ItemClickListener set through setOnItemClickListener.
 * The adapter holds the list by reference, and getItems returns that same list.
 */
package com.valmeza.android.storepulse.project.more.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.more.model.MenuItem2;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter {
    /**
     * Backing list; getItemViewType, getItemCount, binding and click handling all read it at the
     * time they are called.
     */
    private List<MenuItem2> items;
    private ItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from inflateHolder, so this cast holds for the types it handles.
        bindHolder((MenuViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Constructor
     */
    public MenuAdapter(List<MenuItem2> items) {
        super();
        this.items = items;
    }

    public List<MenuItem2> getItems() {
        return items;
    }

    /**
     * Inflates a menu view holder for the given view type
     */
    public MenuViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // Type 4 inflates the logout layout and type 0 the profile layout; both are given holder
        // type 1, so they get a click listener like type 1 rows. Type 2 is a separator and gets no
        // listener, and any other type returns null.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (viewType) {
            case 4:
                View logoutView = inflater.inflate(R.layout.about_logout_layout, parent, false);
                return new MenuViewHolder(logoutView, 1);
            case 2:
                View itemView = inflater.inflate(R.layout.about_section_seperator, parent, false);
                return new MenuViewHolder(itemView, 2);
            case 1:
                View regView = inflater.inflate(R.layout.about_item_layout, parent, false);
                return new MenuViewHolder(regView, 1);
            case 0:
                View profileView = inflater.inflate(R.layout.about_item_profile, parent, false);
                return new MenuViewHolder(profileView, 1);
        }
        return null;
    }

    /**
     * Listener for item clicks
     */
    public interface ItemClickListener {
        /**
         * code is the item's id, position is the adapter position at click time, and tag is the
         * tag bound onto the row view.
         */
        void onItemClick(int code, int position, Object tag);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Binds given view holder with special item
     */
    public void bindHolder(final MenuViewHolder holder, int position) {
        // Uses the position argument supplied for this bind.
        final int pos = position;
        // Only types 0 and 1 are filled in; separator and logout rows keep their layout as
        // inflated.
        if (getItemViewType(pos) != 1 && getItemViewType(pos) != 0) {
            // nothing to bind
        } else {
            MenuItem2 item = items.get(pos);
            holder.titleView.setText(item.getTitle());

            // Selected items get the accent text color and all others get black; both branches set
            // a color, so a recycled view never keeps a stale one.
            if (item.isSelected()) {
                holder.titleView.setTextColor(ContextCompat.getColor(holder.titleView.getContext(), R.color.colorAccent));
            } else {
                holder.titleView.setTextColor(ContextCompat.getColor(holder.titleView.getContext(), R.color.black));
            }

            // An icon id of -1 hides the icon container. A tint of -1 skips setColorFilter,
            // leaving whatever filter the view already had.
            if (item.getIconResId() != -1) {
                holder.iconContainer.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(item.getIconResId());
            } else {
                holder.iconContainer.setVisibility(View.GONE);
            }
            if (item.getIconTint() != -1) {
                holder.iconView.setColorFilter(item.getIconTint(), PorterDuff.Mode.SRC_IN);
            }
            // The item's tag is stored on the row view, and the click listener reads it back from
            // there.
            holder.itemView.setTag(item.getTag());
            holder.subtitleView.setText(item.getSubtitle());
            holder.arrowView.setColorFilter(ContextCompat.getColor(holder.titleView.getContext(), R.color.gray_text), PorterDuff.Mode.SRC_IN);
            // INVISIBLE rather than GONE keeps the space the arrow takes up.
            holder.arrowView.setVisibility(item.isArrowVisible() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type doubles as the RecyclerView view type, so inflateHolder must handle
        // every type used in the list.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * View holder for menu item views
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView arrowView;
        ImageView iconView;
        LinearLayout iconContainer;
        /**
         * Views absent from a layout, such as those in the separator, come back null from
         * findViewById; the badge is hidden only when it exists.
         */
        TextView badgeView;

        /**
         * Constructor
         */
        MenuViewHolder(final View itemView, int viewType) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_id);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_desc);
            arrowView = (ImageView) itemView.findViewById(R.id.arrowRight);
            iconView = (ImageView) itemView.findViewById(android.support.v4.R.id.icon);
            iconContainer = (LinearLayout) itemView.findViewById(R.id.icon_ll);
            badgeView = (TextView) itemView.findViewById(R.id.tvBadgeView);
            if (badgeView != null) {
                badgeView.setVisibility(View.GONE);
            }
            // Only holders built with type 1 get a click listener.
            if (viewType == 1) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time because the row can be rebound.
                        // NO_POSITION appears while the item is being removed or the adapter is
                        // changing, and such clicks are dropped.
                        int pos = getAdapterPosition();
                        if (listener != null && pos != RecyclerView.NO_POSITION) {
                            listener.onItemClick(items.get(pos).getItemId(), pos, itemView.getTag());
                        }
                    }
                });
            }
        }
    }

}
