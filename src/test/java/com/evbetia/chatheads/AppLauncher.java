package com.evbetia.chatheads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.evbetia.chatheads.activities.MainActivity;
import com.evbetia.chatheads.listeners.HelixDevNotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, and prints what MainActivity shows. The README's start
 * command runs it; the test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        // Runs androidx startup initializers first, so WorkManager is ready when the activity
        // queues its worker.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.evbetia.chatheads.androidx-startup");
        // setup() takes the activity through create, start and resume, so onCreate has run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status);
        System.out.println(activity.getTitle() + " started, listener: " + status.getText());

        // Android binds the listener once the user has given the app notification access.
        Robolectric.setupService(HelixDevNotificationListener.class).onListenerConnected();
        // Runs queued main-thread work so the status broadcast lands before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(activity.getTitle() + " listener: " + status.getText());
    }
}
