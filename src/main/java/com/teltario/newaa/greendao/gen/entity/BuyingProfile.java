/*
 * Holds one buyer-profile record as a greenDAO entity: the annotation makes greenDAO build a table
 * and DAO from these fields, and values move in and out through the full constructor and the
 * setters. The key is a boxed Long so null can mean not yet stored. Gender and age are plain ints,
 * and everything else is kept as text.
 */
package com.teltario.newaa.greendao.gen.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Buyer profile answered with a sales scan, linked to the scan row by ProductTxId. Rows are read
 * when the scan is uploaded and deleted once the server lists the scan.
 */
@Entity
public class BuyingProfile {
    /**
     * An AUTOINCREMENT key means SQLite never reuses the id of a deleted row. Leave it null on a
     * new object and the insert assigns one.
     */
    @Id(autoincrement = true)
    private Long id;
    private String PromoterAccount;
    private String ProductTxId;
    private String Imei;
    private String SerialNo;
    private String CheckNo;
    /**
     * Latitude and Longitude stay as the text they were set to; nothing here parses them or checks
     * their range.
     */
    private String Latitude;
    private String Longitude;
    /**
     * A primitive int cannot be null, so an object made with the no-argument constructor holds 0
     * here until setBuyerGender is called.
     */
    private int BuyerGender;
    /**
     * Like BuyerGender, this defaults to 0 when never set, which reads the same as an age of 0.
     */
    private int BuyerAge;
    private String ProductInfoMedias;
    private String PurchaseIntentions;
    private String PurchaseOtherReason;

    /**
     * Assigns every field in one call. The parameter order follows the field order, so reordering
     * either one shifts which value lands where for every caller that passes arguments by
     * position.
     */
    public BuyingProfile(Long id,
            String PromoterAccount,
            String ProductTxId,
            String Imei,
            String SerialNo,
            String CheckNo,
            String Latitude,
            String Longitude,
            int BuyerGender,
            int BuyerAge,
            String ProductInfoMedias,
            String PurchaseIntentions,
            String PurchaseOtherReason) {
        this.id = id;
        this.PromoterAccount = PromoterAccount;
        this.ProductTxId = ProductTxId;
        this.Imei = Imei;
        this.SerialNo = SerialNo;
        this.CheckNo = CheckNo;
        this.Latitude = Latitude;
        this.Longitude = Longitude;
        this.BuyerGender = BuyerGender;
        this.BuyerAge = BuyerAge;
        this.ProductInfoMedias = ProductInfoMedias;
        this.PurchaseIntentions = PurchaseIntentions;
        this.PurchaseOtherReason = PurchaseOtherReason;
    }

    /**
     * Leaves every reference field null and both ints 0, for callers that fill the object through
     * the setters.
     */
    public BuyingProfile() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPromoterAccount() {
        return this.PromoterAccount;
    }

    public void setPromoterAccount(String PromoterAccount) {
        this.PromoterAccount = PromoterAccount;
    }

    public String getProductTxId() {
        return this.ProductTxId;
    }

    public void setProductTxId(String ProductTxId) {
        this.ProductTxId = ProductTxId;
    }

    public String getImei() {
        return this.Imei;
    }

    public void setImei(String Imei) {
        this.Imei = Imei;
    }

    public String getSerialNo() {
        return this.SerialNo;
    }

    public void setSerialNo(String SerialNo) {
        this.SerialNo = SerialNo;
    }

    public String getCheckNo() {
        return this.CheckNo;
    }

    public void setCheckNo(String CheckNo) {
        this.CheckNo = CheckNo;
    }

    public String getLatitude() {
        return this.Latitude;
    }

    public void setLatitude(String Latitude) {
        this.Latitude = Latitude;
    }

    public String getLongitude() {
        return this.Longitude;
    }

    public void setLongitude(String Longitude) {
        this.Longitude = Longitude;
    }

    public int getBuyerGender() {
        return this.BuyerGender;
    }

    public void setBuyerGender(int BuyerGender) {
        this.BuyerGender = BuyerGender;
    }

    public int getBuyerAge() {
        return this.BuyerAge;
    }

    public void setBuyerAge(int BuyerAge) {
        this.BuyerAge = BuyerAge;
    }

    public String getProductInfoMedias() {
        return this.ProductInfoMedias;
    }

    public void setProductInfoMedias(String ProductInfoMedias) {
        this.ProductInfoMedias = ProductInfoMedias;
    }

    public String getPurchaseIntentions() {
        return this.PurchaseIntentions;
    }

    public void setPurchaseIntentions(String PurchaseIntentions) {
        this.PurchaseIntentions = PurchaseIntentions;
    }

    public String getPurchaseOtherReason() {
        return this.PurchaseOtherReason;
    }

    public void setPurchaseOtherReason(String PurchaseOtherReason) {
        this.PurchaseOtherReason = PurchaseOtherReason;
    }
}
