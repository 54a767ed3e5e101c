/*
 * Holds the messages that BroadcastDeserializer fills; the list stays null until setMessages is
 * called.
 */
package com.valmeza.android.storepulse.broadcast;

import com.valmeza.android.storepulse.model2.BroadcastMessage;

import java.util.ArrayList;

public class MessageList {
    ArrayList<BroadcastMessage> messages;

    public MessageList() {
    }

    public ArrayList<BroadcastMessage> getMessages() {
        return this.messages;
    }

    public void setMessages(ArrayList<BroadcastMessage> messages) {
        this.messages = messages;
    }
}
