/*
 * Plain mutable holder for one row of a message list. One constructor fills title and position;
 * the other fills message, feed and selection. Fields a constructor does not set keep their
 * defaults.
 */
package com.valmeza.android.storepulse.project.pulse.messaging.list;

import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.comment.Comment;

public class MessageItem {
    public Comment message;
    public boolean selected;
    public String title;
    public PulseFeed feedDetails;
    public int position;

    /**
     * message and feedDetails stay null and selected stays false.
     */
    public MessageItem(String title, int position) {
        this.title = title;
        this.position = position;
    }

    /**
     * title stays null and position stays 0.
     */
    public MessageItem(PulseFeed feedDetails, Comment message, boolean selected) {
        this.message = message;
        this.feedDetails = feedDetails;
        this.selected = selected;
    }
}
