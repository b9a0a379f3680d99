/*
 * Starts the notification listener and hover-menu services only when ActivityManager does not
 * already list them as running. Both start methods first call isMyServiceRunning, which compares
 * the service's full class name with each running service. The listener is started as a foreground
 * service from API 26 on and as a plain service before that. The hover-menu service always goes
 * through startService.
 */
package com.evbetia.chatheads.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.evbetia.chatheads.hoverheads.HelixDevHoverMenuService;
import com.evbetia.chatheads.listeners.HelixDevNotificationListener;

/**
 * <p>This is a collection of useful methods for dealing with Services</p>
 *
 */
public class HelixDevServiceUtils {

    /*
    launch the notification listener service if it isn't running yet
     */
    public static void startHDNLListener(Context context) {
        Intent listenerIntent;
        Boolean isRunning;
        isRunning = isMyServiceRunning(HelixDevNotificationListener.class, context);
        Log.d("startHDNLListener", "is notification listener running = " + isRunning);
        if (!isRunning) {
            // From API 26 the system expects a service started this way to call startForeground
            // shortly after starting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                listenerIntent = new Intent(context, HelixDevNotificationListener.class);
                ContextCompat.startForegroundService(context, listenerIntent);
            } else {
                listenerIntent = new Intent(context, HelixDevNotificationListener.class);
                context.startService(listenerIntent);
            }
            // This check runs right after the asynchronous start request, so it can still report
            // false while the service is coming up.
            Log.d("startHDNLListener", "is notification listener running now? = " + isMyServiceRunning(HelixDevNotificationListener.class, context));
        } else {
            Log.d("startHDNLListener", "service not running");
        }
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on the list; from API 26 the platform reports only the
        // caller's own services here.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void showChatHead(Context context) {
        Intent showChatHeadIntent;
        Boolean isRunning = isMyServiceRunning(HelixDevHoverMenuService.class, context);
        Log.d("showChatHead", "is chathead service running = " + isRunning);

        if (!isRunning) {
            showChatHeadIntent = new Intent(context, HelixDevHoverMenuService.class);
            context.startService(showChatHeadIntent);
        }
    }
}
