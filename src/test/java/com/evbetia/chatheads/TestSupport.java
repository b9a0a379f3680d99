package com.evbetia.chatheads;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evbetia.chatheads.db.AppDatabase;
import com.evbetia.chatheads.hoverheads.HelixDevHoverMenuService;

import io.mattcarroll.hover.HoverMenu;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Waits for the app's background work, and gives each test a database of its own. */
public final class TestSupport {
    /**
     * One thread, so database calls run one at a time, in order.
     */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    private TestSupport() {
    }

    /** Runs the main looper and the AsyncTasks (serial, in the background) until both are quiet. */
    public static void settle() throws InterruptedException {
        // Work can pass between the main looper and the serial executor, so five rounds each idle
        // the looper, then wait up to 10 s for the executor to reach a marker queued behind the
        // tasks already waiting.
        for (int round = 0; round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
        }
        // Runs whatever the last background task posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AppDatabase database() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs a database call off the main thread, where Room allows it. */
    public static <T> T inBackground(Callable<T> call) throws Exception {
        // A failure in the call comes back from get() wrapped in an ExecutionException.
        return BACKGROUND.submit(call).get();
    }

    /** A notification from the package as Android hands it to a notification listener. */
    public static StatusBarNotification notification(String packageName, String title, String text, long when,
                                                     NotificationCompat.Style style, NotificationCompat.Action action) {
        Context context = RuntimeEnvironment.getApplication();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "chats")
                .setContentTitle(title).setContentText(text).setWhen(when).setStyle(style)
                .setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        if (action != null) builder.addAction(action);
        // Every notification has id 1 and no tag, so two from one package share one key; the post
        // time equals the notification's when.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, builder.build(),
                Process.myUserHandle(), null, when);
    }

    /**
     * The chat name goes in the "CHAT_NAME" extra; settles so receivers and their background work
     * are done on return.
     */
    public static void broadcast(String action, String chatName) throws InterruptedException {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(action).putExtra("CHAT_NAME", chatName));
        settle();
    }

    public static HoverMenu menu(HelixDevHoverMenuService service) {
        try {
            // Reads the service's private field by name; if that field is renamed, every caller
            // fails with an AssertionError.
            Field hoverMenu = HelixDevHoverMenuService.class.getDeclaredField("hoverMenu");
            hoverMenu.setAccessible(true);
            return (HoverMenu) hoverMenu.get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen of a chat's tab, or of the all-chats tab ("all_active_chats"). */
    public static View screen(HelixDevHoverMenuService service, String chatName) {
        // A chat without a tab has no section, so this throws a NullPointerException.
        return menu(service).getSection(new HoverMenu.SectionId(chatName)).getContent().getView();
    }

    /** A screen's list, laid out so that its rows stand as views. */
    public static RecyclerView list(View screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // Without a measure and a layout the RecyclerView makes no row views and getChildAt gives
        // null; only rows that fit in 480 by 800 become views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * The database and the LocalBroadcastManager are one per process, so each test ends the
     * previous test's, with the receivers of its services.
     */
    public static void reset() throws ReflectiveOperationException {
        // Clears both singletons by their private field names, so the next getInstance makes new
        // ones and old services' receivers miss later broadcasts.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        AppDatabase database = (AppDatabase) instance.get(null);
        if (database != null) {
            database.close();
            instance.set(null, null);
        }
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }
}
