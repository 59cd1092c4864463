/*
 * Plain data holder for one point record. Gson fills it from JSON, binding each field through
 * @SerializedName to a key of the same spelling, and it implements Serializable so it can be
 * passed whole. Getters and setters only copy values, and nothing here checks or derives one point
 * figure from another. When a key is absent, Gson leaves the field at its Java default, so int
 * fields read 0 and String fields read null.
 */
package com.teltario.newaa.webservice.item.redeem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Point implements Serializable {
    @SerializedName("accountId")
    private String accountId;
    @SerializedName("availablePoint")
    private int    availablePoint;
    @SerializedName("cdt")
    private String cdt;
    /**
     * Held as a String, like effectiveDateInt and expiredDateInt, so any numeric comparison needs
     * parsing by the caller.
     */
    @SerializedName("cdtInt")
    private String cdtInt;
    /**
     * Kept as text rather than boolean; the class does not interpret it.
     */
    @SerializedName("checkBudgetEnough")
    private String checkBudgetEnough;
    @SerializedName("effectiveDate")
    private String effectiveDate;
    @SerializedName("effectiveDateInt")
    private String effectiveDateInt;
    @SerializedName("expiredDate")
    private String expiredDate;
    @SerializedName("expiredDateInt")
    private String expiredDateInt;
    @SerializedName("guid")
    private String guid;
    @SerializedName("lastTransition")
    private String lastTransition;
    @SerializedName("memo")
    private String memo;
    @SerializedName("newPoint")
    private int    newPoint;
    @SerializedName("ownerType")
    private String ownerType;
    @SerializedName("point")
    private int    point;
    @SerializedName("pointNo")
    private String pointNo;
    @SerializedName("redeemPoint")
    private int    redeemPoint;
    /**
     * Unlike point, newPoint and redeemPoint, this is a String; Gson still accepts a JSON number
     * here and stores its text.
     */
    @SerializedName("remainPoint")
    private String remainPoint;
    @SerializedName("source")
    private String source;
    @SerializedName("sourceName")
    private String sourceName;
    @SerializedName("sourceNo")
    private String sourceNo;
    @SerializedName("status")
    private String status;
    /**
     * availablePoint uses plain int in both directions, unlike the Integer accessors below.
     */
    public int getAvailablePoint() {
        return availablePoint;
    }

    public void setAvailablePoint(int availablePoint) {
        this.availablePoint = availablePoint;
    }

    /**
     * Boxes the int field, so the result is never null and reads 0 when the key was absent.
     */
    public Integer getNewPoint() {
        return newPoint;
    }

    /**
     * Unboxes the argument into the int field; passing null throws NullPointerException.
     */
    public void setNewPoint(Integer newPoint) {
        this.newPoint = newPoint;
    }

    /**
     * Same boxing as getNewPoint: never null, and 0 when unset.
     */
    public Integer getRedeemPoint() {
        return redeemPoint;
    }

    /**
     * Passing null throws NullPointerException on unboxing, as in setNewPoint.
     */
    public void setRedeemPoint(Integer redeemPoint) {
        this.redeemPoint = redeemPoint;
    }

    public String getLastTransition() {
        return lastTransition;
    }

    public void setLastTransition(String lastTransition) {
        this.lastTransition = lastTransition;
    }

    public String getPointNo() {
        return pointNo;
    }

    public void setPointNo(String pointNo) {
        this.pointNo = pointNo;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceNo() {
        return sourceNo;
    }

    public void setSourceNo(String sourceNo) {
        this.sourceNo = sourceNo;
    }
    public int getPoint() {
        return point;
    }

    /**
     * Only this value is stored; point, availablePoint and the other counts are not kept in step
     * with each other.
     */
    public void setPoint(int point) {
        this.point = point;
    }

    public String getRemainPoint() {
        return remainPoint;
    }

    public void setRemainPoint(String remainPoint) {
        this.remainPoint = remainPoint;
    }

    public String getCdt() {
        return cdt;
    }

    public void setCdt(String cdt) {
        this.cdt = cdt;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getCdtInt() {
        return cdtInt;
    }

    public void setCdtInt(String cdtInt) {
        this.cdtInt = cdtInt;
    }

    public String getEffectiveDateInt() {
        return effectiveDateInt;
    }

    public void setEffectiveDateInt(String effectiveDateInt) {
        this.effectiveDateInt = effectiveDateInt;
    }

    public String getExpiredDateInt() {
        return expiredDateInt;
    }

    public void setExpiredDateInt(String expiredDateInt) {
        this.expiredDateInt = expiredDateInt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returned as received; uniqueness is not enforced here.
     */
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getCheckBudgetEnough() {
        return checkBudgetEnough;
    }

    public void setCheckBudgetEnough(String checkBudgetEnough) {
        this.checkBudgetEnough = checkBudgetEnough;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
