/*
 * Builds the database lazily on the first getInstance call and returns that same object
 * afterwards; getOfflineDao gives access to the Offline entity's table.
 */
package com.teltario.newaa.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.teltario.newaa.database.dao.OfflineDao;
import com.teltario.newaa.database.entity.Offline;

/**
 * Room database of the app, shared by the whole process. Room loads the implementation
 * NewAADatabase_Impl by name.
 */
@Database(entities = {Offline.class}, version = 1, exportSchema = false)
public abstract class NewAADatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "newaa_room.db";

    private static volatile NewAADatabase sInstance;

    // Double-checked locking on the class, with a volatile field; using the application context
    // keeps the database from holding on to an activity.
    public static NewAADatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NewAADatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                            NewAADatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return sInstance;
    }

    public abstract OfflineDao getOfflineDao();
}
