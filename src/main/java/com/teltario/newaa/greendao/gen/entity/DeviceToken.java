/*
 * Holds one push-token row for greenDAO: a boxed id plus the token, device type, creation time and
 * status code, all as text. DeviceTokenDao maps these fields to statement slots 1 to 5 in this
 * order, through the getters and setters.
 */
package com.teltario.newaa.greendao.gen.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A push token and whether the server accepted it (StatusCode "S"). CreateTime is
 * "yyyy/MM/dd HH:mm:ss", so it sorts in time order as text.
 */
@Entity
public class DeviceToken {
    /**
     * Stays null until the row is inserted; DeviceTokenDao.updateKeyAfterInsert then stores the
     * new row id here.
     */
    @Id(autoincrement = true)
    private Long id;
    private String DeviceToken;
    private String DeviceType;
    private String CreateTime;
    private String StatusCode;

    /**
     * The argument order matches DeviceTokenDao.readEntity, which passes cursor columns 0 to 4 by
     * position.
     */
    public DeviceToken(Long id, String DeviceToken, String DeviceType, String CreateTime,
            String StatusCode) {
        this.id = id;
        this.DeviceToken = DeviceToken;
        this.DeviceType = DeviceType;
        this.CreateTime = CreateTime;
        this.StatusCode = StatusCode;
    }

    public DeviceToken() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceToken() {
        return this.DeviceToken;
    }

    public void setDeviceToken(String DeviceToken) {
        this.DeviceToken = DeviceToken;
    }

    public String getDeviceType() {
        return this.DeviceType;
    }

    public void setDeviceType(String DeviceType) {
        this.DeviceType = DeviceType;
    }

    public String getCreateTime() {
        return this.CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getStatusCode() {
        return this.StatusCode;
    }

    public void setStatusCode(String StatusCode) {
        this.StatusCode = StatusCode;
    }
}
