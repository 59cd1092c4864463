/*
 * Mutable holder for one row of a list: a date, a customer name, a phone-or-email string, a
 * gallery flag kept as text, the same SnList and ImageItem lists as PBAFormData, and an integer
 * viewType. Unlike PBAFormData it is not Serializable.
 */
package com.teltario.newaa.pba.model;

import com.teltario.newaa.webservice.item.pba.SnList;
import com.teltario.newaa.webservice.item.register.ImageItem;

import java.util.List;

public class PBAListViewModel {

    /**
     * Fields start with a capital letter, so setters such as setDate assign the bare field name
     * without this. Only the lowercase parameter name keeps that assignment from becoming a
     * self-assignment.
     */
    private String Date;
    private String CustomerName;
    private String PhoneOrEmail;
    private String ShowGallery;
    private List<SnList> snLists;
    private List<ImageItem> imageLists;
    /**
     * Stays 0 until setViewType is called.
     */
    private int viewType;

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getPhoneOrEmail() {
        return PhoneOrEmail;
    }

    public void setPhoneOrEmail(String phoneOrEmail) {
        PhoneOrEmail = phoneOrEmail;
    }

    public String getShowGallery() {
        return ShowGallery;
    }

    public void setShowGallery(String showGallery) {
        ShowGallery = showGallery;
    }

    public List<SnList> getSnLists() {
        return snLists;
    }

    public void setSnLists(List<SnList> snLists) {
        this.snLists = snLists;
    }

    public List<ImageItem> getImageLists() {
        return imageLists;
    }

    public void setImageLists(List<ImageItem> imageLists) {
        this.imageLists = imageLists;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
