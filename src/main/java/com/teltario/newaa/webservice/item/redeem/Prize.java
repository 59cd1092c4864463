/*
 * Data holder for one prize entry that Gson fills from JSON through the @SerializedName keys; it
 * can be passed between components through Java serialization. Every accessor is a direct get or
 * set of one field with no checks, so quantities such as qty, remainStock and limitRedeemQty are
 * never compared or adjusted here. Absent keys leave ints at 0 and Strings at null.
 */
package com.teltario.newaa.webservice.item.redeem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No constructor is declared, so Gson and callers use the implicit no-argument one.
 */
public class Prize implements Serializable {

    @SerializedName("guid")
    private String guid;
    @SerializedName("imagePath")
    private String imagePath;
    /**
     * Primitive int, so an absent or null JSON value reads as 0, which cannot be told apart from a
     * sent 0.
     */
    @SerializedName("limitRedeemQty")
    private int    limitRedeemQty;
    @SerializedName("modelName")
    private String modelName;
    @SerializedName("orderNo")
    private String orderNo;
    @SerializedName("partNo")
    private String partNo;
    @SerializedName("prizeDescription")
    private String prizeDescription;
    @SerializedName("prizeDetail")
    private String prizeDetail;
    @SerializedName("productFlag")
    private String productFlag;
    @SerializedName("productName")
    private String productName;
    /**
     * productNo and seriesNo are ints while partNo and orderNo are Strings; a non-numeric JSON
     * value for an int field makes Gson fail the whole parse.
     */
    @SerializedName("productNo")
    private int    productNo;
    @SerializedName("qty")
    private int    qty;
    /**
     * Same key name as Point's redeemPoint, but declared here with plain int accessors.
     */
    @SerializedName("redeemPoint")
    private int    redeemPoint;
    /**
     * Stored as sent; setting qty does not change it, and no method here keeps the two consistent.
     */
    @SerializedName("remainStock")
    private int    remainStock;
    @SerializedName("seriesName")
    private String seriesName;
    @SerializedName("seriesNo")
    private int    seriesNo;
    /**
     * Plain String, null when absent; nothing here formats or validates it.
     */
    @SerializedName("voucherCode")
    private String voucherCode;

    public int getProductNo() {
        return productNo;
    }

    public void setProductNo(int productNo) {
        this.productNo = productNo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getSeriesNo() {
        return seriesNo;
    }

    public void setSeriesNo(int seriesNo) {
        this.seriesNo = seriesNo;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getPrizeDetail() {
        return prizeDetail;
    }

    public void setPrizeDetail(String prizeDetail) {
        this.prizeDetail = prizeDetail;
    }

    public String getPartNo() {
        return partNo;
    }

    public void setPartNo(String partNo) {
        this.partNo = partNo;
    }

    public String getPrizeDescription() {
        return prizeDescription;
    }

    public void setPrizeDescription(String prizeDescription) {
        this.prizeDescription = prizeDescription;
    }

    public int getRedeemPoint() {
        return redeemPoint;
    }

    public void setRedeemPoint(int redeemPoint) {
        this.redeemPoint = redeemPoint;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getQty() {
        return qty;
    }

    /**
     * Accepts any int, including negatives; no bound against remainStock or limitRedeemQty is
     * applied.
     */
    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getProductFlag() {
        return productFlag;
    }

    public void setProductFlag(String productFlag) {
        this.productFlag = productFlag;
    }

    public int getRemainStock() {
        return remainStock;
    }

    public void setRemainStock(int remainStock) {
        this.remainStock = remainStock;
    }

    public int getLimitRedeemQty() {
        return limitRedeemQty;
    }

    public void setLimitRedeemQty(int limitRedeemQty) {
        this.limitRedeemQty = limitRedeemQty;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
