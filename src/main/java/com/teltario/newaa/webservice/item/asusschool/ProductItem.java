package com.teltario.newaa.webservice.item.asusschool;

/** A product line a course belongs to. */
public class ProductItem {
    private int productNo;
    private String productName;

    public String getProductName() {
        return productName;
    }
}
