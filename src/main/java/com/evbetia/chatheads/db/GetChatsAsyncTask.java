package com.evbetia.chatheads.db;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Loads every stored chat in the background and hands the list to the delegate on the main thread.
 */
public class GetChatsAsyncTask extends AsyncTask<Void, Void, List<Chats>> {
    private final Context mContext;
    private final AsyncResponseChats mDelegate;

    public GetChatsAsyncTask(Context context, AsyncResponseChats delegate) {
        mContext = context;
        mDelegate = delegate;
    }

    @Override
    protected List<Chats> doInBackground(Void... voids) {
        // Room rejects queries on the main thread, hence the background work.
        return AppDatabase.getInstance(mContext).chatsDao().getAll();
    }

    @Override
    protected void onPostExecute(List<Chats> chats) {
        // Runs on the main thread, so the delegate may touch views.
        mDelegate.processFinish(chats);
    }
}
