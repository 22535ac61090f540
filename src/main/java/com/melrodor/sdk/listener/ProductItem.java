/*
 * Holds the fields that IapRequestHelper copies into a purchase-with-price request. They are
 * package-private so that the helper reads them directly, and outside the package only the setters
 * write them.
 */
package com.melrodor.sdk.listener;

/**
 * A product to buy at its own price.
 */
public class ProductItem {

    String productID;
    String productName;
    String amount;
    int priceType;
    String developerPayload;

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
