/*
 * Writes one Messages row through MessageDao.insertAll off the main thread, where Room requires
 * queries to run. It returns no result and offers no callback.
 */
package com.evbetia.chatheads.db;

import android.content.Context;
import android.os.AsyncTask;

public class InsertMessagesAsyncTask extends AsyncTask<Void, Void, Void> {
    private final Context mContext;
    private final Messages mMessage;

    public InsertMessagesAsyncTask(Context context, Messages message) {
        mContext = context;
        mMessage = message;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        AppDatabase.getInstance(mContext).messageDao().insertAll(mMessage);
        return null;
    }
}
