/*
 * Carries one customer record for JSON: a name, a phone, a gallery flag, a time string, a list of
 * serial-number entries and a list of images, each bound to a JSON key by @SerializedName. Callers
 * either build it empty and fill it through setters, or fill it all at once with the six-argument
 * constructor. The getters return the stored values and list references as they are.
 */
package com.teltario.newaa.webservice.item.pba;

import com.teltario.newaa.webservice.item.register.ImageItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PBAList {
    @SerializedName("customerName")
    private String CustomerName;
    @SerializedName("phone")
    private String Phone;
    @SerializedName("showGallery")
    private String ShowGallery;
    /**
     * The field name differs from its key: the JSON value "cdtLong" lands here and is kept as
     * text, not parsed as a number.
     */
    @SerializedName("cdtLong")
    private String TimeLong;
    /**
     * The JSON key "sn" holds an array of SnList objects, each with its own serial and product
     * details.
     */
    @SerializedName("sn")
    private List<SnList> SNnumberList;
    /**
     * The elements are ImageItem from the register package, not the ImageList class in this
     * package.
     */
    @SerializedName("imageList")
    private List<ImageItem> ImageLists;

    /**
     * No-argument form for callers that fill the record through setters afterwards.
     */
    public PBAList(){}

    /**
     * The time argument comes fourth but is assigned last. Both lists are stored as the caller's
     * references, so later edits to those lists show through this object.
     */
    public PBAList(String customerName, String phone, String showGallery, String timeLong,List<SnList> serialNumberList ,List<ImageItem> imageList) {
        this.CustomerName = customerName;
        this.Phone = phone;
        this.ShowGallery = showGallery;
        this.SNnumberList = serialNumberList;
        this.ImageLists = imageList;
        this.TimeLong = timeLong;
    }

    /**
     *
     * @return
     *     The CustomerName
     */
    public String getCustomerName() {
        return CustomerName;
    }

    /**
     *
     * @param CustomerName
     *     The customerName
     */
    public void setCustomerName(String CustomerName) {
        this.CustomerName = CustomerName;
    }

    /**
     *
     * @return
     *     The Phone
     */
    public String getPhone() {
        return Phone;
    }

    /**
     *
     * @param Phone
     *     The phone
     */
    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    /**
     *
     * @return
     *     The ShowGallery
     */
    public String getShowGallery() {
        return ShowGallery;
    }

    /**
     *
     * @param ShowGallery
     *     The showGallery
     */
    public void setShowGallery(String ShowGallery) {
        this.ShowGallery = ShowGallery;
    }
    /**
     *
     * @return
     *     The TimeLong
     */
    public String getTimeLong() {
        return TimeLong;
    }

    /**
     *
     * @param TimeLong
     *     The cdtLong
     */
    public void setTimeLong(String TimeLong) {
        this.TimeLong = TimeLong;
    }

    public List<SnList> getSNnumberList() {
        return SNnumberList;
    }

    public void setSNnumberList(List<SnList> SNnumberList) {
        this.SNnumberList = SNnumberList;
    }
    /**
     *
     * @return
     *     The ImageLists
     */
    public List<ImageItem> getImageLists() {
        return ImageLists;
    }

    /**
     *
     * @param ImageLists
     *     The imageList
     */
    public void setImageLists(List<ImageItem> ImageLists) {
        this.ImageLists = ImageLists;
    }
}
