/*
 * Callback that receives the list of messages a background load returns.
 */
package com.evbetia.chatheads.db;

import java.util.List;

public interface AsyncResponseMessages {
    void processFinish(List<Messages> output);
}
