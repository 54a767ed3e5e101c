package com.valmeza.android.storepulse.util;

import android.content.Context;

import com.valmeza.android.storepulse.model2.PulseFeed;

/**
 * Web addresses for a feed: the project summary through the server's redirect service, the same
 * summary as a PDF from the project application (base URL "99"), and the feed's own page.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /**
     * The redirect service's summary page for the feed's project.
     */
    public static String buildServiceRedirectUrl(Context context, PulseFeed feed) {
        return StorePulseUtils.buildRedirectUrl(context, feed.getFeedKey(), "PROJ_SUMMARY")
                + "&authToken=" + StorePulseUtils.getAuthToken(context)
                + "&msgType=" + feed.getMessageType()
                + "&fromMob=" + Constants.FLAG_YES;
    }

    /**
     * The project summary rendered as a PDF for download.
     */
    public static String buildPulseSummaryUrl(Context context, PulseFeed feed) {
        return StorePulseUtils.getBaseUrlKey() + String.format(
                "/RTM/Project/pulsesummary.jsp?render=PDF&initId=%1$s&unitId=%2$s&domainId=%3$s&authToken=%4$s&fromMob=Y",
                feed.getFeedKey(), StorePulseUtils.getUnitId(), StorePulseUtils.getDomainId(context),
                StorePulseUtils.getLoginAuthToken());
    }

    /**
     * The feed's page through the redirect service (a calendar entry opened on the web).
     */
    public static String buildFeedRedirectUrl(Context context, PulseFeed feed) {
        return StorePulseUtils.buildRedirectUrl(context, feed.getFeedKey(), "PROJ_URL")
                + "&authToken=" + StorePulseUtils.getAuthToken(context)
                + "&msgType=" + feed.getMessageType();
    }
}
