/*
 * Mutable holder with no key annotations and no checks in its setters: null and empty text are
 * stored as given. Every field is a String, including postcode and phone number, so leading zeros
 * and a leading plus sign are kept.
 */
package com.teltario.newaa.webservice.item.redeem;

/**
 * Receiver details typed on the redeem checkout form; copied into every RedeemPrize of the order.
 */
public class ReceiverInfo {
    private String name;
    private String postcode;
    private String state;
    private String city;
    private String address;
    private String email;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Email and phone number are stored exactly as typed; nothing here checks their format.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
