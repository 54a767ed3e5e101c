/*
 * Shows live temperature readings from a Bluetooth probe and hands the chosen value back to the
 * hosting screen through the inherited listener. onResume binds to an external service by its
 * explicit package and class name, and onPause unbinds it. Once connected, the fragment registers
 * its reply messenger and posts to ReadingHandler, which after a short delay asks the service to
 * connect the stored device unless the shared-preferences paired flag is already set. Replies then
 * arrive on the main thread through ReadingHandler, which updates the views and the paired flag.
 * The flag persists across fragment instances, so it decides the initial message and whether a
 * reconnect is attempted.
 */
package com.valmeza.android.storepulse.temperature;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valmeza.android.components.activities.ReadTemperatureActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.ArrayList;

import uk.co.etiltd.bluetooth.service.bluethermReport;

public class RecordTemperatureFragment extends BluetoothSearchFragment {

    private View temperatureView;
    private TextView tempText;
    private TextView probeText;
    private TextView serialText;
    private TextView messageText;
    private TextView buttonText;
    private TextView unitText;
    private View unitLayout;
    private View resetView;
    private RadioGroup unitGroup;
    private RadioButton radioF, radioC;
    private Button doneButton;
    private View captureSection;
    private View connectedIcon;
    private ProgressBar progressBar;

    /**
     * Set in onAttach before onCreate runs, and cast to Activity in several places, so the host
     * must be an Activity.
     */
    private Context context;
    private BluetoothPairer bluetooth;
    private BluetoothDevice device;
    /**
     * False until the first reading of a connection arrives; ReadingHandler uses it to run the
     * one-time view setup.
     */
    private boolean hasReading;
    /**
     * Wraps uiHandler and is sent to the service on connect, so the service's replies are
     * delivered to ReadingHandler.
     */
    private Messenger replyMessenger;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; connectDevice does
     * nothing while it is null.
     */
    private Messenger serviceMessenger;
    private ReadingHandler uiHandler;
    /**
     * Guards connectService and disconnectService so repeated onResume/onPause calls neither bind
     * twice nor unbind an unbound connection.
     */
    private boolean serviceBound;

    private ArrayList<BluetoothDevice> devices;
    private int pendingRetries = 0;
    private int attempt = 0;


