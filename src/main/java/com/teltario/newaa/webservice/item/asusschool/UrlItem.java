package com.teltario.newaa.webservice.item.asusschool;

/** A course material or preview: urlType is "PDF" (an image page), "FILE_PDF" or "VIDEO". */
public class UrlItem {
    private String url;
    private String urlType;
    private String title;

    public String getUrl() {
        return url;
    }

    public String getUrlType() {
        return urlType;
    }

    public String getTitle() {
        return title;
    }
}
