/*
 * Room queries on Chats: getAll returns the newest rows first by time, and insert overwrites any
 * row with the same chatName.
 */
package com.evbetia.chatheads.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ChatsDao {

    @Query("SELECT * FROM Chats ORDER BY time DESC")
    List<Chats> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Chats chat);
}
