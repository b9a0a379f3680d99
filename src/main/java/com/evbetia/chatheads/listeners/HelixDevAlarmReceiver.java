/*
 * Starts the notification listener service through the service utility for every intent it
 * receives; a boot-completed action only adds one more log line.
 */
package com.evbetia.chatheads.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evbetia.chatheads.utils.HelixDevServiceUtils;

public class HelixDevAlarmReceiver extends BroadcastReceiver {

    Context mContext;
    private static final String TAG = "HDNL(Alarm)";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "alarm received");

        mContext = context;

        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d(TAG, "alarm received");
        }

        HelixDevServiceUtils.startHDNLListener(context);
    }


}
