package com.valmeza.android.storepulse.input.devices;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.List;

/**
 * Single-choice list of input devices; the selected row is highlighted and reported.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceHolder> {

    private final Context context;
    private final List<DeviceItem> devices;
    private DeviceItem.OnDeviceSelectedListener listener;
    private int selectedPosition = -1;

    public DeviceListAdapter(Context context, List<DeviceItem> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setOnDeviceSelectedListener(DeviceItem.OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceHolder(LayoutInflater.from(context).inflate(R.layout.item_device_list, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        DeviceItem device = devices.get(position);
        holder.nameText.setText(device.getName());
        if (device.getImageRes() != -1) {
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(device.getImageRes(), 0, 0, 0);
        } else {
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        holder.detailText.setVisibility(View.GONE);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setBackgroundColor(position == selectedPosition ? 0xFFBBDEFB : 0x00000000);
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    class DeviceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameText;
        final TextView detailText;

        DeviceHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv1);
            detailText = (TextView) itemView.findViewById(R.id.tv2);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int previous = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(position);
            if (previous != -1) {
                notifyItemChanged(previous);
            }
            if (listener != null) {
                listener.onDeviceSelected(devices.get(position));
            }
        }
    }
}
