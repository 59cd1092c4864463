/*
 * Holds one scan's serial and check numbers, its brand type and whether each number passed
 * validation. The full constructor sets all five values through the setters, and the empty one
 * leaves both strings null and both flags false.
 */
package com.teltario.newaa.scanbarcode;

public class ScanResult {
    String sn;
    String cn;
    String brandType;
    /**
     * Public, so it can be read or written directly as well as through isValidateSN and
     * setValidateSN.
     */
    public boolean isValidateSN;
    boolean isValidateCN;

    public ScanResult(String sn, String cn, String brandType, boolean valisn, boolean valicn) {
        setSn(sn);
        setCn(cn);
        setBrandType(brandType);
        setValidateSN(valisn);
        setValidateCN(valicn);
    }

    public ScanResult() {

    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getBrandType() {
        return brandType;
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }

    public boolean isValidateSN() {
        return isValidateSN;
    }

    public void setValidateSN(boolean validateSN) {
        isValidateSN = validateSN;
    }

    public boolean isValidateCN() {
        return isValidateCN;
    }

    public void setValidateCN(boolean validateCN) {
        isValidateCN = validateCN;
    }
}
