package com.teltario.newaa.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One cached web-service reply, keyed by web_service_name. The fields are public because the
 * generated OfflineDao_Impl reads and writes them directly.
 */
@Entity(tableName = "offline_web_service")
public class Offline {
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "web_service_name")
    public String webServiceName;

    @ColumnInfo(name = "request_url")
    public String requestUrl;

    public String result;

    public void setId(long id) {
        this.id = id;
    }

    public void setWebServiceName(String webServiceName) {
        this.webServiceName = webServiceName;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
