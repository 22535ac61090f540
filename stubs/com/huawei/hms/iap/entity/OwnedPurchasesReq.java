package com.huawei.hms.iap.entity;

/**
 * Stand-in for Huawei HMS's request for owned purchases; the stand-in answers all in one batch.
 */
public class OwnedPurchasesReq {

    private int priceType;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    /**
     * Ignored here; HMS uses the token to fetch the next page of purchases.
     */
    public void setContinuationToken(String continuationToken) {
    }
}