    /**
     * The device is kept in a field and in args. A fragment recreated by the system reads it back
     * from args.
     */
    public static RecordTemperatureFragment newInstance(BluetoothDevice device) {
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        RecordTemperatureFragment fragment = new RecordTemperatureFragment();
        fragment.setDevice(device);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posts the toast to the UI thread, so the service callbacks or any other thread may call it;
     * context must be an Activity or the cast throws ClassCastException.
     */
    public static void showMessage(final Context context, final String msg, int duration) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StorePulseUtils.showToast(context, msg);
            }
        });
    }

    /**
     * Scales, rounds to the nearest long and scales back; for example roundTo(21.456, 2) uses
     * factor 100, rounds 2145.6 to 2146 and returns 21.46. A negative places value throws.
     */
    public static double roundTo(double value, int places) {
        if(places < 0) {
            throw new IllegalArgumentException();
        } else {
            double factor = (long) Math.pow(10.0D, (double)places);
            return (double)Math.round(value * factor) / factor;
        }
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the system recreates the fragment, the field set by newInstance is lost, so the
        // device comes back from the arguments bundle.
        if (device == null && getArguments() != null) {
            device = getArguments().getParcelable("device");
        }
        // Needs context from onAttach; BluetoothPairer takes an Activity, so a non-Activity host
        // fails here.
        bluetooth = new BluetoothPairer((Activity) context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_temp, container, false);
        tempText = view.findViewById(R.id.tvTemp);
        probeText = view.findViewById(R.id.tvProbe);
        serialText = view.findViewById(R.id.tvSerial);
        messageText = view.findViewById(R.id.tvMessage);
        buttonText = view.findViewById(R.id.tvButton);
        unitText = view.findViewById(R.id.tvUnit);
        doneButton = view.findViewById(R.id.btnDone);
        unitLayout = view.findViewById(R.id.unitLayout);
        resetView = view.findViewById(R.id.viewReset);
        radioF = view.findViewById(R.id.radioF);
        radioC = view.findViewById(R.id.radioC);
        unitGroup = view.findViewById(R.id.radioGroup);
        progressBar = view.findViewById(R.id.progressBar);
        temperatureView = view.findViewById(R.id.temperatureView);
        captureSection = view.findViewById(R.id.sectionCapture);
        // The capture area stays dimmed and Done stays disabled until ReadingHandler receives the
        // first reading.
        captureSection.setAlpha(0.4f);
        doneButton.setEnabled(false);
        connectedIcon = view.findViewById(R.id.ivConnected);
        // A paired flag left over from an earlier session shows the pairing progress, because a
        // connection is expected to resume without the user picking a device again.
        if (isPaired()) {
            progressBar.setVisibility(View.VISIBLE);
            messageText.setText(getString(R.string.PAIRING_MSG));
        } else {
            progressBar.setVisibility(View.GONE);
            ViewUtils.setTextFromResource(messageText, R.string.NOT_CONNECTED);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any stored unit other than "C" (in any case), including null, selects Fahrenheit.
        if("C".equalsIgnoreCase(SetupParser.getInstance().getDefaultTempUnit())) {
            radioF.setChecked(false);
            radioC.setChecked(true);
            unitText.setText("C");
        } else {
            radioF.setChecked(true);
            radioC.setChecked(false);
            unitText.setText("F");
        }
        if(SetupParser.getInstance().isTempUnitControlAllowed()) {
            unitLayout.setVisibility(View.VISIBLE);
        } else {
            unitLayout.setVisibility(View.GONE);
        }

        // Changing the unit only relabels the display; the shown number is not converted, and the
        // next reading is computed with the newly checked unit.
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioF) {
                    unitText.setText("F");
                } else {
                    unitText.setText("C");
                }
            }
        });
        // Unbinds first so no further readings arrive, then returns the displayed text as a
        // number; the "_._" placeholder or empty text fails to parse and is reported as success
        // with 0.0.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disconnectService();
                try {
                    listener.onReading(true,
                            Double.parseDouble(tempText.getText().toString()));
                } catch (Exception ex) {
                    listener.onReading(true, 0.0);
                }
            }
        });
        // When the paired flag is set, disconnecting is confirmed in a dialog; otherwise it
        // happens at once. Both paths unbind, clear the stored Bluetooth state and notify the
        // listener, and only if a listener is set.
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPaired()) {
                    new AlertDialog.Builder(context)
                            .setTitle("Disconnect")
                            .setMessage("Do you want to disconnect probe?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(listener != null){
                                        disconnectService();
                                        ReadTemperatureActivity.clearBluetoothState(context);
                                        listener.onDisconnected();
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                } else {
                    if(listener != null){
                        disconnectService();
                        ReadTemperatureActivity.clearBluetoothState(context);
                        listener.onDisconnected();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with disconnectService in onPause, so the binding lives only while the fragment
        // is resumed.
        connectService();
    }

    @Override
    public void onPause() {
        super.onPause();
        disconnectService();
    }

    /**
     * Uses an explicit intent to the external service; if no installed service resolves it, the
     * user is told and the listener gets a failed reading. startService runs before bindService so
     * the service also stays started after this fragment unbinds.
     */
    public void connectService() {
        if (serviceBound)
            return;
        uiHandler = new ReadingHandler();
        replyMessenger = new Messenger(uiHandler);
        Intent iService = new Intent();
        iService.setClassName("uk.co.etiltd.bluetooth.service", "uk.co.etiltd.bluetooth.service.bluetherm");
        ResolveInfo resolveInfo = getContext().getPackageManager().resolveService(iService, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            getActivity().startService(iService);
            try {
                // bindService's return value is stored, so the flag is true once binding is
                // requested, before onServiceConnected fires.
                serviceBound = getActivity().bindService(iService, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {
                AppLogger.logException("RecordTemperatureFragme", ex);
                showServiceNotFound();
            }
        } else {
            showServiceNotFound();
        }
    }

    /**
     * Unbind failures are only logged, and the flag is cleared regardless, so a later
     * connectService binds afresh.
     */
    public void disconnectService() {
        if (!serviceBound)
            return;
        try {
            getActivity().unbindService(serviceConnection);
        } catch (Exception ex) {
            AppLogger.logException("RecordTemperatureFragme", ex);
        }
        serviceBound = false;
    }

    private void showServiceNotFound() {
        showMessage(context, getString(R.string.SERVICE_NOT_FOUND_MSG), Toast.LENGTH_LONG);
        // Reports failure with a reading of 0.0, letting the host leave this screen.
        listener.onReading(false, 0.0);
    }

    /**
     * Callbacks arrive on the main thread, so uiHandler, created in connectService, exists by the
     * time they run.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            try {
                // register the reply messenger with the service
                serviceMessenger.send(Message.obtain(null, 2, replyMessenger));
            }
            catch (RemoteException e) {
                AppLogger.logException("RecordTemperatureFragme", e);
            }
            // serviceBound is also set when bindService succeeds, so disconnectService can
            // release a binding that has not connected yet.
            serviceBound = true;
            serviceConnection = this;
            // Triggers scheduleConnectionCheck via ReadingHandler, which sends the connect request
            // once the reply messenger is registered.
            uiHandler.sendEmptyMessage(100);
        }

        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
            serviceBound = false;
            // The resulting connection check reaches connectDevice, which does nothing now that
            // serviceMessenger is null.
            uiHandler.sendEmptyMessage(100);
        }
    };

    /**
     * Sets the paired flag before sending, so later connection checks and onCreateView treat the
     * device as connecting; a RemoteException clears the flag again and shows an error toast.
     */
    public void connectDevice(BluetoothDevice device) {
        try {
            if (serviceMessenger != null) {
                attempt = 0;
                if (!bluetooth.isEnabled()) {
                    bluetooth.enableAdapter();
                }
                savePaired(true);
                messageText.setText(getString(R.string.PAIRING_MSG));
                progressBar.setVisibility(View.VISIBLE);
                // ask the service to connect to the device
                serviceMessenger.send(Message.obtain(null, 1, device));
            }
        } catch (RemoteException e) {
            AppLogger.logException("RecordTemperatureFragme", e);
            savePaired(false);
            showMessage(context, getString(R.string.CONN_ERR), Toast.LENGTH_LONG);
        }
    }

    /**
     * The Handler binds to the calling thread's looper; this is called from ReadingHandler, so the
     * 250 ms delayed check runs on the main thread. It connects only when the paired flag is false
     * and a device is known.
     */
    public void scheduleConnectionCheck() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!isPaired()) {
                    devices = new ArrayList<>(bluetooth.getBondedDevices());
                    if (device != null) {
                        connectDevice(device);
                    }
                }
            }
        }, 250);
    }

    /**
     * Same preferences file and key as savePaired; defaults to false when nothing was saved.
     */
    private boolean isPaired() {
        return context.getSharedPreferences("BlueTherm", Activity.MODE_PRIVATE).getBoolean("BlueTherm", false);
    }

    private void savePaired(boolean paired) {
        SharedPreferences.Editor editor = context.getSharedPreferences("BlueTherm", Activity.MODE_PRIVATE).edit();
        editor.putBoolean("BlueTherm", paired);
        // apply writes asynchronously, but the in-memory value is updated immediately, so an
        // isPaired call right after sees it.
        editor.apply();
    }

    /**
     * Linear Celsius-to-Fahrenheit conversion, e.g. 20 gives 68 after roundTo to two places, and
     * 100 gives 212.
     */
    private static double toFahrenheit (double t) {
        return (1.8f * t) + 32.0f;
    }

    /**
     * Created in connectService on the main thread, so every service reply is handled on the main
     * thread and may touch views directly.
     */
    class ReadingHandler extends Handler {
        public ReadingHandler() {
            super();
        }
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception from a message is logged and dropped so one bad message does not crash
            // the screen.
            try {
                switch (msg.what) {
                    case 51:
                        // finish with the reading currently shown
                        disconnectService();
                        try {
                            // Same fallback as the Done button: unparseable text is reported as
                            // success with 0.0.
                            listener.onReading(true, Double.parseDouble(tempText.getText().toString()));
                        } catch (Exception ex) {
                            listener.onReading(true, 0.0);
                        }
                        break;
                    case 53:
                        // new reading from the probe
                        try {
                            Bundle bundle = msg.getData();
                            // The Parcelable comes from another app's classes, so the bundle must
                            // be given this class loader before it can be unpacked.
                            bundle.setClassLoader(bluethermReport.class.getClassLoader());
                            bluethermReport reading = bundle.getParcelable(null);

                            double temperature;
                            // Converts using the unit checked when the reading arrives, not the
                            // unit in use at the previous reading.
                            if (radioF.isChecked()) {
                                temperature = toFahrenheit(reading.e);
                            } else {
                                temperature = reading.e;
                            }
                            // Double concatenation prints at least one decimal, so 68 shows as
                            // "68.0" and 21.456 as "21.46".
                            tempText.setText(roundTo(temperature, 2) + "");
                            // hasReading is set here and cleared on disconnect, so this setup runs
                            // on the first reading of each connection.
                            if(!hasReading) {
                                hasReading = true;
                                doneButton.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                                temperatureView.setVisibility(View.VISIBLE);
                                captureSection.setAlpha(1);
                                ViewUtils.setTextFromResource(buttonText, R.string.CHNG_DEVICE);
                                probeText.setVisibility(View.VISIBLE);
                                serialText.setVisibility(View.VISIBLE);
                                try {
                                    // Re-decodes the string in field m as US-ASCII; if this or the
                                    // probe-name step throws, the probe, serial and connected icon
                                    // are hidden while the reading stays shown.
                                    serialText.setText(new String(reading.m.getBytes(), "US-ASCII"));
                                    if (!TextUtils.isEmpty(reading.o)) {
                                        probeText.setText(reading.o);
                                    }
                                    connectedIcon.setVisibility(View.VISIBLE);
                                    messageText.setText(getString(R.string.CONNECTED_TO) + probeText.getText() + " " + serialText.getText());
                                } catch (Exception ex1) {
                                    probeText.setVisibility(View.INVISIBLE);
                                    serialText.setVisibility(View.INVISIBLE);
                                    connectedIcon.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception ex) {
                            // A missing or malformed reading bundle shows the placeholder, which
                            // the Done path later reports as 0.0.
                            tempText.setText("_._");
                        }
                        break;
                    case 60:
                        // connection failed
                        disconnectService();
                        // Clearing the flag means a later connection check, after the next bind,
                        // tries to connect again instead of waiting.
                        savePaired(false);
                        doneButton.setEnabled(false);
                        ViewUtils.setTextFromResource(messageText, R.string.CONN_ERR);
                        ViewUtils.setTextFromResource(buttonText,  R.string.SELECT_BLUETOOTH_DEVICE);
                        progressBar.setVisibility(View.GONE);
                        break;
                    case 54:
                        // device disconnected
                        disconnectService();
                        // Resetting hasReading makes the next connection repeat the first-reading
                        // setup; the rest restores the views to their onCreateView state.
                        hasReading = false;
                        savePaired(false);
                        doneButton.setEnabled(false);
                        ViewUtils.setTextFromResource(messageText, R.string.CONN_ERR);
                        tempText.setText("_._");
                        captureSection.setAlpha(0.4f);
                        temperatureView.setVisibility(View.GONE);
                        ViewUtils.setTextFromResource(buttonText, R.string.SELECT_BLUETOOTH_DEVICE);
                        ViewUtils.setTextFromResource(messageText, R.string.DISCONNECT_MSG);
                        connectedIcon.setVisibility(View.INVISIBLE);
                        probeText.setVisibility(View.INVISIBLE);
                        serialText.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.GONE);
                        break;
                    case 100:
                        // service binding changed
                        scheduleConnectionCheck();
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                AppLogger.logException("RecordTemperatureFragme", ex);
            }
        }
    }
}
