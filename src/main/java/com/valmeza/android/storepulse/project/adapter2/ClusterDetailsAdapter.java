/*
 * Renders one row per Cluster showing role, optional user, claim date, status label and up to four
 * action icons. Icon taps go to a ClusterListener set through setListener. Each icon is shown or
 * hidden by a flag on the cluster; when shown, an enable flag either makes it clickable with the
 * theme's positive-action tint or unclickable and gray. ClusterHolder.onClick dispatches taps by
 * view id. The reject icon first opens a dialog that collects a reason and then calls onReject.
 */
package com.valmeza.android.storepulse.project.adapter2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.entity.Cluster;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class ClusterDetailsAdapter extends RecyclerView.Adapter<ClusterDetailsAdapter.ClusterHolder> {

    /**
     * Used for color lookups and to build the reject dialog, so it has to be a context that can
     * host an AlertDialog, such as an Activity.
     */
    private Context context;
    private ArrayList<Cluster> clusters;
    private LayoutInflater inflater;
    /**
     * Stays null until setListener is called; ClusterHolder.onClick checks it before dispatching
     * any tap.
     */
    private ClusterListener listener;

    public ClusterDetailsAdapter(Context context, ArrayList<Cluster> clusters) {
        this.context = context;
        this.clusters = clusters;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(ClusterListener listener) {
        this.listener = listener;
    }

    @Override
    public ClusterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClusterHolder(inflater.inflate(R.layout.item_cluster_details, parent, false));
    }

    @Override
    public void onBindViewHolder(ClusterHolder holder, int position) {
        final int pos = holder.getAdapterPosition();
        Cluster cluster = clusters.get(pos);

        // The edit, reject and view icons follow the same pattern: GONE when the flag is off,
        // otherwise visible with a clickable themed tint or an unclickable gray tint. Both states
        // are set on every bind because recycled holders would otherwise keep the previous row's
        // look.
        if(cluster.isEditFlag()) {
            holder.editIcon.setVisibility(View.VISIBLE);
            if(cluster.isEditFlagEnable()) {
                holder.editIcon.setClickable(true);
                holder.editIcon.setColorFilter(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"), PorterDuff.Mode.SRC_IN);
            }else {
                // setClickable(false) holds because the click listener was attached earlier in the
                // holder constructor, and setOnClickListener would make the view clickable again.
                holder.editIcon.setClickable(false);
                holder.editIcon.setColorFilter(ContextCompat.getColor(context, R.color.gray), PorterDuff.Mode.SRC_IN);
            }
        }else
            holder.editIcon.setVisibility(View.GONE);

        if(cluster.isRejectFlag()) {
            holder.rejectIcon.setVisibility(View.VISIBLE);
            if(cluster.isRejectFlagEnable()) {
                holder.rejectIcon.setClickable(true);
                holder.rejectIcon.setColorFilter(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"), PorterDuff.Mode.SRC_IN);
            }else {
                holder.rejectIcon.setClickable(false);
                holder.rejectIcon.setColorFilter(ContextCompat.getColor(context, R.color.gray), PorterDuff.Mode.SRC_IN);
            }
        }else
            holder.rejectIcon.setVisibility(View.GONE);

        if(cluster.isViewFlag()) {
            holder.viewIcon.setVisibility(View.VISIBLE);
            if(cluster.isViewFlagEnable()) {
                holder.viewIcon.setClickable(true);
                holder.viewIcon.setColorFilter(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"), PorterDuff.Mode.SRC_IN);
            }else {
                holder.viewIcon.setClickable(false);
                holder.viewIcon.setColorFilter(ContextCompat.getColor(context, R.color.gray), PorterDuff.Mode.SRC_IN);
            }
        }else
            holder.viewIcon.setVisibility(View.GONE);

        // The lock icon differs: a lock flag of 0 hides it with INVISIBLE, which keeps its space
        // in the row, and any other value shows it.
        if(cluster.getLockFlag() == 0)
            holder.lockIcon.setVisibility(View.INVISIBLE);
        else {
            holder.lockIcon.setVisibility(View.VISIBLE);
            if(cluster.isUnlockEnable()) {
                holder.lockIcon.setClickable(true);
                holder.lockIcon.setColorFilter(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"), PorterDuff.Mode.SRC_IN);
            }else {
                holder.lockIcon.setClickable(false);
                holder.lockIcon.setColorFilter(ContextCompat.getColor(context, R.color.gray), PorterDuff.Mode.SRC_IN);
            }
        }

        holder.roleText.setText(cluster.getRole());

        String userName = cluster.getUser();
        // A null or empty user hides the user line completely instead of leaving a blank gap.
        if(TextUtils.isEmpty(userName))
            holder.userText.setVisibility(View.GONE);
        else {
            holder.userText.setVisibility(View.VISIBLE);
            holder.userText.setText(userName);
        }

        holder.timeText.setText(cluster.getClaimDate());
        // The status label comes from the shared helper with the same fixed W and R arguments that
        // FormListAdapter uses for walk rows.
        String status = StorePulseUtils.getStatusIconLabel("W", "R", cluster.getStatus());
        holder.statusText.setText(status);
    }

    @Override
    public int getItemCount() {
        return clusters != null ? clusters.size() : 0;
    }

    class ClusterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView lockIcon, editIcon, viewIcon, rejectIcon;
        TextView roleText, userText, statusText, timeText;

        public ClusterHolder(View itemView) {
            super(itemView);

            lockIcon = (ImageView) itemView.findViewById(R.id.ivLock);
            editIcon = (ImageView) itemView.findViewById(R.id.ivEdit);
            viewIcon = (ImageView) itemView.findViewById(R.id.ivView);
            rejectIcon = (ImageView) itemView.findViewById(R.id.ivReject);
            // Whenever the lock icon is shown, this initial tint is overwritten at bind time,
            // because the bind sets a filter for both the enabled and disabled states.
            lockIcon.setColorFilter(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"), PorterDuff.Mode.SRC_IN);

            roleText = (TextView) itemView.findViewById(R.id.tvRole);
            userText = (TextView) itemView.findViewById(R.id.tvUser);
            statusText = (TextView) itemView.findViewById(R.id.tvStatus);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);

            editIcon.setOnClickListener(this);
            viewIcon.setOnClickListener(this);
            rejectIcon.setOnClickListener(this);
            lockIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The cluster is looked up from the row's position at tap time rather than the
            // position captured at bind time.
            int position = getAdapterPosition();
            Cluster cluster = clusters.get(position);

            // The null check covers the whole switch, so with no listener set even the reject
            // dialog does not open.
            if(listener != null)
            switch(v.getId()) {
                // Every callback receives the child id as a string built with String.valueOf from
                // getClusterChildId.
                case R.id.ivEdit: listener.onEdit(String.valueOf(cluster.getClusterChildId())); break;
                case R.id.ivView: listener.onView(String.valueOf(cluster.getClusterChildId())); break;
                case R.id.ivReject: showRejectDialog(cluster); break;
                case R.id.ivLock: listener.onLock(String.valueOf(cluster.getClusterChildId())); break;
            }
        }
    }

    /**
     * Callbacks receive the cluster's child id as a string; onReject also gets the text typed in
     * the reject dialog, which may be empty.
     */
    public interface ClusterListener {
        void onView(String childId);
        void onReject(String childId, String reason);
        void onEdit(String childId);
        void onLock(String childId);
    }

    /**
     * Builds a dialog with one single-line text field, padded 10 dp at the sides and 20 dp at top
     * and bottom. Reject sends the child id and the typed text to onReject, and Cancel closes the
     * dialog without a callback. It calls listener without a null check, so it has to run after
     * setListener, as the holder's click path ensures.
     */
    public void showRejectDialog(final Cluster cluster) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.REJECT));

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        final EditText reason = new EditText(context);
        reason.setSingleLine();
        reason.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_micro));
        reason.setHint(context.getString(R.string.REJECTION_REASON));
        reason.setHintTextColor(ContextCompat.getColor(context, R.color.text_color));
        reason.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        // The field starts empty, so this puts the cursor at index 0.
        reason.setSelection(reason.getText().length());
        ll.addView(reason);

        ll.setPadding(StorePulseUtils.dpToPx(10), StorePulseUtils.dpToPx(20), StorePulseUtils.dpToPx(10), StorePulseUtils.dpToPx(20));
        builder.setView(ll);

        // With cancelable off, neither the back key nor an outside tap closes the dialog; only the
        // two buttons do.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.REJECT), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String errorReason = reason.getText().toString();
                listener.onReject(String.valueOf(cluster.getClusterChildId()), errorReason);
                dialog.cancel();
            }
        });

        builder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

}
