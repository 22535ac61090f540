/*
 * Wraps two HMS IAP calls. Each builds its request, starts the call on the given IapClient, and
 * answer routes the task's outcome to an IapApiCallback. Both methods return at once; the callback
 * runs later, when the task completes.
 */
package com.melrodor.sdk.listener;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;

/**
 * Builds the IAP requests from their arguments and hands the outcome to the callback.
 */
public class IapRequestHelper {

    public static void createPurchaseIntentWithPrice(IapClient iapClient, ProductItem item,
                                                     IapApiCallback<PurchaseIntentResult> callback) {
        PurchaseIntentWithPriceReq req = new PurchaseIntentWithPriceReq();
        // Copies all five ProductItem fields. A field whose setter was never called goes in as
        // null, or as 0 for the price type.
        req.setPriceType(item.priceType);
        req.setProductId(item.productID);
        req.setProductName(item.productName);
        req.setAmount(item.amount);
        req.setDeveloperPayload(item.developerPayload);
        answer(iapClient.createPurchaseIntentWithPrice(req), callback);
    }

    /**
     * type: 0 consumable, 1 non-consumable; continuationToken is null for the first batch.
     */
    public static void obtainOwnedPurchases(IapClient iapClient, int type, String continuationToken,
                                            IapApiCallback<OwnedPurchasesResult> callback) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(type);
        // Passing the token from the previous batch's result asks for the next batch.
        req.setContinuationToken(continuationToken);
        answer(iapClient.obtainOwnedPurchases(req), callback);
    }

    private static <T> void answer(Task<T> task, final IapApiCallback<T> callback) {
        // The success and failure listeners are attached to the same task, so the callback hears
        // the outcome either through onSuccess with the result or through onFail with the
        // exception.
        task.addOnSuccessListener(new OnSuccessListener<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFail(e);
            }
        });
    }
}
