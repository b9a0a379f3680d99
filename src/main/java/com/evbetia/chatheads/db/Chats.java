package com.evbetia.chatheads.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The latest message of each chat; a newer message of a chat replaces its row.
 */
@Entity
public class Chats {
    /**
     * The chat name is the key. Two chats with the same name share one row.
     */
    @PrimaryKey
    @NonNull
    public String chatName;

    @ColumnInfo(name = "lastMessage")
    public String lastMessage;

    @ColumnInfo(name = "time")
    public long time;

    /**
     * Encoded picture bytes, readable with BitmapFactory.decodeByteArray.
     */
    @ColumnInfo(name = "image")
    public byte[] image;

}
