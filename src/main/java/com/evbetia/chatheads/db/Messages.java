/*
 * Room entity for one row of the Messages table: a message keyed by a non-null uid string, holding
 * chat name, text, a long time, sender, type and optional image bytes.
 */
package com.evbetia.chatheads.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Messages {
    @PrimaryKey
    @NonNull
    public String uid;

    @ColumnInfo(name ="chatName")
    public String chatName;

    @ColumnInfo(name = "message")
    public String message;

    @ColumnInfo(name = "time")
    public long time;

    @ColumnInfo(name = "sender")
    public String sender;

    @ColumnInfo(name = "type")
    public String type;

    @ColumnInfo(name = "image")
    public byte[] image;

}
