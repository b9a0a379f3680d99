/*
 * Shows whether the notification listener is running. onCreate inflates the screen and registers a
 * receiver that copies the "status" extra of each SERVICE_STATUS_UPDATE broadcast into the status
 * text. It then starts the listener and queues a one-time HelixDevWorker whose input has source
 * "app_start", and onDestroy unregisters the receiver. The other action strings are shared names
 * that other components send or listen for.
 */
package com.evbetia.chatheads.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.evbetia.chatheads.R;
import com.evbetia.chatheads.utils.HelixDevServiceUtils;
import com.evbetia.chatheads.workers.HelixDevWorker;

/**
 * Starts the notification listener and its keep-alive worker, and shows the listener's status.
 */
public class MainActivity extends Activity {
    /**
     * These action names are the contract between components; VoiceRecordActivity sends the four
     * SPEECH_TO_TEXT actions through LocalBroadcastManager.
     */
    public static final String SERVICE_STATUS_UPDATE = "com.evbetia.chatheads.SERVICE_STATUS_UPDATE";
    public static final String NOTIFY_SCREEN = "com.evbetia.chatheads.NOTIFY_SCREEN";
    public static final String NOTIFY_REPLY_PRESSED = "com.evbetia.chatheads.NOTIFY_REPLY_PRESSED";
    public static final String REFRESH_CHATS_FROM_NOTIFICATION = "com.evbetia.chatheads.REFRESH_CHATS_FROM_NOTIFICATION";
    public static final String SET_ACTIVE_TAB = "com.evbetia.chatheads.SET_ACTIVE_TAB";
    public static final String SPEECH_TO_TEXT_RESULT = "com.evbetia.chatheads.SPEECH_TO_TEXT_RESULT";
    public static final String SPEECH_TO_TEXT_ERROR = "com.evbetia.chatheads.SPEECH_TO_TEXT_ERROR";
    public static final String SPEECH_TO_TEXT_EOS = "com.evbetia.chatheads.SPEECH_TO_TEXT_EOS";
    public static final String SPEECH_TO_TEXT_READY = "com.evbetia.chatheads.SPEECH_TO_TEXT_READY";

    private TextView status;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "status" extra gives null, which clears the text.
            status.setText(intent.getStringExtra("status"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        status = findViewById(R.id.status);
        // The receiver is registered on the Context, not on LocalBroadcastManager, so status
        // updates only reach it when they go out through an ordinary sendBroadcast.
        registerReceiver(statusReceiver, new IntentFilter(SERVICE_STATUS_UPDATE));

        HelixDevServiceUtils.startHDNLListener(this);
        // Every onCreate queues another one-time request, including when Android recreates the
        // activity after a rotation.
        WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(HelixDevWorker.class)
                .setInputData(new Data.Builder().putString("source", "app_start").build())
                .build());
    }

    @Override
    protected void onDestroy() {
        // This undoes the registration made in onCreate, so a destroyed activity keeps no receiver
        // registered.
        unregisterReceiver(statusReceiver);
        super.onDestroy();
    }
}
