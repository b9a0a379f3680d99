/*
 * Declares the Room queries for the Messages table: reading every row or rows whose chatName
 * matches a LIKE pattern, inserting with replace on conflict, deleting one row, and counting rows.
 */
package com.evbetia.chatheads.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MessageDao {

    @Query("SELECT * FROM Messages")
    List<Messages> getAll();

    @Query("SELECT * FROM Messages where chatName LIKE  :name")
    List<Messages> getSpecificChat(String name);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(Messages... messages);

    @Delete
    void delete(Messages messages);

    @Query("SELECT COUNT(*) from Messages")
    int countUsers();
}
