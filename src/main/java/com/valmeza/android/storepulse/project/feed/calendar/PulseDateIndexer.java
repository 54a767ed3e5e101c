/*
 * Writes a calendar index row for a feed, keyed by the day its start falls on. The start date-time
 * string is parsed with the app's date-time format. It is then reformatted as a yyyyMMdd key,
 * stored with the tab source and feed key through the DAO from DataFactory.
 */
package com.valmeza.android.storepulse.project.feed.calendar;

import android.support.annotation.WorkerThread;

import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.model2.CalendarFeedIndex;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.util.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PulseDateIndexer {
    private static SimpleDateFormat parseFormat;
    private static SimpleDateFormat keyFormat;

    static {
        try {
            parseFormat = new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.getDefault());
            // Locale.US keeps the key in ASCII digits whatever the device locale.
            keyFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because both formatters are shared statics, and SimpleDateFormat is not safe
     * for concurrent use. It performs a database insert, hence worker thread.
     */
    @WorkerThread
    public static synchronized void indexFeed(int tabSource, PulseFeed feed) {
        // If the static setup failed, nothing is indexed.
        if (parseFormat != null) {
            try {
                Date d = parseFormat.parse(feed.getStartDateTime());
                DataFactory.getInstance().getCalendarFeedIndexDao().insert(new CalendarFeedIndex(keyFormat.format(d), tabSource, feed.getFeedKey()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
