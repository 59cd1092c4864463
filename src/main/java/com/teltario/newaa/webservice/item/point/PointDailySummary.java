/*
 * Holds one day's point totals for an account: the date, the points gained and spent, a source and
 * a memo, each mapped to a JSON key by @SerializedName. The constructor fills every field at once,
 * and the setters replace single values afterwards.
 */
package com.teltario.newaa.webservice.item.point;

import com.google.gson.annotations.SerializedName;

public class PointDailySummary {

    @SerializedName("accountId")
    private String AccountId;
    /**
     * The date is held as a plain string; nothing here parses it or checks its format.
     */
    @SerializedName("date")
    private String Date;
    /**
     * A boxed Integer, unlike the int fields of PointSummary, so it can hold null, for example
     * after a setter is passed null.
     */
    @SerializedName("point")
    private Integer Point;
    @SerializedName("spentPoint")
    private Integer SpentPoint;
    @SerializedName("source")
    private String Source;
    @SerializedName("memo")
    private String Memo;

    /**
     * The point counts arrive as int and are autoboxed, so an object built here starts with
     * non-null counts.
     */
    public PointDailySummary(String accountId, String date, int point, int spentPoint, String source, String memo){
        this.AccountId = accountId;
        this.Date = date;
        this.Point = point;
        this.SpentPoint = spentPoint;
        this.Source = source;
        this.Memo = memo;
    }
    /**
     *
     * @return
     *     The accountId
     */
    public String getAccountId() {
        return AccountId;
    }

    /**
     *
     * @param AccountId
     *     The accountId
     */
    public void setAccountId(String AccountId) {
        this.AccountId = AccountId;
    }

    /**
     *
     * @return
     *     The date
     */
    public String getDate() {
        return Date;
    }

    /**
     *
     * @param Date
     *     The date
     */
    public void setDate(String Date) {
        this.Date = Date;
    }

    /**
     *
     * @return
     *     The Point
     */
    public Integer getPoint() {
        // Returns the boxed value; unboxing it into an int throws NullPointerException when it is
        // null.
        return Point;
    }

    /**
     *
     * @param Point
     *     The point
     */
    public void setPoint(Integer Point) {
        this.Point = Point;
    }

    /**
     *
     * @return
     *     The SpentPoint
     */
    public Integer getSpentPoint() {
        return SpentPoint;
    }

    /**
     *
     * @param SpentPoint
     *     The spentPoint
     */
    public void setSpentPoint(Integer SpentPoint) {
        this.SpentPoint = SpentPoint;
    }

    /**
     *
     * @return
     *     The Source
     */
    public String getSource() {
        return Source;
    }

    /**
     *
     * @param Source
     *     The source
     */
    public void setSource(String Source) {
        this.Source = Source;
    }

    /**
     *
     * @return
     *     The Memo
     */
    public String getMemo() {
        return Memo;
    }

    /**
     *
     * @param Memo
     *     The memo
     */
    public void setMemo(String Memo) {
        this.Memo = Memo;
    }
}
