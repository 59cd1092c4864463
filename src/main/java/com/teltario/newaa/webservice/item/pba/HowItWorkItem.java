package com.teltario.newaa.webservice.item.pba;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of program/howitwork: the program's introduction as HTML.
 */
public class HowItWorkItem {
    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
