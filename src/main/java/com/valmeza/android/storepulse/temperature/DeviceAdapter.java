/*
 * RecyclerView adapter that shows each BluetoothDevice in a list as a row of two text views,
 * inflated from a layout id chosen by the caller. The list is held by reference, so its owner
 * changes it and then calls a notify method to refresh the rows. A click on a row looks up the
 * device at that row's current adapter position and passes it to the DeviceClickListener, if one
 * is set.
 */
package com.valmeza.android.storepulse.temperature;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;

/**
 * Device adapter used for the paired and the available device lists
 */
class DeviceAdapter extends RecyclerView.Adapter {
  Context context;
  ArrayList<BluetoothDevice> devices;
  DeviceClickListener listener;
  int layoutId;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Holders come only from createHolder, so the cast to DeviceViewHolder holds for every bound
    // row.
    bindHolder((DeviceViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public interface DeviceClickListener {
    void onDeviceClick(BluetoothDevice device);
  }

  class DeviceViewHolder extends RecyclerView.ViewHolder{
    TextView nameText;
    TextView addressText;

    public DeviceViewHolder(View itemView) {
      super(itemView);
      nameText = (TextView) itemView.findViewById(R.id.tv1);
      addressText = (TextView) itemView.findViewById(R.id.tv2);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            // getAdapterPosition reflects inserts made after binding, such as DeviceSearchFragment
            // adding a bonded device at index 0.
            BluetoothDevice device = devices.get(getAdapterPosition());
            listener.onDeviceClick(device);
          }
        }
      });
    }
  }

  public DeviceAdapter(Context context, int layoutId, ArrayList<BluetoothDevice> devices) {
    this.context = context;
    this.devices = devices;
    this.layoutId = layoutId;
  }

  public void setListener(DeviceClickListener listener) {
    this.listener = listener;
  }

  public DeviceViewHolder createHolder(ViewGroup parent, int viewType) {
    return new DeviceViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
  }

  public void bindHolder(DeviceViewHolder holder, int i) {
    BluetoothDevice device = devices.get(i);
    // Falls back to the address when the name is null or empty, so an unnamed device shows its
    // address in both text views.
    String name = TextUtils.isEmpty(device.getName()) ? device.getAddress() : device.getName();
    holder.nameText.setText(name);
    holder.addressText.setText(device.getAddress());
  }

  @Override
  public int getItemCount() {
    return devices.size();
  }
}
