/*
 * Finds the reply action in a posted notification and sends a text through it.
 * replyToWhatsappMessage asks the static lookup for a NotificationCompat action. The lookup first
 * searches the notification's own actions on API 24 and later, matching a result key containing
 * "reply". It then searches its wearable-extender actions with a broader key match. The match is
 * wrapped in an Action with the package name "com.whatsapp", and any failure, including no match,
 * is only logged.
 */
package com.evbetia.chatheads.notificationresponse;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import java.util.List;

public class HelixDevReplyUtil {
    private static final String REPLY_KEYWORD = "reply";
    // Compared against lower-cased result keys, so the keywords are lower case too
    private static final String[] REPLY_KEYWORDS = new String[]{REPLY_KEYWORD, "android.intent.extra.text"};
    private static final CharSequence INPUT_KEYWORD = "input";
    String TAG = "HDNL(ReplyUtil)";
    private Context mContext;

    public HelixDevReplyUtil(Context context) {
        mContext = context;
    }

    private static Action getQuickReplyAction(Notification n, String packageName) {
        NotificationCompat.Action action = null;
        // Below API 24 the direct action scan is skipped and only wearable actions are searched;
        // null comes back when neither search matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            action = getQuickReplyAction(n);
        }
        if (action == null) {
            action = getWearReplyAction(n);
            if (action == null) {
                return null;
            }
        }
        return new Action(action, packageName, true);
    }

    /**
     * Returns the first action, in index order, with any remote input whose lower-cased result key
     * contains "reply"; for example "key_text_reply" matches but "key_text_input" does not.
     */
    private static NotificationCompat.Action getQuickReplyAction(Notification n) {
        int actionCount = NotificationCompat.getActionCount(n);
        for (int i = 0; i < actionCount; i++) {
            NotificationCompat.Action action = NotificationCompat.getAction(n, i);
            // Actions without remote inputs, such as mark as read, are skipped.
            for (int t = 0; action.getRemoteInputs() != null && t < action.getRemoteInputs().length; t++) {
                if (action.getRemoteInputs()[t].getResultKey().toLowerCase().contains(REPLY_KEYWORD))
                    return action;
            }
        }
        return null;
    }

    /**
     * Looser than the direct scan: a key matches if, lower-cased, it contains "reply",
     * "android.intent.extra.text" or "input", tried per remote input in order.
     */
    private static NotificationCompat.Action getWearReplyAction(Notification n) {
        List<NotificationCompat.Action> actions = new NotificationCompat.WearableExtender(n).getActions();
        for (NotificationCompat.Action action : actions) {
            if (action.getRemoteInputs() != null) {
                for (int t = 0; t < action.getRemoteInputs().length; t++) {
                    RemoteInput remoteInput = action.getRemoteInputs()[t];
                    if (isKnownReplyKey(remoteInput.getResultKey()))
                        return action;
                    else if (remoteInput.getResultKey().toLowerCase().contains(INPUT_KEYWORD))
                        return action;
                }
            }
        }
        return null;
    }

    private static boolean isKnownReplyKey(String key) {
        // Empty or null keys never match, which also keeps toLowerCase from running on null.
        if (TextUtils.isEmpty(key)) return false;
        key = key.toLowerCase();
        for (String word : REPLY_KEYWORDS) {
            if (key.contains(word)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every exception is caught, so callers get no signal of whether the reply went out;
     * CanceledException comes from a pending intent that was already cancelled.
     */
    public void replyToWhatsappMessage(Notification n, String message) {
        try {
            Log.d(TAG, "reply to specific chat, msg = " + message);
            Action action = getQuickReplyAction(n, "com.whatsapp");
            // When no reply action was found, action is null here and the resulting exception
            // lands in the generic catch below.
            action.sendReply(mContext, message);
        } catch (PendingIntent.CanceledException e) {
            Log.d(TAG, "CanceledException exception in replying");
        } catch (Exception e) {
            Log.d(TAG, "exception in replying");
            e.printStackTrace();
        }
    }


}
