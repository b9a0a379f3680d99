/*
 * Full-screen chat content for one chat name: it shows that chat's stored messages and sends
 * replies that are typed, voice-transcribed or the invite text. Each send broadcasts
 * NOTIFY_REPLY_PRESSED locally with the chat name and text, inserts the reply as a _self_ message
 * through an async task, then reloads the list with a separate async fetch. The hover menu service
 * drives it from its receiver through updateMessageList, showRecording, stopRecording and
 * sendResponseWithDelay, and the hover library calls onShown each time the screen appears. The
 * manualInterference flag is shared by the text-box touch listener, the send button and the
 * delayed voice send.
 */
package com.evbetia.chatheads.hoverheads;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.evbetia.chatheads.R;
import com.evbetia.chatheads.activities.MainActivity;
import com.evbetia.chatheads.activities.VoiceRecordActivity;
import com.evbetia.chatheads.adapters.MessageListAdapter;
import com.evbetia.chatheads.db.AsyncResponseMessages;
import com.evbetia.chatheads.db.GetMessagesAsyncTask;
import com.evbetia.chatheads.db.InsertMessagesAsyncTask;
import com.evbetia.chatheads.db.Messages;
import com.evbetia.chatheads.models.UserMessage;

import io.mattcarroll.hover.Content;

import java.util.ArrayList;
import java.util.List;

public class HelixDevMessageListScreen extends FrameLayout implements Content {
    String TAG = "HDNL(Screen_2)";
    TextView senderName;
    RecyclerView recyclerView;
    LinearLayout sendChatButton;
    LinearLayout invite;
    RecyclerView.Adapter adapter;
    /**
     * Owned by this screen and handed to the adapter. updateMessageList clears and refills it in
     * place, so the adapter keeps its reference.
     */
    List<UserMessage> messageList = new ArrayList<>();
    EditText editText;
    String sender;
    Context mContext;
    Drawable icon;
    LinearLayout respondWithVoice;
    LottieAnimationView lottieAnimationViewMic;
    LottieAnimationView lottieAnimationViewVoice;
    /**
     * Set when the user touches the text box or sends by hand, so a pending delayed voice send is
     * skipped. It is cleared when a new voice result is shown.
     */
    boolean manualInterference;
    LinearLayout delayedView;

    /**
     * sender is the chat name. It is used as the header text, as the broadcast and voice-intent
     * extra, and as the chatName for stored and fetched messages.
     */
    public HelixDevMessageListScreen(@NonNull Context context, String sender, Drawable icon) {
        super(context);
        this.sender = sender;
        this.mContext = context;
        this.icon = icon;
        init();

    }

