/*
 * Stateless helpers shared by the feed screens. They fill button-tracking request parameters,
 * decide whether a new feed raises a local notification, and check whether a feed can be acted on.
 * They also choose a display title, pick a status note and test a feed date against a saved filter
 * range. No method keeps anything between calls, so they can be called in any order.
 */
package com.valmeza.android.storepulse.project.pulse.feed;

import static com.valmeza.android.storepulse.util.StorePulseUtils.htmlToText;
import static com.valmeza.android.storepulse.util.StorePulseUtils.isEditableStatus;
import static com.valmeza.android.storepulse.util.StorePulseUtils.isEmptyList;
import static com.valmeza.android.storepulse.util.StorePulseUtils.isEmptyMap;
import static com.valmeza.android.storepulse.util.StorePulseUtils.isEmptyString;
import static com.valmeza.android.storepulse.util.StorePulseUtils.isFieldTypeCode;
import static com.valmeza.android.storepulse.util.StorePulseUtils.isSameDay;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.data.EncryptedSharedPreferences;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.panel.ButtonInfo;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FeedUtils {

    /**
     * Writes into and returns the same map passed in, overwriting any existing entries under these
     * keys, so callers can chain it or ignore the result.
     */
    public static HashMap<String, String> putTrackParams(HashMap<String, String> params, Context context, ButtonInfo button, PulseFeed feed,
                                                         String actionToken) {
        params.put("domainId", StorePulseUtils.getDomainId(context));
        params.put("btnId", button.getBtnId());
        params.put("feedKey", String.valueOf(feed.getFeedKey()));
        params.put("boxId", button.getBoxId());
        params.put("trackId", button.getTrackId());
        params.put("trackText", button.getTrackText());
        params.put("btnKey", button.getBtnKey());
        params.put("btnSvcKey", button.getBtnSvcKey());
        params.put("btnSvcVal", button.getBtnSvcVal());
        params.put("btnName", button.getBtnName());
        params.put("actionToken", actionToken);
        params.put("authToken", StorePulseUtils.getAuthToken(context));
        return params;
    }

    /**
     * Returns true only for an unacknowledged new feed: status N and not a field type code,
     * cluster child id -1, and acknowledge flag not 1. A local notification is shown only when no
     * FCM token is stored and the preference keyed 111 is on. The result does not say whether one
     * was shown.
     */
    public static boolean checkFcmRegistration(PulseFeed feed, Context context) {
        boolean showNotification = false;
        if (!isFieldTypeCode(feed.getStatus())) {
            if ("N".equalsIgnoreCase(feed.getStatus())) {
                if ("-1".equals(feed.getClusterChildId())) {

                    if(feed.getAcknowledgeFlag() != 1){
                        showNotification = "N".equalsIgnoreCase(feed.getStatus());
                        SharedPreferences preferences = EncryptedSharedPreferences.open(
                                context, context.getString(R.string.mwconfig_fcmPreferences));
                        String token = preferences.getString(
                                context.getString(R.string.mwconfig_fcmToken),
                                null);
                        // With a token stored, nothing is shown here, though the method still
                        // returns true.
                        if (token == null) {
                            if(AppPreferences.getInstance()
                                    .getBoolean("111")){
                                StorePulseUtils.showFeedNotification(context, feed);
                            }
                        }
                    }

                }
            }
        }
        return showNotification;
    }


    /**
     * Actionable only when the feed is not flagged, belongs to the user, has a non-editable status
     * and has actions enabled. Every other combination returns false.
     */
    public static boolean isActionable(PulseFeed feed) {
        if (!feed.isFlagged() && feed.isFeedOwner()) {
            if (!isEditableStatus(feed.getStatus())
                    && feed.isEnableAction()) {
                return true;
            }
        }
        return false;
    }


    // Uses the user name, else department and profile names, else the user id; the given title stays for the current user.
    public static String resolveFeedTitle(PulseFeed thumbInfo, String userId, String title, HashMap<String, String> mapProfileId,
                                          HashMap<String, String> mapDeptId) {
        String profileName = thumbInfo.getProfileName();
        String profileId = thumbInfo.getProfileId();
        String departName = thumbInfo.getDepartmentName();
        String departId = thumbInfo.getDeptId();
        String userID = thumbInfo.getUserId();
        String nickName = thumbInfo.getUserName();

        // A user name other than empty or -1 wins outright, even for the current user.
        if (!isEmptyString(nickName) && !"-1".equalsIgnoreCase(nickName)) {
            title = nickName;
        } else if (isEmptyString(userID) || "-1".equalsIgnoreCase(userID) || !userID.equalsIgnoreCase(userId)) {
            if (!isEmptyString(departName) && !isEmptyString(profileName) && !"-1".equalsIgnoreCase(departName) && !"-1".equalsIgnoreCase(profileName)) {
                title = String.format("%s - %s", departName, profileName);
            } else {
                // Example: no user name, user id u2 against current u1, department Sales, empty
                // profile name, profile id p7, and mapProfileId mapping p7 to Manager. That input
                // gives Sales - Manager.
                if (!isEmptyString(departName) && !"-1".equalsIgnoreCase(departName)) {
                    nickName = departName;
                } else if (!isEmptyString(departId) && !"-1".equalsIgnoreCase(departId) && !isEmptyMap(mapDeptId)) {
                    nickName = mapDeptId.get(departId);
                } else {
                    nickName = null;
                }
                if (isEmptyString(profileName) || "-1".equalsIgnoreCase(profileName)) {
                    // The profile map is consulted the same way, only when the profile name is
                    // unusable.
                    if (!isEmptyString(profileId) && !"-1".equalsIgnoreCase(profileId) && !isEmptyMap(mapProfileId)) {
                        profileName = mapProfileId.get(profileId);
                    } else {
                        profileName = null;
                    }
                }
                if (!isEmptyString(nickName) && !isEmptyString(profileName)) {
                    title = String.format("%s - %s", nickName, profileName);
                } else if (isEmptyString(nickName)) {
                    if (!isEmptyString(profileName)) {
                        title = profileName;
                    } else if (!isEmptyString(userID) && !"-1".equalsIgnoreCase(userID)) {
                        title = userID;
                    } else {
                        // With no usable name or id, the title becomes empty instead of keeping
                        // the given one.
                        title = "";
                    }
                } else {
                    title = nickName;
                }
            }
        }
        // Every path, including a kept title, goes through htmlToText.
        return htmlToText(title);
    }

    public static String getNoteMessage(Context context, PulseFeed feed) {
        //R, N, O
        if (feed.getClusterChildId().equals("-1")) {
            switch (feed.getStatus()) {
                case "R": {
                    return context.getString(R.string.NOTE_R_MESSAGE);
                }
                case "N": {
                    return context.getString(R.string.NOTE_N_MESSAGE);
                }
                case "O": {
                    return context.getString(R.string.NOTE_O_MESSAGE);
                }
            }
        } else {
            switch (feed.getStatus()) {
                case "R": {
                    return context.getString(R.string.NOTE_R_MESSAGE_T);
                }
                case "N": {
                    return context.getString(R.string.NOTE_N_MESSAGE_T);
                }
                case "O": {
                    return context.getString(R.string.NOTE_O_MESSAGE_T);
                }
            }
        }
        return "";
    }

    /**
     * Takes the first and last saved dates as the range. The feed passes when its day falls on
     * either end or between them, so both ends are inclusive.
     */
    public static boolean isDateInRange(String filter, PulseFeed feed){
        try {
            FeedFilter preferences = FeedFilter.getInstance(filter);
            if (!isEmptyList(preferences.dates)) {
                String startDate = preferences.dates.get(0);
                String endDate = preferences.dates.get(preferences.dates.size() - 1);
                // Feed dates use the app's date-time format, while filter dates are plain yyyyMMdd
                // days, hence the two formatters.
                SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.getDefault());
                Date fDate = sdf.parse(feed.getFeedDate());
                sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                // Only the day matters at the ends: isSameDay covers a feed time later on the
                // start day or on the end day.
                Date sDate = sdf.parse(startDate);
                Date eDate = sdf.parse(endDate);
                if ((isSameDay(sDate, fDate) || sDate.before(fDate))
                        && (isSameDay(eDate, fDate) || eDate.after(fDate))) {
                    return true;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("RSPFeedUtils", e);
        }
        return false;
    }

}
