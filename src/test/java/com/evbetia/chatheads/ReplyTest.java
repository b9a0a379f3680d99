/*
 * Checks that replies typed, sent as an invite, or spoken in a chat's hover screen reach the
 * posting app through the RemoteInput of its notification's reply action. Notifications go
 * straight to the listener's onNotificationPosted and the chat's tab is opened by broadcast.
 * Replies are read back from the broadcast intents Robolectric records for the reply
 * PendingIntent, filtered by the REPLY action. Speech is driven through ShadowSpeechRecognizer and
 * the VoiceRecordActivity that the record button starts. The main looper is advanced by hand past
 * the delay before a spoken reply is sent.
 */
package com.evbetia.chatheads;

import static com.evbetia.chatheads.TestSupport.broadcast;
import static com.evbetia.chatheads.TestSupport.inBackground;
import static com.evbetia.chatheads.TestSupport.list;
import static com.evbetia.chatheads.TestSupport.notification;
import static com.evbetia.chatheads.TestSupport.screen;
import static com.evbetia.chatheads.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.recyclerview.widget.RecyclerView;

import com.evbetia.chatheads.activities.MainActivity;
import com.evbetia.chatheads.activities.VoiceRecordActivity;
import com.evbetia.chatheads.db.Messages;
import com.evbetia.chatheads.hoverheads.HelixDevHoverMenuService;
import com.evbetia.chatheads.listeners.HelixDevNotificationListener;
import com.evbetia.chatheads.notificationresponse.HelixDevReplyUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReplyTest {
    /**
     * Action of every reply PendingIntent here; replies() keeps only broadcasts with this action,
     * so other broadcasts the app sends are ignored.
     */
    private static final String REPLY = "com.whatsapp.REPLY";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created through setupService so the listener is ready to take notifications from the first
     * step of each test.
     */
    private final HelixDevNotificationListener listener = Robolectric.setupService(HelixDevNotificationListener.class);
    private final HelixDevHoverMenuService service =
            Robolectric.buildService(HelixDevHoverMenuService.class).create().startCommand(0, 1).get();

    @After
    public void reset() throws Exception {
        TestSupport.reset();
    }

    /**
     * Reply action with one RemoteInput under the given result key; HelixDevReplyUtil picks an
     * action by that key, as replyActionLookupRules shows.
     */
    private NotificationCompat.Action action(String resultKey) {
        // FLAG_MUTABLE lets the sender add the typed text as fill-in extras; an immutable
        // PendingIntent would drop them.
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent(REPLY), PendingIntent.FLAG_MUTABLE);
        return new NotificationCompat.Action.Builder(0, "Reply", reply)
                .addRemoteInput(new RemoteInput.Builder(resultKey).build()).build();
    }

    /** What reached the reply PendingIntents, as "result key=text". */
    private List<String> replies() {
        List<String> replies = new ArrayList<>();
        // The recorded broadcasts keep their send order until cleared, so the index of a reply in
        // the result is its send order.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (REPLY.equals(intent.getAction())) {
                Bundle results = RemoteInput.getResultsFromIntent(intent);
                for (String key : results.keySet()) replies.add(key + "=" + results.getCharSequence(key));
            }
        }
        return replies;
    }

    /** Posts a chat's notification and opens the chat's tab, as a tap on its row does. */
    private View openChat(String title, String chatName, NotificationCompat.Action action) throws Exception {
        // Moves Robolectric's clock on a second, so each post comes after the previous step in
        // time.
        SystemClock.sleep(1000);
        // The text is always "Hello", so each opened chat starts with one stored message.
        listener.onNotificationPosted(notification("com.whatsapp", title, "Hello", System.currentTimeMillis(), null, action));
        settle();
        broadcast(MainActivity.SET_ACTIVE_TAB, chatName);
        return screen(service, chatName);
    }

    private void send(View chat, int button, String text) throws InterruptedException {
        SystemClock.sleep(1000);
        ((EditText) chat.findViewById(R.id.edittext_chatbox)).setText(text);
        chat.findViewById(button).performClick();
        settle();
    }

    @Test
    public void typedReplyAndInviteGoBackThroughTheNotification() throws Exception {
        // The second title carries a message count; the tab and stored rows are found under "Bob"
        // alone, so the chat is keyed by the name without that count.
        for (String title : new String[]{"Ann", "Bob (2 messages)"}) {
            String chatName = title.split(" ")[0];
            // Clears the first round's broadcasts so each round counts only its own replies.
            shadowOf(app).clearBroadcastIntents();
            View chat = openChat(title, chatName, action("reply"));
            send(chat, R.id.button_chatbox_send, "See you");
            send(chat, R.id.invite, "");

            // One reply for the typed text, then one for the invite.
            assertEquals(2, replies().size());
            assertEquals("reply=See you", replies().get(0));
            assertTrue(replies().get(1).startsWith("reply=Hi " + chatName + ", Do give this a try - "));
            List<Messages> stored = inBackground(() -> TestSupport.database().messageDao().getSpecificChat(chatName));
            // Three messages: "Hello" from openChat, "See you", and the invite text, which is last
            // and sent as "_self_".
            assertEquals(3, stored.size());
            assertEquals("_self_", stored.get(2).sender);
            RecyclerView messages = list(chat, R.id.reyclerview_message_list);
            assertEquals(3, messages.getAdapter().getItemCount());
            View lastRow = messages.getLayoutManager().findViewByPosition(2);
            assertEquals(stored.get(2).message, ((TextView) lastRow.findViewById(R.id.message_text)).getText().toString());
            // The app's own messages are shown without the message icon.
            assertEquals(View.GONE, lastRow.findViewById(R.id.message_icon).getVisibility());
        }
    }

    @Test
    public void replyToANotificationWithoutAReplyActionSendsNothing() throws Exception {
        // A null action gives a notification with no reply action at all.
        View bob = openChat("Bob", "Bob", null);
        send(bob, R.id.button_chatbox_send, "Hi");

        assertTrue(replies().isEmpty());
        // Nothing was broadcast, yet the typed "Hi" is still stored and listed next to "Hello",
        // giving 2 rows.
        assertEquals(2, list(bob, R.id.reyclerview_message_list).getAdapter().getItemCount());
        // The same send on a chat that has a reply action does go out, so the empty result above
        // comes from Bob's missing action.
        send(openChat("Ann", "Ann", action("reply")), R.id.button_chatbox_send, "Hi");
        assertEquals(List.of("reply=Hi"), replies());
    }

    @Test
    public void aListenerCreatedAgainRepliesOnce() throws Exception {
        View ann = openChat("Ann", "Ann", action("reply"));
        // The first listener is destroyed and a second one receives the same notification; a
        // single send must still give one reply, not two.
        listener.onDestroy();
        Robolectric.setupService(HelixDevNotificationListener.class).onNotificationPosted(
                notification("com.whatsapp", "Ann", "Hello", System.currentTimeMillis(), null, action("reply")));
        send(ann, R.id.button_chatbox_send, "Hi");
        assertEquals(List.of("reply=Hi"), replies());
    }

    @Test
    public void replyActionLookupRules() {
        HelixDevReplyUtil replyUtil = new HelixDevReplyUtil(app);
        // An action counts when a result key holds "reply" in any case; the wearable actions come
        // next, where a key holding "android.intent.extra.text" or "input" counts too.
        replyUtil.replyToWhatsappMessage(withActions(action("Quick_Reply_Text"), null), "a");
        replyUtil.replyToWhatsappMessage(withActions(action("other"), action("android.intent.extra.TEXT")), "b");
        // With no ordinary action, only the wearable one is there to be found.
        replyUtil.replyToWhatsappMessage(withActions(null, action("voice_input")), "c");
        // Both keys are "other", so "d" matches nothing and is missing from the list below.
        replyUtil.replyToWhatsappMessage(withActions(action("other"), action("other")), "d");
        // An action without remote inputs, such as mark as read, may come before the reply action.
        PendingIntent read = PendingIntent.getBroadcast(app, 1, new Intent("read"), PendingIntent.FLAG_IMMUTABLE);
        replyUtil.replyToWhatsappMessage(new NotificationCompat.Builder(app, "chats").addAction(0, "Mark as read", read)
                .addAction(action("reply")).build(), "e");

        assertEquals(List.of("Quick_Reply_Text=a", "android.intent.extra.TEXT=b", "voice_input=c", "reply=e"), replies());
    }

    /**
     * Adds the ordinary action through addAction and the wearable one through a WearableExtender;
     * either may be null, which leaves that list empty.
     */
    private Notification withActions(NotificationCompat.Action action, NotificationCompat.Action wearableAction) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "chats");
        if (action != null) builder.addAction(action);
        if (wearableAction != null) builder.extend(new NotificationCompat.WearableExtender().addAction(wearableAction));
        return builder.build();
    }

    /**
     * The activity from the latest startVoiceReply, kept so a test can check that it finishes.
     */
    private VoiceRecordActivity voiceRecording;

    /**
     * Grants RECORD_AUDIO first, so the activity goes straight to listening instead of asking; the
     * asking path is checked in the refusal test.
     */
    private ShadowSpeechRecognizer startVoiceReply(View chat) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.button_record_voice).performClick();
        Intent voice = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceRecordActivity.class.getName(), voice.getComponent().getClassName());
        // The helper only works on Ann's chat, as the chatName extra must be "Ann".
        assertEquals("Ann", voice.getStringExtra("chatName"));
        // setup runs create, start and resume, after which the latest SpeechRecognizer is the
        // activity's.
        voiceRecording = Robolectric.buildActivity(VoiceRecordActivity.class, voice).setup().get();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
                recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        return recognizer;
    }

    /**
     * Two candidates with the given words first; the box later shows only the first, so the top
     * candidate is the one used.
     */
    private static Bundle results(String words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(words, "other")));
        return results;
    }

    /**
     * Recording means the voice animation shows and the mic animation is gone.
     */
    private static boolean recording(View chat) {
        return chat.findViewById(R.id.animation_view_voice).getVisibility() == View.VISIBLE
                && chat.findViewById(R.id.animation_view_mic).getVisibility() == View.GONE;
    }

    @Test
    public void spokenReplyIsShownThenSentAfterTwoSeconds() throws Exception {
        View ann = openChat("Ann", "Ann", action("reply"));
        EditText box = ann.findViewById(R.id.edittext_chatbox);
        ShadowSpeechRecognizer recognizer = startVoiceReply(ann);

        recognizer.triggerOnReadyForSpeech(new Bundle());
        // Ready-for-speech is delivered through the main looper, so it is run before the views are
        // checked.
        settle();
        assertTrue(recording(ann));
        recognizer.triggerOnEndOfSpeech();
        recognizer.triggerOnResults(results("see you soon"));
        settle();
        assertEquals("see you soon", box.getText().toString());
        // The result fills the box and ends the activity, but nothing is sent yet.
        assertTrue(voiceRecording.isFinishing());
        assertTrue(replies().isEmpty());

        // Two seconds on, the delayed send runs: the reply goes out and the box is emptied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals(List.of("reply=see you soon"), replies());
        assertEquals("", box.getText().toString());
    }

    @Test
    public void refusalOrErrorEndsRecordingAndTouchingTheBoxCancelsASpokenReply() throws Exception {
        View ann = openChat("Ann", "Ann", action("reply"));
        EditText box = ann.findViewById(R.id.edittext_chatbox);

        // Without leave to record, the activity asks for it, and a refusal ends it.
        ann.findViewById(R.id.button_record_voice).performClick();
        VoiceRecordActivity asking = Robolectric.buildActivity(VoiceRecordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        asking.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal ends the activity.
        assertTrue(asking.isFinishing());

        ShadowSpeechRecognizer recognizer = startVoiceReply(ann);
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // An error turns the recording views back off and ends the activity.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        settle();
        assertFalse(recording(ann));
        assertTrue(voiceRecording.isFinishing());

        recognizer = startVoiceReply(ann);
        recognizer.triggerOnResults(results("not this"));
        settle();
        // A touch on the box, with down and event times of 0, while the spoken "not this" waits to
        // be sent.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second later "not this" is still in the box: it was neither sent nor cleared.
        assertEquals("not this", box.getText().toString());
        send(ann, R.id.button_chatbox_send, "this");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        // Two more seconds pass, and only the typed "this" was sent; the cancelled spoken result
        // never fires.
        assertEquals(List.of("reply=this"), replies());

        // The touch cancels only that result: the next spoken reply is sent.
        startVoiceReply(ann).triggerOnResults(results("and this"));
        // Two seconds let this spoken reply go out on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals(List.of("reply=this", "reply=and this"), replies());
    }
}
