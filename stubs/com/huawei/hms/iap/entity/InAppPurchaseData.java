package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Huawei HMS's purchase data, read from its JSON; purchaseState 0 is paid.
 */
public class InAppPurchaseData {

    private final JSONObject data;

    public InAppPurchaseData(String json) throws JSONException {
        // Only these four fields are read back here, where HMS purchase data offers many more.
        data = new JSONObject(json);
    }

    public int getPurchaseState() {
        return data.optInt("purchaseState", -1);
    }

    public String getProductId() {
        return data.optString("productId");
    }

    public String getPurchaseToken() {
        return data.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return data.optString("developerPayload");
    }
}
