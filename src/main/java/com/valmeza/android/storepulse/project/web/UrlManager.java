/*
 * Decides whether a url may stay in the app by comparing its host with an allowed-domains list
 * from SetupParser, falling back to the server url when that list is empty. handleUrl returns true
 * for an allowed host. For any other host it passes the url to openExternalApp, which starts a
 * configured app, a chooser or a toast, depending on setup settings. If the host check fails with
 * an error, the url counts as not allowed and goes outside the app.
 */
package com.valmeza.android.storepulse.project.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.net.URI;

public class UrlManager {

    /**
     * Context
     */
    private Context context;

    public UrlManager(Context context) {
        this.context = context;
    }

    /**
     * Checks the host and opens the link externally if neccessary.
     * Returns true only when the host is allowed.
     */
    public boolean handleUrl(String url) {
        try {
            // A host that is not allowed is opened outside the app, and false tells the caller not
            // to load it.
            if (!isAllowedHost(url)) {
                openExternalApp(url);
                return false;
            }
            return true;

        } catch (Exception e) {
            // An exception thrown while opening the url externally is logged and reported as
            // false.
            AppLogger.error("UrlManager", e);
        }
        return false;
    }

    /**
     * Returns whether the url's host is among the configured allowed domains,
     * or the server url when none are configured.
     */
    private boolean isAllowedHost(String url) {
        try {

            String host = extractHost(url.trim());

            String hostList = SetupParser.getInstance().getAllowedDomains();

            if (TextUtils.isEmpty(hostList)) {
                // With no domain list configured, only the server url's own host is allowed.
                hostList = StorePulseUtils.getServerUrl(context);
            }
            // The list is comma-separated. Empty entries are skipped, and all entries are
            // trimmed.
            String[] allowedUrls = hostList.split(",");

            for (String allowedUrl : allowedUrls) {
                if (allowedUrl == null || allowedUrl.length() <= 0) {
                    continue;
                }
                String entry = allowedUrl.trim();
                if (entry.startsWith("http") || entry.startsWith("www")) {
                    if (extractHost(entry.startsWith("www") ? "http://" + entry : entry).equals(host)) {
                        return true;
                    }
                } else {
                    if (entry.equals(host)) {
                        return true;
                    }
                }
            }


            return false;
        } catch (Exception e) {
            // A url that fails to parse or has no host, such as a relative path, ends here and
            // counts as not allowed.
            AppLogger.error("UrlManager", e);
            return false;
        }
    }


    private String extractHost(String urlStr) throws Exception {
        URI uri = new URI(urlStr);
        String domain = uri.getHost();
        // getHost returns null for a url without an authority, and the call on that null then
        // throws, which callers treat as not allowed.
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }


    /**
     * Opens the url in the configured external app, or in a chooser unless the tray is disabled.
     */
    private void openExternalApp(String url) {
        try {
            String appID = SetupParser.getInstance().getExternalAppId();
            String appName = SetupParser.getInstance().getExternalAppName();

            boolean isTrayDisabled = SetupParser.getInstance().isTrayDisabled();

            if (!TextUtils
                    .isEmpty(appID)) {

                Intent it = new Intent(Intent.ACTION_VIEW);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setDataAndType(Uri.parse(url), appID);
                // If the package named by the app id has a launch intent, that intent is started
                // with the url as its data.
                Intent launchIntent = context.getPackageManager()
                        .getLaunchIntentForPackage(appID);
                if (launchIntent != null) {
                    launchIntent.setData(Uri.parse(url));
                    context.startActivity(launchIntent);
                } else {

                    // When the configured app has no launch intent, a disabled tray shows a toast
                    // naming the app instead of offering a chooser.
                    if (isTrayDisabled) {
                        StorePulseUtils.showToast(context,
                                context.getString(R.string.NO_APP, appName));
                    } else {
                        it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        it = Intent.createChooser(
                                it,
                                context.getString(R.string.COMPLETE_ACTION_USING));
                        context.startActivity(it);
                    }
                }
            } else {
                // With no app id configured, a disabled tray refuses to open the url; otherwise
                // the user picks an app from a chooser.
                if (isTrayDisabled) {
                    StorePulseUtils.showToast(context, context.getString(R.string.ATTACH_ACCES_DENIED));
                } else {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    it = Intent.createChooser(it, context.getString(R.string.COMPLETE_ACTION_USING));
                    context.startActivity(it);
                }
            }
        } catch (ActivityNotFoundException ex) {
            // Raised when no activity can take the intent, so the user sees a message instead.
            StorePulseUtils.showToast(context,
                    context.getString(R.string.NO_SUPP_APP_MSG));
        }
    }

}
