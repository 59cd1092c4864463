package com.teltario.newaa.webservice.item.pba;

/**
 * One serial number typed on the PBA form, sent to pba/sn to be checked.
 */
public class SnCheckNumber {
    private String sn;

    public SnCheckNumber(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }
}
