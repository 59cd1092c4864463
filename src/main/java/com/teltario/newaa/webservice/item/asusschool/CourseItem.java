/*
 * Read-only course record: every field except status has only a getter, so status is the one value
 * that can change after parsing. No key annotations are given, so the reply's keys must match
 * these field names exactly, and a renamed field stops being filled.
 */
package com.teltario.newaa.webservice.item.asusschool;

import java.util.List;

/**
 * One course of the "list" reply of asusschool/mktcourse. Status is one of "not-started",
 * "review", "passed" and "failed".
 */
public class CourseItem {
    private String id;
    private String title;
    private String description;
    private String status;
    private String imageUrl;
    private String cdt;
    private String uploadedDate;
    /**
     * level, point and credits are primitives, so a missing key reads as 0 rather than as absent.
     */
    private int level;
    private int point;
    private int credits;
    /**
     * testExist is false when its key is missing; testUrl is a separate field and can still be
     * null.
     */
    private boolean testExist;
    private String testUrl;
    private List<UrlItem> videoUrls;
    private List<UrlItem> fileUrls;
    private List<ProductItem> productList;
    /**
     * productNo is boxed, so it stays null when the key is missing, and unboxing it to int would
     * then throw NullPointerException.
     */
    private Integer productNo;
    private String productName;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCdt() {
        return cdt;
    }

    public String getUploadedDate() {
        return uploadedDate;
    }

    public int getLevel() {
        return level;
    }

    public int getPoint() {
        return point;
    }

    public int getCredits() {
        return credits;
    }

    public boolean isTestExist() {
        return testExist;
    }

    public String getTestUrl() {
        return testUrl;
    }

    public List<UrlItem> getVideoUrls() {
        return videoUrls;
    }

    public List<UrlItem> getFileUrls() {
        return fileUrls;
    }

    public List<ProductItem> getProductList() {
        return productList;
    }

    public Integer getProductNo() {
        return productNo;
    }

    public String getProductName() {
        return productName;
    }
}
