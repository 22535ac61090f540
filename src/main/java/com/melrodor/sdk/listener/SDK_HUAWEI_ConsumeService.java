/*
 * Runs one background thread that reports queued in-app purchases to the game server, one at a
 * time. Callers add PurchaseBean items under lockByte and wake the thread with notify. The thread
 * waits while the queue is empty, then works on a snapshot. It drops a purchase whose state is not
 * 0; otherwise it sends the product id, purchase token and developer payload to the notify module.
 * An item leaves the queue only when the server call succeeds, so failed items are retried after a
 * sleep that grows from 5 to 20 seconds.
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
 * Obtain all undelivered product and consume product.
 *
 */

class SDK_HUAWEI_ConsumeService extends Thread {

    /**
     * Created once by getInstance(IapClient); the no-argument getInstance only returns it.
     */
    private static SDK_HUAWEI_ConsumeService instance;
    /**
     * Lock for adding, removing and copying mPurchases; wait and notify use the thread object
     * itself instead.
     */
    protected static byte[] lockByte = new byte[0];
    protected ArrayList<PurchaseBean> mPurchases = new ArrayList<PurchaseBean>();

    private IapClient iapClient;
    private String consumingOrder;
    private PurchaseBean consumingPurchase = null;
    private InAppPurchaseData inAppPurchaseDataBean = null;

    /**
     * Sleep in seconds after each pass. periodIndex walks through the array and stays on the last
     * entry: the first three passes sleep 5 s, the next three 10 s, then 15 s, and from the tenth
     * pass on 20 s. Every server reply or dropped purchase resets the index to 0.
     */
    private static int[] PERIODS = {
            5, 5, 5,
            10, 10, 10,
            15, 15,15,
            20,20,20,
    };
    private int periodIndex = 0;
    private boolean isRun = true;

    private SDK_HUAWEI_ConsumeService(IapClient iapClient) {
        this.iapClient = iapClient;
    }

    /**
     * Throws an Error when called before getInstance(IapClient), so the IAP client must be
     * supplied first.
     */
    public static SDK_HUAWEI_ConsumeService getInstance() {
        if (null == instance) {
            throw new Error("First call must use SDK_HUAWEI_ConsumeService.getInstance(IapClient iapClient)");
        } else {
            return instance;
        }
    }

    /**
     * The client argument is used only on the first call; later calls ignore it.
     */
    public static SDK_HUAWEI_ConsumeService getInstance(IapClient iapClient) {
        if (null == instance) {
            instance = new SDK_HUAWEI_ConsumeService(iapClient);
        }
        return SDK_HUAWEI_ConsumeService.getInstance();
    }

    /**
     * Returns a copy so the worker can loop and make network calls without holding the lock while
     * other threads add or remove items.
     */
    public ArrayList<PurchaseBean> getPurchase() {
        synchronized (lockByte) {
            return new ArrayList<PurchaseBean>(mPurchases);
        }
    }

    public void addPurchases(ArrayList<PurchaseBean> purchases) {
        synchronized (lockByte) {
            for (PurchaseBean bean : purchases) {
                addPurchase(bean);
            }
        }
    }

    /**
     * Duplicates are found by equal toString() values and only logged. The thread is then started,
     * or left running, and notify wakes it if it is waiting for an empty queue.
     */
    public void addPurchase(PurchaseBean purchase) {

        synchronized (lockByte) {

            boolean contains = false;

            for (PurchaseBean bean : mPurchases) {
                if (bean.toString().equals(purchase.toString())) {
                    ICC_Logger.debug("SDK_HUAWEI_ConsumeService already have Purchase : " + purchase.getInAppPurchaseData());
                    contains = true;
                }
            }

            if (!contains) {
                ICC_Logger.debug("SDK_HUAWEI_ConsumeService add Purchase : " + purchase.getInAppPurchaseData());
                mPurchases.add(purchase);
            }

            this.start();
        }

        synchronized (this) {
            notify();
        }
    }

