/*
 * Checks the two routes that ask Android to start the notification listener: launching
 * MainActivity, which also enqueues a HelixDevWorker that asks again, and the boot broadcast. It
 * also checks that the activity's status text follows the listener's connect and unbind calls.
 * Robolectric queues each startService intent and assertListenerStartRequested takes the next one
 * off, so two calls in a row expect two separate start requests.
 */
package com.evbetia.chatheads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.evbetia.chatheads.activities.MainActivity;
import com.evbetia.chatheads.listeners.HelixDevNotificationListener;
import com.evbetia.chatheads.workers.HelixDevWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        TestSupport.reset();
    }

    private void assertListenerStartRequested() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HelixDevNotificationListener.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void mainActivityStartsTheListenerAndItsWorkerAndShowsTheStatus() throws Exception {
        // Android creates the app's content providers, WorkManager's start-up among them, before
        // any activity; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.evbetia.chatheads.androidx-startup");
        // setup runs create, start and resume, where the start request and the work are made.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertListenerStartRequested();
        WorkManager workManager = WorkManager.getInstance(app);
        // WorkManager tags each request with its worker's class name, so this finds the worker's
        // request.
        List<WorkInfo> work = workManager.getWorkInfosByTag(HelixDevWorker.class.getName()).get();
        assertEquals(1, work.size());
        UUID id = work.get(0).getId();
        // Polls up to 500 times, 10 ms apart (about five seconds), running the main looper each
        // pass until the work reaches a finished state.
        for (int i = 0; i < 500 && !workManager.getWorkInfoById(id).get().getState().isFinished(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(id).get().getState());
        // This second start request comes from the worker's run.
        assertListenerStartRequested();

        HelixDevNotificationListener listener = Robolectric.setupService(HelixDevNotificationListener.class);
        TextView status = activity.findViewById(R.id.status);
        listener.onListenerConnected();
        // The status change is posted to the main thread, so the looper must run before the text
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CONNECTED", status.getText().toString());
        // Unbinding the listener switches the status back.
        listener.onUnbind(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DISCONNECTED", status.getText().toString());
    }

    @Test
    public void bootBroadcastStartsTheListener() {
        // Receivers declared by the app receive this system broadcast once the main looper runs.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertListenerStartRequested();
    }
}
