/*
 * Describes one serial-number entry with its product number, product name, a product-type flag and
 * a message code, all held as strings and bound to JSON keys by @SerializedName. It is
 * Serializable and is the element type of the "sn" list in PBAList.
 */
package com.teltario.newaa.webservice.item.pba;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SnList implements Serializable{

    /**
     * Arguments go in the order serial, product number, product name, flag, message code; because
     * all five are plain strings, swapping two of them still compiles.
     */
    public SnList(String snNumber, String productNumber, String productName, String isPbaproduct, String msgcode) {
        this.SNnumber = snNumber;
        this.ProductNumber = productNumber;
        this.ProductName = productName;
        this.IsPbaProduct = isPbaproduct;
        this.MsgCode = msgcode;
    }
    /**
     * Empty form whose fields stay null until they are set.
     */
    public SnList(){}
    @SerializedName("sn")
    private String SNnumber;
    @SerializedName("productNo")
    private String ProductNumber;
    @SerializedName("productName")
    private String ProductName;
    /**
     * Kept as a string, so callers compare text rather than a boolean value.
     */
    @SerializedName("isPbaProduct")
    private String IsPbaProduct;
    @SerializedName("msgCode")
    private String MsgCode;


    /**
     * Returns the code as received; nothing here checks or maps it.
     */
    public String getMsgCode() {
        return this.MsgCode;
    }

    public void setMsgCode(String MsgCode) {
        this.MsgCode = MsgCode;
    }
    public String getIsPbaProduct() {
        return this.IsPbaProduct;
    }
    public void setIsPbaProduct(String isPbaProduct) {
        this.IsPbaProduct = isPbaProduct;
    }
    /**
     *
     * @return
     *     The SNnumber
     */
    public String getSNnumber() {
        return SNnumber;
    }

    /**
     *
     * @param SNnumber
     *     The SNnumber
     */
    public void setSNnumber(String SNnumber) {
        this.SNnumber = SNnumber;
    }

    /**
     *
     * @return
     *     The ProductNumber
     */
    public String getProductNumber() {
        return ProductNumber;
    }

    /**
     *
     * @param ProductNumber
     *     The ProductNumber
     */
    public void setProductNumber(String ProductNumber) {
        this.ProductNumber = ProductNumber;
    }

    /**
     *
     * @return
     *     The ProductName
     */
    public String getProductName() {
        return ProductName;
    }

    /**
     *
     * @param ProductName
     *     The ProductName
     */
    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }
}
