package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for Huawei HMS's in-app purchases. Its payment screen answers unpaid unless a test's own
 * call has set the stand-in paid; a paid purchase is then owned (nothing here consumes it), and an
 * owned product can't be bought again.
 */
public class IapClient {

    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
    }

    /** The action of the payment screen's intent. */
    public static final String PAYMENT_SCREEN = "com.huawei.hms.iap.PAYMENT";

    private static boolean paid = false;
    private static final List<JSONObject> owned = new ArrayList<JSONObject>();

    /** Only a test calls this. */
    public static void setPaid(boolean paid) {
        IapClient.paid = paid;
    }

    public Task<PurchaseIntentResult> createPurchaseIntentWithPrice(PurchaseIntentWithPriceReq req) {
        for (JSONObject purchase : owned) {
            if (purchase.optString("productId").equals(req.getProductId())) {
                return Task.failed(new ApiException(new Status(60051, "product already owned", null)));
            }
        }
        Intent screen = new Intent(PAYMENT_SCREEN)
                .putExtra("kind", req.getPriceType())
                .putExtra("productId", req.getProductId())
                .putExtra("productName", req.getProductName())
                .putExtra("price", req.getAmount())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.succeeded(new PurchaseIntentResult(new Status(0, "success", screen)));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<String>();
        List<String> signatures = new ArrayList<String>();
        for (JSONObject purchase : owned) {
            if (purchase.optInt("kind") == req.getPriceType()) {
                data.add(purchase.toString());
                signatures.add(sign(purchase.toString()));
            }
        }
        // All owned purchases of the kind arrive in one result with a null continuation token,
        // whereas HMS may return them over several pages, each fetched with the token of the last.
        return Task.succeeded(new OwnedPurchasesResult(data, signatures, null));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", -1), data.getStringExtra("errMsg"),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }

    /**
     * The payment screen's answer to its request: a user who leaves it cancels; one who confirms
     * pays only when the stand-in is set paid, and then owns the purchase.
     */
    public static Intent paymentScreenResult(Intent request, boolean confirmed) {
        Intent result = new Intent();
        if (!confirmed) {
            return result.putExtra("returnCode", 60000).putExtra("errMsg", "payment cancelled");
        }
        if (!paid) {
            return result.putExtra("returnCode", -1).putExtra("errMsg", "unpaid");
        }
        JSONObject purchase = new JSONObject(Map.of(
                "kind", request.getIntExtra("kind", 0),
                "productId", request.getStringExtra("productId"),
                "productName", request.getStringExtra("productName"),
                "price", request.getStringExtra("price"),
                "developerPayload", request.getStringExtra("developerPayload"),
                "purchaseToken", UUID.randomUUID().toString(),
                "purchaseTime", System.currentTimeMillis(),
                "purchaseState", 0));
        owned.add(purchase);
        return result.putExtra("returnCode", 0)
                .putExtra("inAppPurchaseData", purchase.toString())
                .putExtra("inAppDataSignature", sign(purchase.toString()));
    }

    private static String sign(String data) {
        // The signature is the hex hashCode of the data, not the RSA signature, checkable with the
        // app's public key, that HMS IAP returns.
        return Integer.toHexString(data.hashCode());
    }
}
