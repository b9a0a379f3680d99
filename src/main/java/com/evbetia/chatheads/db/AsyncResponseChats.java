/*
 * Callback that receives the list of chats a background load returns.
 */
package com.evbetia.chatheads.db;

import java.util.List;

public interface AsyncResponseChats {
    void processFinish(List<Chats> output);
}
