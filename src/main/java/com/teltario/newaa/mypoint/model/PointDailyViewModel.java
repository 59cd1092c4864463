/*
 * Holds one entry of a daily point list: its date, a signed point change, the source and a memo.
 * It also carries a view type for picking the list row layout and a sort tag that starts at 0
 * until set. Every field is read and written through plain getters and setters.
 */
package com.teltario.newaa.mypoint.model;

public class PointDailyViewModel {
    private int viewType; //RecycleView ViewType
    private String Date;
    private int Point; // + or -
    private String Source;
    private String Memo;
    private int sortTag = 0;

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public int getPoint() {
        return Point;
    }

    public void setPoint(int point) {
        Point = point;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getSortTag() {
        return sortTag;
    }

    public void setSortTag(int sortTag) {
        this.sortTag = sortTag;
    }
}
