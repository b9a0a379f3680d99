/*
 * Writes one Chats row off the main thread. The DAO replaces on conflict, so a row whose chatName
 * already exists overwrites the old one.
 */
package com.evbetia.chatheads.db;

import android.content.Context;
import android.os.AsyncTask;

public class InsertChatsAsyncTask extends AsyncTask<Void, Void, Void> {
    private final Context mContext;
    private final Chats mChat;

    public InsertChatsAsyncTask(Context context, Chats chat) {
        mContext = context;
        mChat = chat;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        AppDatabase.getInstance(mContext).chatsDao().insert(mChat);
        return null;
    }
}
