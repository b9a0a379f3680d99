/*
 * WorkManager job that makes sure the notification listener service is running. doWork reads the
 * "source" input string only for logging, then calls startHDNLListener and reports success
 * whatever happened.
 */
package com.evbetia.chatheads.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.evbetia.chatheads.utils.HelixDevServiceUtils;

public class HelixDevWorker extends Worker {
    String TAG = "HDNL(Worker)";
    Context context;

    public HelixDevWorker(@NonNull Context context, @NonNull WorkerParameters workerParams){
        super(context, workerParams);
        this.context = context;
        Log.d(TAG, "worker started");
    }

    @NonNull
    @Override
    public Result doWork() {
        Data source = getInputData();
        // A request without "source" gives null here, which only shows up in the log.
        String src = source.getString("source");
        Log.i(TAG, "type of work request: " + src);
        HelixDevServiceUtils.startHDNLListener(getApplicationContext());
        return Result.success();
    }
}
