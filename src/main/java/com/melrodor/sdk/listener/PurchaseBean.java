/*
 * Keeps an owned purchase's data and signature together as values that never change.
 */
package com.melrodor.sdk.listener;

/**
 * An owned purchase: its data and signature.
 */
public class PurchaseBean {

    private final String inAppPurchaseData;
    private final String inAppDataSignature;

    public PurchaseBean(String inAppPurchaseData, String inAppDataSignature) {
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppDataSignature = inAppDataSignature;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    @Override
    public String toString() {
        // Data and signature joined by one bar, e.g. d|s; a null part prints as null.
        return inAppPurchaseData + "|" + inAppDataSignature;
    }
}
