/*
 * Data holder for one redeemed-prize record that Gson fills from JSON, binding each field through
 * @SerializedName; it is Serializable so it can be passed whole, and RedeemList holds these under
 * its "list" key. It carries two separate address sets, the declaration ones and the ship ones,
 * plus product and redeem figures, all stored exactly as received. The one extra field, isHeader,
 * has no annotation and starts false.
 */
package com.teltario.newaa.webservice.item.redeem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No constructor is declared, so Gson and callers use the implicit no-argument one, and isHeader's
 * initializer runs there.
 */
public class RedeemPrize implements Serializable{
    @SerializedName("city")
    private String city;
    /**
     * The declaration address fields are independent of city, stateProvince, shipAddress and
     * shipPostCode; no getter falls back from one set to the other.
     */
    @SerializedName("declarationCity")
    private String declarationCity;
    @SerializedName("declarationPostCode")
    private String declarationPostCode;
    @SerializedName("declarationShipAddr")
    private String declarationShipAddr;
    @SerializedName("declarationStateProvince")
    private String declarationStateProvince;
    @SerializedName("declarerName")
    private String declarerName;
    @SerializedName("declarerSocialId")
    private String declarerSocialId;
    @SerializedName("imagePath")
    private String imagePath;
    @SerializedName("modelName")
    private String modelName;
    @SerializedName("partNo")
    private String partNo;
    @SerializedName("prizeDetail")
    private String prizeDetail;
    @SerializedName("productFlag")
    private String productFlag;
    @SerializedName("productName")
    private String productName;
    /**
     * productNo, seriesNo, redeemPoint, redeemPointTotal and redeemQty are primitive ints: absent
     * or null JSON values read as 0, and a non-numeric value makes Gson reject the parse.
     */
    @SerializedName("productNo")
    private int    productNo;
    /**
     * Date kept as a String in whatever form the JSON sends; no parsing happens here.
     */
    @SerializedName("redeemDate")
    private String redeemDate;
    @SerializedName("redeemPoint")
    private int    redeemPoint;
    /**
     * Taken from the JSON as is; nothing in the class computes it from redeemPoint and redeemQty,
     * so changing redeemQty leaves it unchanged.
     */
    @SerializedName("redeemPointTotal")
    private int    redeemPointTotal;
    /**
     * String key, null when absent; the code does not link it to productNo or partNo.
     */
    @SerializedName("redeemProductGuid")
    private String redeemProductGuid;
    @SerializedName("redeemQty")
    private int    redeemQty;
    /**
     * Kept as raw text; the class neither parses nor restricts its values.
     */
    @SerializedName("redeemStatus")
    private String redeemStatus;
    @SerializedName("seriesNo")
    private int    seriesNo;
    /**
     * The ship fields are their own set; setting one never touches the declaration fields or city
     * and stateProvince.
     */
    @SerializedName("shipAddress")
    private String shipAddress;
    @SerializedName("shipEmail")
    private String shipEmail;
    @SerializedName("shipName")
    private String shipName;
    @SerializedName("shipPostCode")
    private String shipPostCode;
    @SerializedName("shipTel")
    private String shipTel;
    @SerializedName("stateProvince")
    private String stateProvince;

    private boolean isHeader = false;

    /**
     * Reports the flag set through setHeader or read from JSON; Gson-built items without that key
     * report false.
     */
    public boolean isHeader() {
        return isHeader;
    }

    /**
     * Only flips the flag; no other field is cleared or checked, so a header item still keeps any
     * prize data it holds.
     */
    public void setHeader(boolean header) {
        isHeader = header;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getPrizeDetail() {
        return prizeDetail;
    }

    public void setPrizeDetail(String prizeDetail) {
        this.prizeDetail = prizeDetail;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getDeclarerName() {
        return declarerName;
    }

    public void setDeclarerName(String declarerName) {
        this.declarerName = declarerName;
    }

    public String getDeclarerSocialId() {
        return declarerSocialId;
    }

    public void setDeclarerSocialId(String declarerSocialId) {
        this.declarerSocialId = declarerSocialId;
    }

    public String getDeclarationPostCode() {
        return declarationPostCode;
    }

    public void setDeclarationPostCode(String declarationPostCode) {
        this.declarationPostCode = declarationPostCode;
    }

    public String getDeclarationStateProvince() {
        return declarationStateProvince;
    }

    public void setDeclarationStateProvince(String declarationStateProvince) {
        this.declarationStateProvince = declarationStateProvince;
    }

    public String getDeclarationCity() {
        return declarationCity;
    }

    public void setDeclarationCity(String declarationCity) {
        this.declarationCity = declarationCity;
    }

    public String getDeclarationShipAddr() {
        return declarationShipAddr;
    }

    public void setDeclarationShipAddr(String declarationShipAddr) {
        this.declarationShipAddr = declarationShipAddr;
    }

    public int getProductNo() {
        return productNo;
    }

    public void setProductNo(int productNo) {
        this.productNo = productNo;
    }

    public int getSeriesNo() {
        return seriesNo;
    }

    public void setSeriesNo(int seriesNo) {
        this.seriesNo = seriesNo;
    }

    public int getRedeemPoint() {
        return redeemPoint;
    }

    public void setRedeemPoint(int redeemPoint) {
        this.redeemPoint = redeemPoint;
    }

    /**
     * Any int is accepted, zero and negatives included; no bound is checked.
     */
    public int getRedeemQty() {
        return redeemQty;
    }

    public void setRedeemQty(int redeemQty) {
        this.redeemQty = redeemQty;
    }

    public int getRedeemPointTotal() {
        return redeemPointTotal;
    }

    /**
     * Overwrites the total only; redeemPoint and redeemQty are left as they were.
     */
    public void setRedeemPointTotal(int redeemPointTotal) {
        this.redeemPointTotal = redeemPointTotal;
    }

    public String getRedeemProductGuid() {
        return redeemProductGuid;
    }

    public void setRedeemProductGuid(String redeemProductGuid) {
        this.redeemProductGuid = redeemProductGuid;
    }

    public String getPartNo() {
        return partNo;
    }

    public void setPartNo(String partNo) {
        this.partNo = partNo;
    }

    public String getRedeemDate() {
        return redeemDate;
    }

    public void setRedeemDate(String redeemDate) {
        this.redeemDate = redeemDate;
    }

    public String getShipAddress() {
        return shipAddress;
    }

    public void setShipAddress(String shipAddress) {
        this.shipAddress = shipAddress;
    }

    public String getShipEmail() {
        return shipEmail;
    }

    public void setShipEmail(String shipEmail) {
        this.shipEmail = shipEmail;
    }

    public String getShipPostCode() {
        return shipPostCode;
    }

    public void setShipPostCode(String shipPostCode) {
        this.shipPostCode = shipPostCode;
    }

    public String getShipName() {
        return shipName;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    public String getShipTel() {
        return shipTel;
    }

    public void setShipTel(String shipTel) {
        this.shipTel = shipTel;
    }

    public String getStateProvince() {
        return stateProvince;
    }

    public void setStateProvince(String stateProvince) {
        this.stateProvince = stateProvince;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProductFlag() {
        return productFlag;
    }

    public void setProductFlag(String productFlag) {
        this.productFlag = productFlag;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getRedeemStatus() {
        return redeemStatus;
    }

    public void setRedeemStatus(String redeemStatus) {
        this.redeemStatus = redeemStatus;
    }

}
