/*
 * Background thread that keeps sending server notifications for queued purchases until each one is
 * removed. addPurchase appends to mPurchases under lockByte, starts the thread once and notifies
 * it. run waits while the queue is empty, then handles one purchase at a time, tracked by
 * consumingOrder and consumingPurchase, and sends its productID, purchaseToken and requestId to
 * the server. The server callbacks clear that state, and only a success removes the purchase, so a
 * purchase whose notification errors is sent again on a later pass. getInstance(IapClient) must
 * run before getInstance().
 */
package com.melrodor.sdk.listener;

import android.text.TextUtils;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.utils.ICC_HTTPNet;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补单服务：轮询待处理的订单，并通知服务器发货，通知成功后将订单移出队列。
 */
class SDK_HUAWEI_V3_ConsumeService extends Thread {

    /**
     * 延迟触发秒
     */
    private static int[] PERIODS = new int[]{5, 5, 5, 10, 10, 10, 15, 15, 15, 20, 20, 20};

    /**
     * A zero-length array used purely as the monitor guarding mPurchases; wait and notify use the
     * thread object itself instead.
     */
    protected static byte[] lockByte = new byte[0];
    private static SDK_HUAWEI_V3_ConsumeService instance;

    /**
     * Always read through getPurchase copies, so run can iterate while purchases are added or
     * removed.
     */
    protected ArrayList<PurchaseBean> mPurchases = new ArrayList<PurchaseBean>();

    //延迟索引
    private int periodIndex = 0;

    /**
     * Non-empty while a notification is in flight; run stops picking purchases until a callback
     * clears it. The starting null counts as empty for TextUtils.isEmpty.
     */
    private String consumingOrder;
    private PurchaseBean consumingPurchase;
    private InAppPurchaseData inAppPurchaseDataBean = null;

    private boolean isRun = true;
    private IapClient iapClient;

    private SDK_HUAWEI_V3_ConsumeService(IapClient iapClient) {
        this.iapClient = iapClient;
    }

    /**
     * Throws Error until the one-argument overload has created the instance.
     */
    public static SDK_HUAWEI_V3_ConsumeService getInstance() {
        if (instance == null) {
            throw new Error("First call must use SDK_HUAWEI_ConsumeService.getInstance(IapClient iapClient)");
        }
        return instance;
    }

    /**
     * The IapClient is used only by the call that creates the instance; later arguments are
     * ignored.
     */
    public static SDK_HUAWEI_V3_ConsumeService getInstance(IapClient iapClient) {
        if (instance == null) {
            instance = new SDK_HUAWEI_V3_ConsumeService(iapClient);
        }
        return getInstance();
    }

    public ArrayList<PurchaseBean> getPurchase() {
        synchronized (lockByte) {
            return new ArrayList<PurchaseBean>(mPurchases);
        }
    }

    public void addPurchases(ArrayList<PurchaseBean> purchases) {
        synchronized (lockByte) {
            for (PurchaseBean purchase : purchases) {
                addPurchase(purchase);
            }
        }
    }

    /**
     * Duplicates are detected by equal toString values and only logged. start is called on every
     * add and returns at once if the thread is already alive; the notify then wakes run if it is
     * waiting.
     */
    public void addPurchase(PurchaseBean purchase) {
        synchronized (lockByte) {
            boolean contains = false;
            for (PurchaseBean target : mPurchases) {
                if (target.toString().equals(purchase.toString())) {
                    ICC_Logger.debug("SDK_HUAWEI_ConsumeService already have Purchase : " + purchase.getInAppPurchaseData());
                    contains = true;
                }
            }
            if (!contains) {
                ICC_Logger.debug("SDK_HUAWEI_ConsumeService add Purchase : " + purchase.getInAppPurchaseData());
                mPurchases.add(purchase);
            }
            start();
        }

        synchronized (this) {
            this.notify();
        }
    }

    public boolean removePurchase(PurchaseBean purchase) {
        synchronized (lockByte) {
            return mPurchases.remove(purchase);
        }
    }

    @Override
    public synchronized void start() {
        if (isAlive()) return;
        super.start();
    }

    @Override
    public void run() {
        super.run();
        while (isRun) {
            // The queue is checked again inside the monitor before waiting, so an add that arrives
            // between the two checks does not leave the thread waiting on a non-empty queue.
            if (getPurchase().size() == 0) {
                try {
                    synchronized (this) {
                        if (mPurchases.isEmpty()) wait();
                    }
                } catch (InterruptedException e) {
                    ICC_Logger.error("SDK_HUAWEI_ConsumeService run error : " + e.getMessage());
                }
            }

            //以下嘗試去做消費Inapp
            for (PurchaseBean purchaseBean : getPurchase()) {
                if (!TextUtils.isEmpty(consumingOrder)) {
                    break;
                }
                consumingOrder = purchaseBean.getInAppPurchaseData();
                consumingPurchase = purchaseBean;

                try {
                    inAppPurchaseDataBean = new InAppPurchaseData(consumingOrder);
                    // A purchase whose state is not 0 is dropped without notifying the server, and
                    // the retry delay resets.
                    if (inAppPurchaseDataBean.getPurchaseState() != 0) {
                        removePurchase(purchaseBean);
                        periodIndex = 0;
                        consumingOrder = "";
                        consumingPurchase = null;
                        break;
                    }
                } catch (JSONException exp) {
                }

                // The callbacks clear the in-flight state so a later pass can pick a purchase;
                // onError does not remove the purchase, so it is retried.
                ICC_HTTPNet notifyServer = new ICC_HTTPNet() {
                    @Override
                    protected void onSuccess(JSONObject data) {
                        //通知成功移除該訂單
                        SDK_HUAWEI_V3_ConsumeService.this.removePurchase(consumingPurchase);
                        ICC_Logger.info(String.format("Consume purchase(%s) success", consumingOrder));

                        //reset，以不是等待的狀態回到最開始
                        periodIndex = 0;
                        consumingOrder = "";
                        consumingPurchase = null;
                    }

                    @Override
                    protected void onError(JSONObject errorData) {
                        ICC_Logger.info("                                             " + errorData.toString());

                        //reset，以不是等待的狀態回到最開始
                        periodIndex = 0;
                        consumingOrder = "";
                        consumingPurchase = null;
                    }
                };
                // With CHANNEL_NAME "HUAWEI_V3" this produces "BRIDGE.SDK_HUAWEI_V3.Notify".
                notifyServer.setParam("module", String.format("BRIDGE.SDK_%s.Notify", SDK_HUAWEI_V3.CHANNEL_NAME));
                notifyServer.setParam("productID", inAppPurchaseDataBean.getProductId());
                notifyServer.setParam("purchaseToken", inAppPurchaseDataBean.getPurchaseToken());
                notifyServer.setParam("requestId", inAppPurchaseDataBean.getDeveloperPayload());
                notifyServer.call(true);
            }

            ICC_Logger.debug("SDK_HUAWEI_ConsumeService sleep begin , Purchase queue size: " + getPurchase().size());
            try {
                // Sleeps PERIODS[periodIndex] seconds: 5 s at index 0, then 5, 5, 10 and so on,
                // staying at 20 s from index 11 until a reset sets periodIndex back to 0.
                Thread.sleep(PERIODS[periodIndex] * 1000);
                //Increment the retry period until the last one
                periodIndex = Math.min(periodIndex + 1, PERIODS.length - 1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ICC_Logger.debug("SDK_HUAWEI_ConsumeService sleep end , Purchase queue size: " + getPurchase().size());
        }
        ICC_Logger.debug("SDK_HUAWEI_ConsumeService Stop");
    }
}
