package com.teltario.newaa.greendao.gen.entity;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.Date;

/**
 * The user's photo (a content URI) waiting to be uploaded, its sending state and the time of the
 * last successful upload. The state is stored as the enum name, so a query value of the enum
 * itself (bound through toString) matches it.
 */
@Entity
public class PersonalPhoto {
    @Id(autoincrement = true)
    private Long id;
    private String Photo;
    @Convert(converter = SendingStatusConverter.class, columnType = String.class)
    private SendingStatus SendingState;
    private Date SyncDate;

    public enum SendingStatus {
        FAIL, SUCCESS
    }

    public PersonalPhoto(Long id, String Photo, SendingStatus SendingState, Date SyncDate) {
        this.id = id;
        this.Photo = Photo;
        this.SendingState = SendingState;
        this.SyncDate = SyncDate;
    }

    public PersonalPhoto() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhoto() {
        return this.Photo;
    }

    public void setPhoto(String Photo) {
        this.Photo = Photo;
    }

    public SendingStatus getSendingState() {
        return this.SendingState;
    }

    public void setSendingState(SendingStatus SendingState) {
        this.SendingState = SendingState;
    }

    public Date getSyncDate() {
        return this.SyncDate;
    }

    public void setSyncDate(Date SyncDate) {
        this.SyncDate = SyncDate;
    }

    /**
     * Stores a SendingStatus as its name; an unknown or null name reads back as null.
     */
    public static class SendingStatusConverter implements PropertyConverter<SendingStatus, String> {
        @Override
        public SendingStatus convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            for (SendingStatus status : SendingStatus.values()) {
                if (status.name().equals(databaseValue)) {
                    return status;
                }
            }
            return null;
        }

        @Override
        public String convertToDatabaseValue(SendingStatus entityProperty) {
            return entityProperty == null ? null : entityProperty.name();
        }
    }
}
