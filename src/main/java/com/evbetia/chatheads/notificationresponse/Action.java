package com.evbetia.chatheads.notificationresponse;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

/**
 * A notification's reply action: sendReply answers it as a reply typed into the notification
 * would, with the text under the result key of each of its remote inputs.
 */
public class Action {
    private final NotificationCompat.Action mAction;

    public Action(NotificationCompat.Action action, String packageName, boolean isQuickReply) {
        mAction = action;
    }

    public void sendReply(Context context, String message) throws PendingIntent.CanceledException {
        // The action must have remote inputs. A null array throws in the loop below.
        RemoteInput[] remoteInputs = mAction.getRemoteInputs();
        Bundle results = new Bundle();
        // Every input gets the same text under its own result key.
        for (RemoteInput remoteInput : remoteInputs) {
            results.putCharSequence(remoteInput.getResultKey(), message);
        }
        Intent fillIn = new Intent();
        RemoteInput.addResultsToIntent(remoteInputs, fillIn, results);
        // The fill-in intent carries the results into the action's intent. A cancelled action
        // throws CanceledException.
        mAction.getActionIntent().send(context, 0, fillIn);
    }
}
