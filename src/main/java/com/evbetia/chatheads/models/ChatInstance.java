/*
 * Holds one chat's name, icon and list of message strings; the constructor leaves type null, so
 * callers must set it directly.
 */
package com.evbetia.chatheads.models;

import android.graphics.Bitmap;

import java.util.List;

public class ChatInstance {
    public String chatname;
    public Bitmap icon;
    public List<String> messages;
    public String type;

    public ChatInstance(String chatname, List<String> messages, Bitmap icon) {
        this.chatname = chatname;
        this.messages = messages;
        this.icon = icon;
    }
}
