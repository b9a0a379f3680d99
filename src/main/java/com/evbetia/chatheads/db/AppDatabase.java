/*
 * Declares the app's single Room database, "chatheads", with the Messages and Chats tables.
 * getInstance is synchronized so that concurrent first calls build only one instance. It builds
 * from the application context, so no Activity is kept alive.
 */
package com.evbetia.chatheads.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {Messages.class, Chats.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract MessageDao messageDao();

    public abstract ChatsDao chatsDao();

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "chatheads")
                    .build();
        }
        return instance;
    }
}
