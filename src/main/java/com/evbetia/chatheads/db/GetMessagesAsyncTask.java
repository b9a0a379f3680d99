package com.evbetia.chatheads.db;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Loads one chat's messages in the background and hands them to the delegate on the main thread.
 */
public class GetMessagesAsyncTask extends AsyncTask<Void, Void, List<Messages>> {
    private final String mChatName;
    private final Context mContext;
    private final AsyncResponseMessages mDelegate;

    public GetMessagesAsyncTask(String chatName, Context context, AsyncResponseMessages delegate) {
        mChatName = chatName;
        mContext = context;
        mDelegate = delegate;
    }

    @Override
    protected List<Messages> doInBackground(Void... voids) {
        // A null chat name would bind null into the query.
        return AppDatabase.getInstance(mContext).messageDao().getSpecificChat(mChatName);
    }

    @Override
    protected void onPostExecute(List<Messages> messages) {
        mDelegate.processFinish(messages);
    }
}
