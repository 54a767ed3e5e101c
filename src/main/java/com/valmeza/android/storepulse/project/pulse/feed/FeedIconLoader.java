/*
 * Sets a priority icon on an ImageView through a lazily created singleton that reads the list of
 * priority notices from app preferences when it is built. A stored notice whose image starts with
 * FILE makes the icon load from the server through Glide, with the bundled icon as the error
 * fallback. Otherwise the bundled icon is set directly.
 */
package com.valmeza.android.storepulse.project.pulse.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.pulse.notice.Notice;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class FeedIconLoader {

    private static FeedIconLoader instance;

    /**
     * Only drops the singleton. The next getInstance builds a new one and reloads the static list
     * from preferences.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Static and replaced by each construction, so it holds what was stored at the last load. It
     * is not null once the constructor has run.
     */
    private static ArrayList<Notice> icons;

    private FeedIconLoader() {
        icons = (ArrayList<Notice>) AppPreferences.getInstance().getObject("14",
                new TypeToken<ArrayList<Notice>>() {
                }.getType());
        // Missing or empty stored data becomes an empty list, so loadIcon can call contains
        // without a null check.
        if (StorePulseUtils.isEmptyList(icons)) {
            icons = new ArrayList<>(0);
        }
    }

    public static FeedIconLoader getInstance() {
        if(instance==null) {
            instance = new FeedIconLoader();
        }
        return instance;
    }



    // Unknown priorities use icon 9; priorities outside 1..10 use the icon of 10.
    public void loadIcon(ImageView imageView, int iconPriority) {
        Context context = imageView.getContext();
        int priority = iconPriority;
        // Probe carrying only the priority. The lookup finds a stored entry only if Notice's
        // equals treats it as equal to this probe.
        Notice notice = new Notice();
        notice.setPriority(iconPriority);
        Notice st;
        if (icons.contains(notice)) {
            st = icons.get(icons.indexOf(notice));
        } else {
            priority = 9;
            st = null;
        }

        Bitmap defStatusBitmap;
        if (priority >= 1 && priority <= 10) {
            // Example: a found priority 4 loads bundled icon 4, and a found priority 15 falls to
            // icon 10. A priority that was not found has already become 9.
            defStatusBitmap = StorePulseUtils.loadPriorityIcon(context, String.valueOf(priority));
        } else {
            defStatusBitmap = StorePulseUtils.loadPriorityIcon(
                    context, String.valueOf(10));
        }

        if (st != null && !TextUtils.isEmpty(st.getImage()) && st.getImage().startsWith("FILE")) {
            // The server fileKey is the priority, so the remote image is keyed the same way as the
            // bundled one. The auth token travels in the query string.
            String sb = String.format("%1$s/appView/dvcImgProvider.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s",
                    StorePulseUtils.getServerUrl(context), StorePulseUtils.getDomainId(context),
                    "PRIORITY", String.valueOf(priority), StorePulseUtils.getAuthToken(context));

            if (! TextUtils.isEmpty(sb)) {
                Glide.with(context)
                        .load(sb)
                        .error(new BitmapDrawable(context.getResources(), defStatusBitmap))
                        .into(imageView);
            } else {
                imageView.setImageBitmap(defStatusBitmap);
            }
        } else {
            imageView.setImageBitmap(defStatusBitmap);
        }
    }

}
