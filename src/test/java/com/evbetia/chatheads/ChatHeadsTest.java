/*
 * Drives the hover menu service through local broadcasts and stored rows to check how chat tabs
 * are added, capped, refreshed and opened, how the all-chats screen lists chats, and how its
 * refresh button depends on the notification listener. JUnit builds a new instance per test, so
 * each test gets a freshly started service and the per-process database. The @After reset closes
 * that database and clears the LocalBroadcastManager so the next test's receivers start clean. The
 * tabs helper reads the menu's section order, and store writes rows off the main thread, where
 * Room allows database calls.
 */
package com.evbetia.chatheads;

import static com.evbetia.chatheads.TestSupport.broadcast;
import static com.evbetia.chatheads.TestSupport.inBackground;
import static com.evbetia.chatheads.TestSupport.list;
import static com.evbetia.chatheads.TestSupport.menu;
import static com.evbetia.chatheads.TestSupport.notification;
import static com.evbetia.chatheads.TestSupport.screen;
import static com.evbetia.chatheads.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbetia.chatheads.activities.MainActivity;
import com.evbetia.chatheads.db.AppDatabase;
import com.evbetia.chatheads.db.Chats;
import com.evbetia.chatheads.db.Messages;
import com.evbetia.chatheads.hoverheads.HelixDevHoverMenuService;
import com.evbetia.chatheads.listeners.HelixDevNotificationListener;

