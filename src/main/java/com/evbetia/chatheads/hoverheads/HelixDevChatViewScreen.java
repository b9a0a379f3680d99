/*
 * Full-screen Hover content page that lists chats, each with its last message and an optional
 * image; entries named WhatsApp or WhatsApp Web are left out. Showing the page and tapping the
 * refresh button both reload through GetChatsAsyncTask. Its callback rebuilds chatList in place
 * and toggles the empty placeholder. The adapter reads the same list. Tapping a row broadcasts
 * MainActivity.SET_ACTIVE_TAB with that chat's name, and the refresh button also broadcasts
 * MainActivity.REFRESH_CHATS_FROM_NOTIFICATION.
 */
package com.evbetia.chatheads.hoverheads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evbetia.chatheads.R;
import com.evbetia.chatheads.activities.MainActivity;
import com.evbetia.chatheads.adapters.ChatListAdapter;
import com.evbetia.chatheads.db.AsyncResponseChats;
import com.evbetia.chatheads.db.Chats;
import com.evbetia.chatheads.db.GetChatsAsyncTask;
import com.evbetia.chatheads.models.ChatInstance;

import io.mattcarroll.hover.Content;

import java.util.ArrayList;
import java.util.List;

public class HelixDevChatViewScreen extends FrameLayout implements Content {

    /**
     * This list is the same instance that is handed to ChatListAdapter, so it must be changed in
     * place and never reassigned. Row clicks also index into it, so its order must match the
     * adapter's rows.
     */
    List<ChatInstance> chatList = new ArrayList<>();

    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;

    String TAG = "HDNL(Screen)";

    List<String> chats = new ArrayList<>();

    Context mContext;

    LinearLayout noChatsFound;

    public HelixDevChatViewScreen(Context context) {
        super(context);
        init();
        // mContext is assigned only after init() runs, which is why init uses getContext(). Both
        // refer to the context passed in.
        this.mContext = context;
        Log.d(TAG, "initialized");
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.window_all_chats, this, true);

        recyclerView = findViewById(R.id.reyclerview_chat_list);
        // The row click listener reads recyclerView and chatList only when a row is clicked, not
        // when the listener is created.
        adapter = new ChatListAdapter(getContext(), chatList,getOnClickListener() );
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        noChatsFound = findViewById(R.id.no_chats_found);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshChats();
                // The button does two things: it broadcasts the notification refresh and, right
                // away, starts a local reload of the list.
                refreshChats("refresh_chats");
            }
        };

        findViewById(R.id.refresh_chats).setOnClickListener(onClickListener);

    }

    /**
     * Shows a toast, then sends an intent with the chat name under the extra key "CHAT_NAME".
     * LocalBroadcastManager delivers it only to receivers in the same process that are registered
     * for this action.
     */
    void setActiveTab(String chatName){

        Toast.makeText(mContext, "set active tab = "+ chatName, Toast.LENGTH_LONG).show();

        Intent intent = new Intent();
        intent.setAction(MainActivity.SET_ACTIVE_TAB);
        intent.putExtra("CHAT_NAME", chatName);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    void refreshChats(){
        Log.d(TAG, "refresh chats from notifications");
        Intent intent = new Intent();
        intent.setAction(MainActivity.REFRESH_CHATS_FROM_NOTIFICATION);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public View.OnClickListener getOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row view is mapped to its adapter position, and that position is used
                // as the chatList index; for example, tapping the third row gives 2 and opens
                // chatList.get(2).
                int itemPosition = recyclerView.getChildLayoutPosition(v);
                ChatInstance chat = chatList.get(itemPosition);
                Log.d(TAG, "open chat = "+chat.chatname);
                setActiveTab(chat.chatname);
            }
        };
    }


    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "on attaching");
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "on de-attaching");
        super.onDetachedFromWindow();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public void onShown() {
        // The list is reloaded every time the page is shown.
        refreshChats("screen_open");
    }

    @Override
    public void onHidden() {
    }


    /**
     * event is used only in the log line. The list is filled when GetChatsAsyncTask calls
     * processFinish, not when this method returns.
     */
    public void refreshChats(String event){
        Log.d(TAG, "refresh chats, event = "+ event);

        new GetChatsAsyncTask(mContext, new AsyncResponseChats() {
            @Override
            public void processFinish(List<Chats> chatsList) {
                // The list is cleared first so that repeated refreshes do not stack duplicate
                // rows.
                chatList.clear();
                recyclerView.removeAllViews();

                // WhatsApp's own entries are marked as logs and left out of the list

                for (int i = 0; i < chatsList.size(); i++) {
                    String chatName = chatsList.get(i).chatName;
                    List<String> lastMessages = new ArrayList<>();
                    // Each chat carries exactly one last message.
                    lastMessages.add(chatsList.get(i).lastMessage);
                    Bitmap bitmap = null;
                    if (chatsList.get(i).image != null) {
                        byte[] outImage = chatsList.get(i).image;
                        // decodeByteArray returns null when the bytes cannot be decoded, which
                        // leaves the chat without a bitmap.
                        bitmap = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);
                    }

                    ChatInstance chat = new ChatInstance(chatName, lastMessages, bitmap);

                    // The name is lowercased before comparing, so "WhatsApp Web" becomes "whatsapp
                    // web" and matches. A chat marked "log" is not added to the list.
                    if (chatName.toLowerCase().equals("whatsapp") || chatName.toLowerCase().equals("whatsapp web")) {
                        chat.type = "log";
                    } else {
                        chat.type = "message";
                        chatList.add(chat);
                    }
                }

                // The empty placeholder shows whenever no chat is listed.
                noChatsFound.setVisibility(chatList.size() > 0 ? View.GONE : View.VISIBLE);

                // The whole list was rebuilt, so the adapter is told that all of its data changed.
                adapter.notifyDataSetChanged();

            }
        }).execute();
    }


}
