/*
 * Starts the take-action survey screen for a feed item when a redirect URL is present. Without one
 * it optionally shows a toast and reports through ActionCallback. launchForFeed decides which path
 * to take, and launchSurvey builds and starts the survey intent.
 */
package com.valmeza.android.storepulse.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.valmeza.android.components.activities.TakeActionSurveyActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;

public class TakeActionLauncher {

        private static final String TAG = "TakeActionLauncher";

        /**
         * Opens the survey for the given redirect URL; without one, optionally shows a toast
         * on the UI thread and notifies the callback.
         */
        public static void launchForFeed(PulseFeed feed, String redirectUrl, String errorMessage, Context context,
                                         boolean showToast, ActionCallback actionCallback) {

            // An empty redirect URL selects the error path; on the other path, feed must be
            // non-null so its display title can be read.
            boolean displayError = StorePulseUtils.isEmptyString(redirectUrl);
            if (!displayError) {
                launchSurvey(redirectUrl, feed.getDisplayTitle(), context, actionCallback);
            } else {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (showToast) {
                            // An empty errorMessage falls back to the generic ACTION_INITIATED
                            // text.
                            String message = StorePulseUtils.isEmptyString(errorMessage) ?
                                    context.getString(R.string.ACTION_INITIATED) :
                                    errorMessage;
                            StorePulseUtils.showToast(context, message);
                        }
                        actionCallback.onStarted();
                    }
                });
            }
        }

        /**
         * onFinished fires before the activity starts, so the callback runs even when no activity
         * handles the intent; that case is logged and not rethrown.
         */
        public static void launchSurvey(String surveyQuery, String surveyTitle, Context context, ActionCallback actionCallback) {
            actionCallback.onFinished();
            try {
                Intent surveyIntent = new Intent(context, TakeActionSurveyActivity.class);
                // The URL and title travel under the extra keys "RedirectURL" and "Title".
                surveyIntent.putExtra("RedirectURL", surveyQuery);
                surveyIntent.putExtra("Title", surveyTitle);
                context.startActivity(surveyIntent);
            } catch (ActivityNotFoundException e) {
                AppLogger.logException(TAG, e);
            }
        }

        public interface ActionCallback {
            void onStarted();
            void onFinished();
        }

        public interface ResultCallback {
            void onResult(int requestCode, int resultCode);
        }
}
