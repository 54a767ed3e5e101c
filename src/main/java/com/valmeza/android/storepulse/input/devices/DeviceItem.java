package com.valmeza.android.storepulse.input.devices;

/**
 * An input device offered on the device chooser: its name and icon. The icon's resource id also
 * names the input mode handed back to the form.
 */
public class DeviceItem {

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(DeviceItem device);
    }

    private final String name;
    private final int imageRes;

    public DeviceItem(String name, int imageRes) {
        this.name = name;
        this.imageRes = imageRes;
    }

    public String getName() {
        return name;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getInputMode() {
        return imageRes;
    }
}
