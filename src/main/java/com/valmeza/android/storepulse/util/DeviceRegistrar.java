/*
 * Registers this device with the server. register builds a map of user, auth, domain, push token
 * and device details and sends it with sendDeviceMessage through a string service created by
 * ApiClient. The work runs in doInBackground of a ParamsTask started on ParamsTask.EXECUTOR. The
 * response and any exception are only logged, so callers get nothing back.
 */
package com.valmeza.android.storepulse.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valmeza.android.components.dataservices.RSPAuthenticationService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.EncryptedSharedPreferences;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.network.NetworkUtils;

import java.util.HashMap;

public class DeviceRegistrar {

    private Context context;
    /**
     * Push token read during register. It is overwritten on every run and is null when none is
     * stored.
     */
    private String fcmToken;

    public DeviceRegistrar(Context c) {
        context = c;
    }

    public void register() {
        new ParamsTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    SharedPreferences sharedPref = EncryptedSharedPreferences.open(
                            context,
                            context.getString(R.string.mwconfig_fcmPreferences));

                    // Read from the encrypted FCM preference file under the configured token key.
                    fcmToken = sharedPref.getString(context.getString(R.string.mwconfig_fcmToken), null);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("userId", StorePulseUtils.getUserId());
                    params.put("authToken", StorePulseUtils.getAuthToken(context));
                    params.put("domainId", StorePulseUtils.getDomainId(context));
                    // A missing token is sent as deviceKey "-1", so the parameter is always
                    // present.
                    if (fcmToken != null) {
                        params.put("deviceKey", fcmToken);
                    } else {
                        params.put("deviceKey", "-1");
                    }
                    params.put("actionType", "RD");
                    params.put("deviceType", "ANDROID");
                    // The subtype comes from StorePulseUtils.isTablet. The description joins
                    // manufacturer and model with a space, and the OS version is sent as
                    // "android(" plus the release string plus ")".
                    params.put("deviceSubType", (StorePulseUtils.isTablet(context) ? "TABLET" : "HANDHELD"));
                    params.put("deviceDescription", Build.MANUFACTURER + " " + Build.MODEL);
                    params.put("deviceOsVersion", "android(" + Build.VERSION.RELEASE + ")");
                    params.put("carrier", getCarrier());
                    params.put("connectionType", NetworkUtils.getConnectionName(context));
                    params.put("sendEtlUserAction", "Y");

                    // A new service is created on every call, pointed at the server URL from
                    // StorePulseUtils.
                    RSPAuthenticationService service = ApiClient.createStringService(context, RSPAuthenticationService.class, StorePulseUtils.getServerUrl(context));
                    String res = service.sendDeviceMessage(params);

                    AppLogger.debug("AndroidDevice", res);
                } catch (Exception ex) {
                    AppLogger.error("AndroidDevice", ex);
                }

                return null;
            }
        }.executeOnExecutor(ParamsTask.EXECUTOR);
    }

    /*
        put 'unknown' instead throwing an error
     */
    private String getCarrier() {

        // Returns the network operator name, or "unknown" when the telephony service is not
        // available.
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            return telephonyManager.getNetworkOperatorName();
        } else {
            return "unknown";
        }
    }

}
