/*
 * Declares the Room operations on the offline_web_service cache table, where rows are inserted,
 * changed or removed as whole entities and looked up by web_service_name.
 */
package com.teltario.newaa.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.teltario.newaa.database.entity.Offline;

/**
 * Offline cache
 * by web_service_name
 */
@Dao
public interface OfflineDao {
    /**
     * A row whose key already exists is replaced rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Offline... offlines);

    @Delete
    void delete(Offline... posts);

    @Update
    void update(Offline... posts);

    /**
     * The argument is compared with web_service_name, not with request_url.
     */
    @Query("SELECT * FROM offline_web_Service WHERE web_service_name = :requestUrl")
    Offline getOfflinieByRequestUrl(String requestUrl);

    @Query("SELECT id FROM offline_web_service WHERE web_service_name = :webServiceName")
    long getOfflineDataId(String webServiceName);

    @Query("SELECT result FROM offline_web_service WHERE web_service_name = :webServiceName ")
    String getOfflineData(String webServiceName);
}
