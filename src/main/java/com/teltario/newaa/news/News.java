package com.teltario.newaa.news;

import com.google.gson.annotations.SerializedName;

/**
 * One news item of the news service, with its type and whether the signed-in account has seen it.
 * Gson reads it from the service and also carries lists of it between the news screens.
 */
public class News {
    @SerializedName("Guid")
    private String mGuid;

    @SerializedName("Title")
    private String mTitle;

    /**
     * HTML body; empty in the items of the type list.
     */
    @SerializedName("Content")
    private String mContent;

    @SerializedName("Cdt")
    private String mCdt;

    @SerializedName("TypeGuid")
    private String mTypeGuid;

    @SerializedName("TypeName")
    private String mTypeName;

    /**
     * "true" once the account has opened the item.
     */
    @SerializedName("NewsSeen")
    private String mNewsSeen;

    /**
     * "Y" for an item pinned to the top.
     */
    @SerializedName("Sticky")
    private String mSticky;

    public String getGuid() {
        return mGuid;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getCdt() {
        return mCdt;
    }

    public String getTypeGuid() {
        return mTypeGuid;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public String getNewsSeen() {
        return mNewsSeen;
    }

    public String getSticky() {
        return mSticky;
    }
}