import io.mattcarroll.hover.HoverMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDatabase database = AppDatabase.getInstance(app);
    /**
     * onCreate runs first, then startCommand with flags 0 and start id 1, as when Android starts
     * the service.
     */
    private final HelixDevHoverMenuService service =
            Robolectric.buildService(HelixDevHoverMenuService.class).create().startCommand(0, 1).get();

    @After
    public void reset() throws Exception {
        TestSupport.reset();
    }

    /**
     * Gives "index:name" for each of the five known names that has a section, so one assertion
     * checks both which tabs exist and their order; sections under any other name are never seen
     * here.
     */
    private List<String> tabs() {
        List<String> tabs = new ArrayList<>();
        for (String name : new String[]{"all_active_chats", "Ann", "Bob", "Cy", "Dan"}) {
            HoverMenu.Section section = menu(service).getSection(new HoverMenu.SectionId(name));
            if (section != null) tabs.add(menu(service).getSectionIndex(section) + ":" + name);
        }
        return tabs;
    }

    /**
     * One chat row plus one message whose uid is chatName+text, so storing the same pair twice
     * gives the same uid.
     */
    private void store(String chatName, String text) throws Exception {
        Chats chat = new Chats();
        chat.chatName = chatName;
        chat.lastMessage = text;
        Messages message = new Messages();
        message.uid = chatName + text;
        message.chatName = message.sender = chatName;
        message.message = text;
        message.type = "text";
        // Both inserts run on the single background thread, and the call waits for them to finish
        // before the test goes on.
        inBackground(() -> {
            database.chatsDao().insert(chat);
            database.messageDao().insertAll(message);
            return null;
        });
    }

    @Test
    public void newChatsGetTabsUpToTheCapAndOpenOnRequest() throws Exception {
        // A fresh service holds only the all-chats section, at index 0.
        assertEquals(List.of("0:all_active_chats"), tabs());
        broadcast(MainActivity.NOTIFY_SCREEN, "Ann");
        store("Ann", "Hello");
        // The chat is announced before its message is stored, and only the SET_ACTIVE_TAB
        // broadcast opens it.
        broadcast(MainActivity.SET_ACTIVE_TAB, "Ann");

        View ann = screen(service, "Ann");
        assertTrue(ann.isShown());
        // The list is laid out at 480x800 so that getChildAt returns a real row.
        RecyclerView messages = list(ann, R.id.reyclerview_message_list);
        assertEquals(1, messages.getAdapter().getItemCount());
        assertEquals("Hello", ((TextView) messages.getChildAt(0).findViewById(R.id.message_text)).getText().toString());

        // A second message of an open chat refreshes its list instead of adding a tab.
        store("Ann", "Again");
        broadcast(MainActivity.NOTIFY_SCREEN, "Ann");
        assertEquals(2, messages.getAdapter().getItemCount());
        // Ann still has one tab, at index 1, after the second message.
        assertEquals(List.of("0:all_active_chats", "1:Ann"), tabs());

        broadcast(MainActivity.NOTIFY_SCREEN, "Bob");
        broadcast(MainActivity.NOTIFY_SCREEN, "Cy");
        broadcast(MainActivity.NOTIFY_SCREEN, "Dan");
        // Four chats were announced but only three chat tabs remain: Ann, the first, was dropped
        // and the others moved up to indexes 1 to 3.
        assertEquals(List.of("0:all_active_chats", "1:Bob", "2:Cy", "3:Dan"), tabs());
        assertFalse(ann.isShown());

        broadcast(MainActivity.SET_ACTIVE_TAB, "Ann");
        // Opening a chat whose tab was dropped gives this toast rather than a new tab.
        assertEquals("Tab for this chat not found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsappTintsTheAllChatsTab() throws Exception {
        View allChatsTab = menu(service).getSection(0).getTabView();
        // The all-chats tab starts without a background.
        assertNull(allChatsTab.getBackground());

        broadcast(MainActivity.NOTIFY_SCREEN, "WhatsApp");

        assertNotNull(allChatsTab.getBackground());
        // The WhatsApp broadcast only tints that tab; no section named WhatsApp is added.
        assertEquals(List.of("0:all_active_chats"), tabs());
    }

    @Test
    public void allChatsScreenListsStoredChatsOpensThemAndRefreshes() throws Exception {
        store("Ann", "Hello");
        // This row is stored but the list below shows one chat, Ann, so the WhatsApp row is left
        // out of the all-chats list.
        store("WhatsApp", "Checking for new messages");
        broadcast(MainActivity.NOTIFY_SCREEN, "Ann");
        menu(service).getSection(0).getTabView().performClick();
        // The click's work is posted, so the looper and AsyncTasks are run before the screen is
        // read.
        settle();

        View allChats = screen(service, "all_active_chats");
        RecyclerView chats = list(allChats, R.id.reyclerview_chat_list);
        assertEquals(1, chats.getAdapter().getItemCount());
        assertEquals("Ann", ((TextView) chats.getChildAt(0).findViewById(R.id.chat_name)).getText().toString());
        // With at least one chat listed, the empty-state view is hidden.
        assertEquals(View.GONE, allChats.findViewById(R.id.no_chats_found).getVisibility());

        // Tapping a row opens that chat's tab.
        chats.getChildAt(0).performClick();
        settle();
        assertTrue(screen(service, "Ann").isShown());

        // Refresh asks the listener to read the active notifications again, once it is connected.
        HelixDevNotificationListener listener = Robolectric.setupService(HelixDevNotificationListener.class);
        shadowOf(listener).addActiveNotification(
                notification("com.whatsapp", "Bob", "Hi", System.currentTimeMillis(), null, null));
        allChats.findViewById(R.id.refresh_chats).performClick();
        settle();
        // Before onListenerConnected, refresh only shows this toast and stores nothing for Bob.
        assertEquals("Wait for the listener to be initialized", ShadowToast.getTextOfLatestToast());
        assertTrue(inBackground(() -> database.messageDao().getSpecificChat("Bob")).isEmpty());

        listener.onListenerConnected();
        allChats.findViewById(R.id.refresh_chats).performClick();
        settle();
        // After the connect, the same click reads Bob's active notification and stores one
        // message.
        assertEquals(1, inBackground(() -> database.messageDao().getSpecificChat("Bob")).size());
    }
}
