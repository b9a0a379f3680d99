package com.evbetia.chatheads;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.evbetia.chatheads.db.AppDatabase;
import com.evbetia.chatheads.listeners.HelixDevNotificationListener;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Waits for the app's background work, and gives each test a database of its own. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper and the AsyncTasks (serial, in the background) until both are quiet. */
    public static void settle() throws InterruptedException {
        for (int round = 0; round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a database call off the main thread, where Room allows it. */
    public static <T> T inBackground(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** A current notification from the package, posted to the listener as Android posts it. */
    public static void post(HelixDevNotificationListener listener, String packageName, String title,
                            String text, long when, NotificationCompat.Style style, NotificationCompat.Action action) {
        Context context = RuntimeEnvironment.getApplication();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "chats")
                .setContentTitle(title).setContentText(text).setWhen(when).setStyle(style)
                .setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        if (action != null) builder.addAction(action);
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                builder.build(), Process.myUserHandle(), null, when));
    }

    /** The database is one per process, so each test closes the previous test's. */
    public static void resetDatabase() throws ReflectiveOperationException {
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        AppDatabase database = (AppDatabase) instance.get(null);
        if (database != null) {
            database.close();
            instance.set(null, null);
        }
    }
}