    /**
     * ArrayList.remove matches by equals, not by the toString comparison used in addPurchase, and
     * returns false if the item is already gone.
     */
    public boolean removePurchase(PurchaseBean purchase) {
        synchronized (lockByte) {
            return mPurchases.remove(purchase);
        }
    }

    @Override
    public synchronized void start() {
        // Calling start on a running thread would throw IllegalThreadStateException, so repeated
        // addPurchase calls return here.
        if (isAlive()) {
            return;
        }
        super.start();
    }

    @Override
    public void run() {
        // Thread.run does nothing here because the constructor gave the thread no Runnable.
        super.run();

        while (isRun){

            // Waits on this thread object until addPurchase calls notify. The empty check is
            // repeated inside the monitor so that an item added just before does not cause a wait.
            if(getPurchase().size() == 0){
                try {
                    synchronized (this){
                        if (mPurchases.isEmpty()) this.wait();
                    }
                } catch (InterruptedException e) {
                    ICC_Logger.error("SDK_HUAWEI_ConsumeService run error : " + e.getMessage());
                }
            }

            for (PurchaseBean bean : getPurchase()) {

                // A non-empty consumingOrder means a server call is still pending, so no second
                // order is sent until its onSuccess or onError clears the fields.
                if (!TextUtils.isEmpty(consumingOrder)) {
                    break;
                }

                consumingOrder = bean.getInAppPurchaseData();
                consumingPurchase = bean;

                try {
                    inAppPurchaseDataBean = new InAppPurchaseData(consumingOrder);

                    // A purchase whose state is not 0 is removed without a server call, and the
                    // backoff restarts at 5 seconds.
                    if (inAppPurchaseDataBean.getPurchaseState() != 0) {
                        removePurchase(bean);
                        periodIndex = 0;
                        consumingOrder = "";
                        consumingPurchase = null;
                        break;
                    }
                } catch (JSONException e) {

                }

                // Both callbacks clear the consuming fields and reset the backoff. Only onSuccess
                // removes the purchase, so after an error it is sent again on a later pass.
                ICC_HTTPNet net = new ICC_HTTPNet(){

                    @Override
                    protected void onSuccess(JSONObject data) {

                        // 通知成功 ...
                        removePurchase(consumingPurchase);

                        ICC_Logger.info(String.format("Consume purchase(%s) success", consumingOrder));

                        periodIndex = 0;
                        consumingOrder = "";
                        consumingPurchase = null;

                    }

                    @Override
                    protected void onError(JSONObject data) {

                        ICC_Logger.info("                                             " + data.toString());

                        periodIndex = 0;
                        consumingOrder = "";
                        consumingPurchase = null;
                    }
                };

                // The module name embeds SDK_HUAWEI.CHANNEL_NAME; requestId is the developer
                // payload set in SDK_HUAWEI.onPay.
                net.setParam("module", String.format("BRIDGE.SDK_%s.Notify", SDK_HUAWEI.CHANNEL_NAME));
                net.setParam("productID", inAppPurchaseDataBean.getProductId());
                net.setParam("purchaseToken", inAppPurchaseDataBean.getPurchaseToken());
                net.setParam("requestId", inAppPurchaseDataBean.getDeveloperPayload());

                net.call(true);
            }

            ICC_Logger.debug("SDK_HUAWEI_ConsumeService sleep begin , Purchase queue size: " + getPurchase().size());

            try {
                // Sleeps PERIODS[periodIndex] seconds, for example 10000 ms at index 3, then
                // advances the index, capped at the last entry.
                Thread.sleep(PERIODS[periodIndex] * 1000);
                periodIndex = Math.min((periodIndex + 1),PERIODS.length - 1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ICC_Logger.debug("SDK_HUAWEI_ConsumeService sleep end , Purchase queue size: " + getPurchase().size());

        }

        ICC_Logger.debug("SDK_HUAWEI_ConsumeService Stop");
    }
}
