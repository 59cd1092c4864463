/*
 * Mutable bean carrying a customer's name, phone, a gallery flag and two lists of SnList and
 * ImageItem entries, with a plain getter and setter per field. It is Serializable, so default Java
 * serialization succeeds only when the list elements it holds are serializable too.
 */
package com.teltario.newaa.pba.model;

import com.teltario.newaa.webservice.item.pba.SnList;
import com.teltario.newaa.webservice.item.register.ImageItem;

import java.io.Serializable;
import java.util.List;

public class PBAFormData implements Serializable {

    private String customerName;
    private String phone;
    private boolean showGallery;
    /**
     * Setters store and getters return the same list reference, so changes made through either
     * side are seen by both, and null stays null.
     */
    private List<SnList> snLists;
    private List<ImageItem> imageLists;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isShowGallery() {
        return showGallery;
    }

    public void setShowGallery(boolean showGallery) {
        this.showGallery = showGallery;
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
}
