/*
 * Reads WhatsApp notifications and stores each recent one as a latest-chat row and a message row,
 * then tells the chat screen and shows the chat head. New notifications arrive through
 * onNotificationPosted, and a refresh request replays the active ones, with both going through
 * handleSBN. The latest notification of each chat is kept so a reply request can be answered
 * through it. The local receiver registered in onCreate handles reply and refresh requests. The
 * connected flag is set when the listener connects and cleared on unbind, and it gates the
 * refresh.
 */
package com.evbetia.chatheads.listeners;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evbetia.chatheads.activities.MainActivity;
import com.evbetia.chatheads.db.Chats;
import com.evbetia.chatheads.db.InsertChatsAsyncTask;
import com.evbetia.chatheads.db.InsertMessagesAsyncTask;
import com.evbetia.chatheads.db.Messages;
import com.evbetia.chatheads.models.UserMessage;
import com.evbetia.chatheads.notificationresponse.HelixDevReplyUtil;
import com.evbetia.chatheads.utils.HelixDevServiceUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class HelixDevNotificationListener extends NotificationListenerService {

    /**
     * True from onListenerConnected until onUnbind; getActiveNotifications is only called while it
     * is set.
     */
    boolean connected = false;
    String TAG = "HDNL(Listener)";
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver mReceiver;

    Context context;

    /**
     * Latest notification per chat name, kept so a reply can be sent through that notification's
     * actions; a later notification of the same chat replaces the earlier one.
     */
    final HashMap<String, Notification> notificationsByChat = new HashMap<>(0);

    HelixDevReplyUtil helixDevReplyUtil;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "on start command");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "created");
        super.onCreate();

        // On Android 8 and later, the channel is created before the notification that uses it, and
        // the service is then moved to the foreground.
        createNotification();
        // The context must be set before the receiver is registered and before the reply helper is
        // built, since both use it.
        context = getApplicationContext();
        createAndRegisterBroadcastReceiver();
        helixDevReplyUtil = new HelixDevReplyUtil(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

    }

    void createNotification(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelId = "HELIX_DEFAULT_LISTENER_CHANNEL";
            // The user-visible name of the channel.
            CharSequence name = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);


            // Register the channel with the system
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);

            NotificationCompat.Builder notification =
                    new NotificationCompat.Builder(this, channelId)
                            .setContentTitle("")
                            .setContentText("");

            // The notification id passed to startForeground must not be 0.
            startForeground(1, notification.build());

        }
    }

    void fetchExistingNotifications(){

        Log.d(TAG, "fetch existing notifications");

        if(connected){
            // Each active notification goes through the same path as a newly posted one, so chats
            // shown in the tray are stored again.
            StatusBarNotification[] sbns = getActiveNotifications();

            for (StatusBarNotification sbn:sbns) {
                handleSBN(sbn);
            }
        } else{
            // Nothing is fetched when the listener is not connected; the user only sees this
            // toast.
            Toast.makeText(context, "Wait for the listener to be initialized", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {


        handleSBN(sbn);

    }

    void handleSBN(StatusBarNotification sbn){

        String packageName = sbn.getPackageName();

        // Only WhatsApp notifications are handled; all other packages fall through the switch.
        switch (packageName){
            case "com.whatsapp": {

                boolean isCurrent = false;

                Notification notification = sbn.getNotification();

                Bundle extras = notification.extras; // the notification information contained in bundled form

                String title = extras.getString(Notification.EXTRA_TITLE);
                // EXTRA_TEXT is a CharSequence, so it is read as one and turned into a String; a
                // notification without text, such as a group summary, is not stored.
                CharSequence textExtra = extras.getCharSequence(Notification.EXTRA_TEXT);
                String text = textExtra == null ? null : textExtra.toString();

                extras.getInt(Notification.EXTRA_SMALL_ICON);
                // The largeIcon field stays empty for apps that target Android 6 or later.
                Icon icon = sbn.getNotification().getLargeIcon();
                // The large icon is turned into a bitmap so that it can later be compressed to PNG
                // bytes.
                Bitmap largeIcon = icon == null ? null : ((BitmapDrawable) icon.loadDrawable(context)).getBitmap(); // the image

                Long time = sbn.getPostTime();
                Bitmap image = null;
                if(extras.containsKey(Notification.EXTRA_PICTURE)){
                    Log.d(TAG, "picture is present in this message");
                    // A picture extra makes insertIntoMsgDB store the message as an image message.
                    image = (Bitmap)extras.get(Notification.EXTRA_PICTURE);
                }


                // A notification counts as current only when its time is set and at most 24 hours
                // old; one posted 25 hours ago is not stored.
                if (sbn.getNotification().when > 0 && ((System.currentTimeMillis() - sbn.getNotification().when) <= TimeUnit.HOURS.toMillis(24))) {
                    isCurrent = true;
                }

                // Extracts the chat name, e.g. "Family (3 messages): Anna" splits before "(3" to
                // give "Family ", then before ":", and trims to "Family"; "Bob: hi" gives "Bob".
                String chatName = title.split("\\(\\d+")[0].split(":")[0].trim().replaceAll("\n", " ");

                // This is recorded before the age check, so even an old notification can still
                // carry a reply.
                notificationsByChat.put(chatName, sbn.getNotification());

                Log.i(TAG, "some notification from " + packageName + ", isCurrent = " + isCurrent);


                if (isCurrent) {

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    String lc = chatName.toLowerCase();

                    byte[] byteImage = null;

                    //This check might work only for English language, needs to be changed for other languages
                    if (!lc.equalsIgnoreCase("finished backup") && !lc.equalsIgnoreCase("backup in progress")
                            && !lc.contains("whatsapp web") && text != null && !text.contains(" new messages")) {
                        // The icon bytes are built once and shared by both inserts; with no large
                        // icon they stay null.
                        if (largeIcon != null) {
                            largeIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byteImage = stream.toByteArray();
                        }
                        insertIntoLatestChats(chatName, text, byteImage, time);
                        insertIntoMsgDB(chatName, text, image, byteImage, time);
                    }

                }

                break;
            }

        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i(TAG, "Notification Removed");
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();

        Log.d(TAG, "listener connected");

        connected = true;

        updateConnectivityStatus("CONNECTED");


    }

    void updateConnectivityStatus(String status){
        Intent intent = new Intent();
        intent.setAction(MainActivity.SERVICE_STATUS_UPDATE);
        intent.putExtra("status", status);
        // A global broadcast, unlike notifyScreen, which uses the local broadcast manager.
        sendBroadcast(intent);
    }

    public void insertIntoLatestChats(String chatName, String latestMsg, byte[] icon, Long time) {

        Chats chat = new Chats();
        chat.chatName = chatName;
        chat.lastMessage = latestMsg;
        chat.time = time;
        chat.image = icon;

        InsertChatsAsyncTask asyncTask = new InsertChatsAsyncTask(context, chat);
        asyncTask.execute();
    }

    public void insertIntoMsgDB(String chatName, String message, Bitmap msgImage,
                                byte[] icon, Long time) {
        Messages msg = new Messages();
        msg.chatName = chatName;
        msg.message = message;
        msg.sender = chatName;
        msg.time = time;

        // A message without a picture is stored as text; otherwise the picture is stored as PNG
        // bytes.
        if(msgImage == null) {
            msg.type = UserMessage.TYPE_TEXT;
        } else{
            msg.type = UserMessage.TYPE_IMAGE;

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            msgImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
            msg.image = stream.toByteArray();
        }

        // The id joins sender and post time, e.g. "Bob-1234"; two messages from the same chat in
        // the same millisecond get the same id.
        msg.uid = msg.sender + "-" + msg.time;


        InsertMessagesAsyncTask asyncTask = new InsertMessagesAsyncTask(context, msg);
        asyncTask.execute();

        Log.d(TAG, "Sending event in bus for " + chatName);

        // The insert runs on a background thread, so the screen can be notified before the row is
        // written.
        notifyScreen(chatName, icon);

        HelixDevServiceUtils.showChatHead(context);
    }

    public void notifyScreen(String chatName, byte[] icon){
        Log.d(TAG, "notifying chat screen");
        Intent intent = new Intent();
        intent.setAction(MainActivity.NOTIFY_SCREEN);
        intent.putExtra("CHAT_NAME", chatName);
        intent.putExtra("ICON", icon);

        // A local broadcast only reaches receivers registered in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }



    public void createAndRegisterBroadcastReceiver(){
        Log.d(TAG, "registering broadcast receiver");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {


                Log.d(TAG, "on receive"+intent.getAction());



                if(intent.getAction().equals(MainActivity.NOTIFY_REPLY_PRESSED)) {

                    Log.d(TAG, "send response");
                    String chatName = intent.getExtras().getString("CHAT_NAME");
                    String reply = intent.getExtras().getString("REPLY_MSG");

                    // Returns null when no notification has been recorded under this chat name.
                    Notification notification = notificationsByChat.get(chatName);



                    // The reply is sent through the stored notification by the reply helper.
                    helixDevReplyUtil.replyToWhatsappMessage(notification, reply);
                }

                if(intent.getAction().equalsIgnoreCase(MainActivity.REFRESH_CHATS_FROM_NOTIFICATION)){

                    // A refresh request replays all active notifications through handleSBN.
                    fetchExistingNotifications();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainActivity.NOTIFY_REPLY_PRESSED);
        intentFilter.addAction(MainActivity.REFRESH_CHATS_FROM_NOTIFICATION);

        // Registered with the local broadcast manager, so only intents sent through it in this app
        // arrive here.
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, intentFilter);
    }
    @Override
    public void onDestroy() {

        Log.d(TAG, "onDestroy");
        // The manager kept in onCreate is the same instance the receiver was registered with, so
        // the unregister matches the registration.
        localBroadcastManager.unregisterReceiver(mReceiver);

        super.onDestroy();

    }

    @Override
    public boolean onUnbind(Intent intent) {

        Log.d(TAG, "onUnBind");
        // The UI is told DISCONNECTED and the flag is cleared, so later refresh requests only show
        // the toast.
        updateConnectivityStatus("DISCONNECTED");
        connected = false;
        return super.onUnbind(intent);
    }

}
