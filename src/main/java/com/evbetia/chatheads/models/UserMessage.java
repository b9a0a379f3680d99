/*
 * Carries one message's text, creation time, sender, optional image and type; only the text can
 * change after construction, through setMessage.
 */
package com.evbetia.chatheads.models;

import android.graphics.Bitmap;

public class UserMessage {
    /**
     * The constructor does not check type against these two values, and the fields are not final,
     * so code can reassign them.
     */
    public static String TYPE_TEXT = "text";
    public static String TYPE_IMAGE = "img";
    private Long createdAt;
    private String message;
    private String sender;
    private String type;
    private Bitmap img;

    public UserMessage(String message, Long createdAt, String sender, Bitmap img, String type) {
        this.message = message;
        this.createdAt = createdAt;
        this.sender = sender;
        this.img = img;
        this.type = type;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public String getMessage(){
        return message;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getSender() {
        return sender;
    }

    public String getType() {
        return type;
    }

    public Bitmap getImg() {
        return img;
    }
}