    private void init() {
        inflate(getContext(), R.layout.window_user_messages, this);
        recyclerView = findViewById(R.id.reyclerview_message_list);
        recyclerView.setHasFixedSize(true);
        adapter = new MessageListAdapter(getContext(), messageList, icon);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        senderName = findViewById(R.id.sender);
        senderName.setText(sender);

        sendChatButton = findViewById(R.id.button_chatbox_send);
        invite = findViewById(R.id.invite);
        respondWithVoice = findViewById(R.id.button_record_voice);
        lottieAnimationViewMic = findViewById(R.id.animation_view_mic);
        lottieAnimationViewVoice = findViewById(R.id.animation_view_voice);

        editText = findViewById(R.id.edittext_chatbox);
        // Returning false lets the EditText still handle the touch for focus and typing. The
        // listener only records that the user intervened.
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //User is manually interferring. stop speech to text.
                manualInterference = true;
                return false;
            }
        });


        sendChatButton.setOnClickListener(sendChatButtonOnClickListener());
        respondWithVoice.setOnClickListener(sendChatUsingVoiceOnClickListener());
        // The touch listener only tints the button and returns false, so the click listener still
        // starts voice recording.
        respondWithVoice.setOnTouchListener(sendChatUsingVoiceOnTouchListener());
        invite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String link="https://play.google.com/store/apps/details?id=com.example.chatapp";
                // Invite sends a fixed message through the normal reply path, so it is broadcast,
                // stored and listed like a typed reply.
                sendResponse("Hi "+sender+", Do give this a try - "+link);
            }
        });

    }

    public OnTouchListener sendChatUsingVoiceOnTouchListener() {
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Greys the button while pressed and clears the filter on release.
                        v.getBackground().setColorFilter(getResources().getColor(R.color.lightgrey), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;

                }
                return false;
            }
        };
    }

    public OnClickListener sendChatButtonOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                String typedMessage = editText.getText().toString();
                // Setting the flag cancels any voice result still waiting in
                // sendResponseWithDelay.
                manualInterference = true;
                editText.setText("");
                sendResponse(typedMessage);
            }
        };
    }

    public OnClickListener sendChatUsingVoiceOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "send chat using voice");
                Intent voiceRecorderIntent = new Intent(mContext, VoiceRecordActivity.class);
                voiceRecorderIntent.putExtra("chatName", sender);
                // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity. The
                // chatName extra is what the service's speech branch reads to route results back
                // to this tab.
                voiceRecorderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(voiceRecorderIntent);
            }
        };
    }

    /**
     * Returns the first notification action with a remote input whose result key contains "reply",
     * ignoring case, or null if there is none.
     */
    private static NotificationCompat.Action getQuickReplyAction(Notification n) {
        NotificationCompat.Action action = null;
        for (int i = 0; i < NotificationCompat.getActionCount(n); i++) {
            action = NotificationCompat.getAction(n, i);
            for (int j = 0; j < action.getRemoteInputs().length; j++) {
                if (action.getRemoteInputs()[j].getResultKey().toLowerCase().contains("reply")) {
                    return action;
                }
            }
        }
        return null;
    }

    public void notifyReplySent(String msg) {
        Log.d(TAG, "notifying listener");
        Intent intent = new Intent();
        intent.setAction(MainActivity.NOTIFY_REPLY_PRESSED);
        intent.putExtra("CHAT_NAME", sender);
        intent.putExtra("REPLY_MSG", msg);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        Messages messages = new Messages();
        messages.chatName = sender;
        messages.message = msg;
        // The _self_ sender marks the user's own replies. The uid is "self-" plus the same
        // millisecond timestamp stored in time.
        messages.sender = "_self_";
        messages.time = System.currentTimeMillis();
        messages.uid = "self-" + messages.time;

        new InsertMessagesAsyncTask(mContext, messages).execute();
        // The reload is a separate async fetch, started right after the insert task.
        updateMessageList("new_message");
    }

    public void sendResponse(String response) {
        Log.d(TAG, "send response " + response);
        notifyReplySent(response);
    }

    /**
     * Idle state: the mic animation is shown and playing, and the voice animation is hidden and
     * paused.
     */
    void stopRecording(){
        lottieAnimationViewMic.setVisibility(VISIBLE);
        lottieAnimationViewMic.playAnimation();
        lottieAnimationViewVoice.setVisibility(GONE);
        lottieAnimationViewVoice.pauseAnimation();
    }

    /**
     * Recording state: the reverse of stopRecording.
     */
    void showRecording(){
        lottieAnimationViewMic.setVisibility(GONE);
        lottieAnimationViewMic.pauseAnimation();
        lottieAnimationViewVoice.setVisibility(VISIBLE);
        lottieAnimationViewVoice.playAnimation();
    }
    /**
     * Puts the recognised text in the box and, 2000 ms later, sends it unless the box was touched
     * or the send button was pressed in the meantime. A null response only resets the animations.
     */
    public void sendResponseWithDelay(String response){
        Log.d(TAG, "send response with delay " + response);
        stopRecording();
        if (response != null) {
            editText.setText(response);
            // Clears the flag so touches made before this result do not cancel its send.
            manualInterference = false;

            // Handler() binds to the calling thread's looper, here the thread that delivered the
            // broadcast.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!manualInterference) {
                        editText.setText("");
                        // Sends the captured response, not whatever text is in the box at that
                        // moment.
                        sendResponse(response);
                    }
                }
            }, 2000); // Delay in milliseconds

        }
    }

    public void updateMessageList(String event) {
        Log.d(TAG, "refresh messages, event = "+event+" and chat name = " + sender);
        // Fetches this chat's messages asynchronously. processFinish replaces the whole list
        // instead of appending to it.
        new GetMessagesAsyncTask(sender, mContext, new AsyncResponseMessages() {
            @Override
            public void processFinish(List<Messages> output) {

                Log.d(TAG, "message fetching process finished and number of messages = " + output.size());

                messageList.clear();
                recyclerView.removeAllViews();

                for (int i = 0; i < output.size(); i++) {
                    Messages messages = output.get(i);

                    byte[] b = messages.image;
                    Bitmap bitmap = null;
                    if (b != null) {
                        // Stored image bytes are decoded when present. Otherwise the message
                        // carries a null bitmap.
                        bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    }

                    UserMessage userMessage = new UserMessage(messages.message, messages.time, messages.sender, bitmap, messages.type);
                    messageList.add(userMessage);
                }

                adapter.notifyDataSetChanged();
                // Scrolls to the last entry so the newest message is visible.
                recyclerView.scrollToPosition(messageList.size() - 1);

            }
        }).execute();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onShown() {
        // Reloads from storage each time the screen is shown, so messages stored while it was
        // hidden appear.
        updateMessageList("screen_open");
    }

    @Override
    public void onHidden() {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isFullscreen() {
        // Reports the content as fullscreen to the hover library.
        return true;
    }
}
