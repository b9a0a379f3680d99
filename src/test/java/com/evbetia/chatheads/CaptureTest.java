/*
 * Drives the notification listener with built notifications and checks what lands in the database
 * and what is sent out. settle waits for the listener's background work, and inBackground runs DAO
 * calls off the main thread, which Room requires because the builder does not allow main-thread
 * queries. The third test checks MessageDao directly. TestSupport.reset runs after each test,
 * because every test reaches the one AppDatabase held statically.
 */
package com.evbetia.chatheads;

import static com.evbetia.chatheads.TestSupport.inBackground;
import static com.evbetia.chatheads.TestSupport.notification;
import static com.evbetia.chatheads.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evbetia.chatheads.activities.MainActivity;
import com.evbetia.chatheads.db.AppDatabase;
import com.evbetia.chatheads.db.Chats;
import com.evbetia.chatheads.db.MessageDao;
import com.evbetia.chatheads.db.Messages;
import com.evbetia.chatheads.hoverheads.HelixDevHoverMenuService;
import com.evbetia.chatheads.listeners.HelixDevNotificationListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDatabase database = AppDatabase.getInstance(app);
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh listener service.
     */
    private final HelixDevNotificationListener listener = Robolectric.setupService(HelixDevNotificationListener.class);

    @After
    public void reset() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void whatsappNotificationIsStoredAndShown() throws Exception {
        List<String> notified = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the "CHAT_NAME" extra of every NOTIFY_SCREEN local broadcast, so the
                // test can check which chats were announced.
                notified.add(intent.getStringExtra("CHAT_NAME"));
            }
        }, new IntentFilter(MainActivity.NOTIFY_SCREEN));
        long now = System.currentTimeMillis();

        // Traced case: a "com.whatsapp" notification titled "Ann" with text "Hello", posted at
        // now-1000. The test expects one chat "Ann" stamped now-1000 with a decodable icon, one
        // "text" message with sender "Ann" and no image, one broadcast for "Ann", and a start of
        // the hover-menu service.
        listener.onNotificationPosted(notification("com.whatsapp", "Ann", "Hello", now - 1000, null, null));
        settle();

        List<Chats> chats = inBackground(() -> database.chatsDao().getAll());
        assertEquals(1, chats.size());
        assertEquals("Ann", chats.get(0).chatName);
        assertEquals("Hello", chats.get(0).lastMessage);
        assertEquals(now - 1000, chats.get(0).time);
        // The stored image must be real encoded bitmap bytes, not just present, so decoding it has
        // to succeed.
        assertNotNull(BitmapFactory.decodeByteArray(chats.get(0).image, 0, chats.get(0).image.length));
        List<Messages> messages = inBackground(() -> database.messageDao().getSpecificChat("Ann"));
        assertEquals(1, messages.size());
        assertEquals("Hello", messages.get(0).message);
        assertEquals("Ann", messages.get(0).sender);
        assertEquals("text", messages.get(0).type);
        assertNull(messages.get(0).image);
        assertEquals(List.of("Ann"), notified);
        assertEquals(HelixDevHoverMenuService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A summary title carries the count; the picture of a photo message is stored with it.
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The title "Ann (2 messages)" is expected to land on the same chat "Ann", so one row
        // remains with last message "Photo". The 4x4 BigPicture is stored as the new message's
        // image.
        listener.onNotificationPosted(notification("com.whatsapp", "Ann (2 messages)", "Photo", now, new NotificationCompat.BigPictureStyle().bigPicture(photo), null));
        settle();

        chats = inBackground(() -> database.chatsDao().getAll());
        assertEquals(1, chats.size());
        assertEquals("Photo", chats.get(0).lastMessage);
        messages = inBackground(() -> database.messageDao().getSpecificChat("Ann"));
        assertEquals(2, messages.size());
        // Index 1 is the photo, so this relies on getSpecificChat returning the earlier message
        // (now-1000) before the later one (now).
        assertEquals("img", messages.get(1).type);
        assertNotNull(BitmapFactory.decodeByteArray(messages.get(1).image, 0, messages.get(1).image.length));
    }

    @Test
    public void otherPackagesStaleNotificationsAndSummariesAreSkipped() throws Exception {
        long now = System.currentTimeMillis();
        // Each notification here must be dropped: one from another package, one 25 hours old,
        // WhatsApp's backup and Web-session notices, the "WhatsApp" summary of counts, and one
        // with null text.
        listener.onNotificationPosted(notification("com.example.other", "Ann", "Hello", now, null, null));
        listener.onNotificationPosted(notification("com.whatsapp", "Ann", "Hello", now - TimeUnit.HOURS.toMillis(25), null, null));
        listener.onNotificationPosted(notification("com.whatsapp", "Finished backup", "Your chats are saved", now, null, null));
        listener.onNotificationPosted(notification("com.whatsapp", "Backup in progress", "50%", now, null, null));
        listener.onNotificationPosted(notification("com.whatsapp", "WhatsApp Web is currently active", "Tap to log out", now, null, null));
        listener.onNotificationPosted(notification("com.whatsapp", "WhatsApp", "5 new messages from 2 chats", now, null, null));
        listener.onNotificationPosted(notification("com.whatsapp", "WhatsApp", null, now, null, null));
        settle();

        // No message and no chat row may result from any of the seven.
        assertEquals(0, (int) inBackground(() -> database.messageDao().countUsers()));
        assertTrue(inBackground(() -> database.chatsDao().getAll()).isEmpty());
    }

    /**
     * Sets only uid, chat name and text; time stays 0 and sender, type and image stay null.
     */
    private static Messages message(String uid, String chatName, String text) {
        Messages message = new Messages();
        message.uid = uid;
        message.chatName = chatName;
        message.message = text;
        return message;
    }

    @Test
    public void messageDaoStoresReplacesFindsAndDeletes() throws Exception {
        MessageDao dao = database.messageDao();
        inBackground(() -> {
            dao.insertAll(message("1", "Ann", "Hi"), message("2", "Bob", "Yo"));
            // Reuses uid "1", so the insert replaces Ann's first row rather than adding a third.
            dao.insertAll(message("1", "Ann", "Hi again"));
            return null;
        });
        // Traced: "1" and "2" are inserted, then "1" is replaced, which leaves 2 rows, and Ann's
        // only row reads "Hi again".
        assertEquals(2, (int) inBackground(dao::countUsers));
        assertEquals(2, inBackground(dao::getAll).size());
        List<Messages> ann = inBackground(() -> dao.getSpecificChat("Ann"));
        assertEquals(1, ann.size());
        assertEquals("Hi again", ann.get(0).message);

        inBackground(() -> {
            // Deletion matches on the primary key alone, so a Messages holding just uid "1"
            // removes Ann's row.
            dao.delete(message("1", null, null));
            return null;
        });
        assertEquals(1, (int) inBackground(dao::countUsers));
        // One row ("Bob") is left and Ann has none.
        assertTrue(inBackground(() -> dao.getSpecificChat("Ann")).isEmpty());
    }
}
