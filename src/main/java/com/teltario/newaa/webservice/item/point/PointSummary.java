/*
 * Holds an account's point totals over a span from a start date to an end date, with the points
 * gained, the points spent and their source, each mapped to a JSON key by @SerializedName. The
 * constructor sets every field, and the getters and setters then read or replace single values.
 */
package com.teltario.newaa.webservice.item.point;

import com.google.gson.annotations.SerializedName;

public class PointSummary {

    @SerializedName("accountId")
    private String AccountId;
    /**
     * Start and end dates are plain strings; nothing here parses them or checks that the start
     * comes before the end.
     */
    @SerializedName("startDate")
    private String StartDate;
    @SerializedName("endDate")
    private String EndDate;
    /**
     * Primitive int, so neither count can be null, and a count that was never set reads as 0.
     */
    @SerializedName("point")
    private int Point;
    @SerializedName("spentPoint")
    private int SpentPoint;
    @SerializedName("source")
    private String Source;

    /**
     * Two date strings follow the account id, then come the two counts and the source; unlike
     * PointDailySummary, there is no memo.
     */
    public PointSummary(String accountId, String startDate,String endDate, int point, int spentPoint, String source){
        this.AccountId = accountId;
        this.StartDate = startDate;
        this.EndDate = endDate;
        this.Point = point;
        this.SpentPoint = spentPoint;
        this.Source = source;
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
     *     The StartDate
     */
    public String getStartDate() {
        return StartDate;
    }

    /**
     *
     * @param StartDate
     *     The startDate
     */
    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    /**
     *
     * @return
     *     The EndDate
     */
    public String getEndDate() {
        return EndDate;
    }

    /**
     *
     * @param EndDate
     *     The endDate
     */
    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }
    /**
     *
     * @return
     *     The Point
     */
    public int getPoint() {
        // Returns an int directly, so callers need no null check here, unlike with
        // PointDailySummary.getPoint.
        return Point;
    }

    /**
     *
     * @param Point
     *     The point
     */
    public void setPoint(int Point) {
        this.Point = Point;
    }

    /**
     *
     * @return
     *     The SpentPoint
     */
    public int getSpentPoint() {
        return SpentPoint;
    }

    /**
     *
     * @param SpentPoint
     *     The spentPoint
     */
    public void setSpentPoint(int SpentPoint) {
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

}
