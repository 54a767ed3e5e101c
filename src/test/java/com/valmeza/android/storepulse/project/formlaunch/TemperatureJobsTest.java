/*
 * Drives the app's thermometer flow under Robolectric against a fake BlueTherm service that the
 * tests bind in place of the real one. The fake is a Messenger on the main looper; probeReading
 * builds the report messages it or a test sends back through the app's reply Messenger. Activities
 * started for result are built by hand and their results are fed back with receiveResult, because
 * Robolectric does not run chained activities itself. Main-looper idling is needed between steps
 * so that the binding, posted tasks and message delivery actually run.
 */
package com.valmeza.android.storepulse.project.formlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.valmeza.android.Finger;
import com.valmeza.android.components.activities.ExternalFieldSelectorActivity;
import com.valmeza.android.components.activities.ReadTemperatureActivity;
import com.valmeza.android.components.activities.ResponderActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.PulseTestSession;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import uk.co.etiltd.bluetooth.service.bluethermReport;

/** The thermometer reading of an external (numeric) question of a new response, submitted with it. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureJobsTest {

    /**
     * The BlueTherm service (an app of the thermometer's maker, a device) as the app binds it: once
     * the app registers its messenger, a probe reading of 3.456 °C comes.
     */
    static void installThermometer() {
        ComponentName service = new ComponentName("uk.co.etiltd.bluetooth.service", "uk.co.etiltd.bluetooth.service.bluetherm");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        // Runs on the main looper, so replies are only delivered when a test idles that looper.
        Messenger thermometer = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 2 get a reply, sent to the Messenger carried in obj; all
                // other messages are ignored.
                if (msg.what == 2) {
                    try {
                        ((Messenger) msg.obj).send(probeReading(3.456));
                    } catch (RemoteException e) {
                        // handleMessage cannot throw checked exceptions, so a failed send is
                        // rethrown unchecked and fails the test.
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
        // Any bindService to this component name connects to the fake's binder instead of looking
        // for an installed service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service, thermometer.getBinder());
        // Granted so that the app's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void theThermometerReadingFillsTheExternalQuestionAndIsSubmitted() throws Exception {
        installThermometer();
        ResponderActivity responder = FormsJobsTest.startNewResponse();
        View row = FormsJobsTest.questionRow(responder, "Fridge temperature");
        EditText input = row.findViewById(R.id.etAnswer);
        assertTrue(input.isShown());
        input.requestFocus();
        // Advances the main looper's clock by 400 ms so that work posted after the focus change
        // runs, which is when the device selector is expected to have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        // The device choice: the thermometer, always.
        ShadowActivity.IntentForResult choose = shadowOf(responder).getNextStartedActivityForResult();
        assertEquals(ExternalFieldSelectorActivity.class.getName(), choose.intent.getComponent().getClassName());
        ExternalFieldSelectorActivity devices = Robolectric.buildActivity(ExternalFieldSelectorActivity.class, choose.intent).setup().get();
        RecyclerView list = devices.findViewById(R.id.deviceList);
        // A RecyclerView creates its rows only during layout, so without measure and layout the
        // click by text would find no row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        FormsJobsTest.click(devices, "Bluetooth thermometer");
        View always = devices.findViewById(R.id.btnAlways);
        assertTrue(always.isShown() && always.isEnabled());
        always.performClick();
        assertEquals("The device stays locked to this app. Release it from the notification.", ShadowToast.getTextOfLatestToast());
        // Hands the selector's result code and intent back to the responder the way
        // onActivityResult would.
        shadowOf(responder).receiveResult(choose.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        // The reading screen: the probe's reading in Fahrenheit, then Done.
        ShadowActivity.IntentForResult read = shadowOf(responder).getNextStartedActivityForResult();
        assertEquals(ReadTemperatureActivity.class.getName(), read.intent.getComponent().getClassName());
        ReadTemperatureActivity reading = Robolectric.buildActivity(ReadTemperatureActivity.class, read.intent).setup().get();
        TextView message = reading.findViewById(R.id.tvMessage);
        // The fake sends 3.456 °C, and 3.456 × 9/5 + 32 = 38.2208, shown as "38.22". waitFor polls
        // for up to 30000 ms and returns false if the text never appears.
        assertTrue(PulseTestSession.waitFor(() -> "38.22".equals(((TextView) reading.findViewById(R.id.tvTemp)).getText().toString()), 30000));
        assertEquals("Connected to Probe SN42", message.getText().toString());
        View done = reading.findViewById(R.id.btnDone);
        assertTrue(done.isShown() && done.isEnabled());
        done.performClick();
        shadowOf(responder).receiveResult(read.intent, shadowOf(reading).getResultCode(), shadowOf(reading).getResultIntent());
        assertEquals("38.22", input.getText().toString());
        JsonObject sent = FormsJobsTest.answerAndSubmit(responder);
        assertEquals("S", sent.get("status").getAsString());
        // The answers JSON is the failure message, so a wrong answer under key 12 shows what was
        // sent.
        assertTrue(sent.get("answers").toString(), sent.getAsJsonObject("answers").get("12").getAsString().contains("38.22"));
    }

    @Test
    public void aProbeThatDisconnectsAndReconnectsCanBeReadAgain() throws Exception {
        installThermometer();
        // A one-element array so that the anonymous handler can store the reply Messenger it
        // receives.
        Messenger[] app = new Messenger[1];
        // Registered for the same component after installThermometer, so the binder the activity
        // gets is this capturing one, which never replies on its own.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("uk.co.etiltd.bluetooth.service", "uk.co.etiltd.bluetooth.service.bluetherm"),
                new Messenger(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        app[0] = (Messenger) msg.obj;
                    }
                }).getBinder());
        ReadTemperatureActivity reading = Robolectric.buildActivity(ReadTemperatureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadTemperatureActivity.class)).setup().get();
        // Lets the bind and the app's first message run; without it app[0] is still null and the
        // sends below throw.
        shadowOf(Looper.getMainLooper()).idle();
        app[0].send(probeReading(3.456));
        app[0].send(Message.obtain(null, 54));
        // 5.0 °C × 9/5 + 32 = 41.0, so the screen must show the reading that came after the
        // message with what 54.
        app[0].send(probeReading(5.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("41.0", ((TextView) reading.findViewById(R.id.tvTemp)).getText().toString());
        Finger.tap(reading.findViewById(R.id.btnDone));
        // Delta 0 requires exactly 41.0; the default of 0 would fail the check if the RESULT extra
        // were missing.
        assertEquals(41.0, shadowOf(reading).getResultIntent().getDoubleExtra("RESULT", 0), 0);
    }

    private static Message probeReading(double celsius) {
        bluethermReport reading = new bluethermReport();
        reading.e = celsius;
        reading.m = "SN42";
        reading.o = "Probe";
        // The report carries the probe's temperature, serial "SN42" and name "Probe", which the
        // reading screen shows as "Connected to Probe SN42".
        Message report = Message.obtain(null, 53);
        Bundle data = new Bundle();
        data.putParcelable(null, reading);
        report.setData(data);
        return report;
    }

    @Test
    public void stopEndsTheDeviceScan() throws Exception {
        installThermometer();
        ReadTemperatureActivity reading = Robolectric.buildActivity(ReadTemperatureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadTemperatureActivity.class)).setup().get();
        View reset = reading.findViewById(R.id.viewReset);
        assertTrue(reset.isShown() && reset.isEnabled());
        Finger.tap(reset);
        // Lets the scan that the reset tap starts take effect before the button label and adapter
        // state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        TextView scan = reading.findViewById(R.id.buttonScan);
        assertEquals("Stop", scan.getText().toString());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // No idle follows this tap, so stopping must change the label and end discovery within the
        // click itself.
        Finger.tap(scan);
        assertEquals("Scan", scan.getText().toString());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }
}
