/*
 * Immutable holder for one chat name, set in the constructor.
 */
package com.evbetia.chatheads.events;

public class HelixDevMessageEvent {

    public final String chatname;

    public HelixDevMessageEvent(String chatname){
        this.chatname = chatname;
    }
}
