/*
 * Adapts the HMS game, account and in-app purchase APIs to the ICC_SDKChannel base as the
 * "HUAWEI_V3" channel. Init sets up the game client. It then creates the IAP client and the shared
 * SDK_HUAWEI_ConsumeService, starts an app update check and queries owned consumables. Login and
 * payment each store their ICC_SDKChannelResult in a field and open a system screen. They finish
 * in onActivityResult, which routes by request code. Owned purchases that are not yet consumed are
 * queued on the consume service, which reports them to the server in the background; they are
 * found after init, after a payment and on some payment errors.
 */
package com.melrodor.sdk.listener;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.melrodor.sdk.ICC_Callback;
import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.utils.Utils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 华为的SDK渠道模块
 */

public class SDK_HUAWEI extends ICC_SDKChannel {

    /**
     * Channel name passed to the base class. It is the prefix of every error built by
     * Utils.getValue and part of the server notify module name in SDK_HUAWEI_ConsumeService.
     */
    protected static final String CHANNEL_NAME = "HUAWEI_V3";

    private String sessionId = null;

    /**
     * Held from onLoginStart until the sign-in or player lookup reports the outcome; a new login
     * replaces it.
     */
    private ICC_SDKChannelResult loginResult;

    /**
     * Held from onPay until the purchase intent callback or onActivityResult reports the outcome,
     * so only the latest payment can be answered.
     */
    private ICC_SDKChannelResult payResult;

    private AuthAccount authAccount;

    /**
     * Set only when init succeeds; onPay and queryPurchases pass it on unchanged, so before that
     * they pass null.
     */
    private IapClient iapClient;

    private String playerId;


    //获取单例
    public static ICC_SDKInterface getInstance(Activity context) {
        // Creates the channel on the first call only; later calls return the existing object and
        // ignore the activity passed in.
        if (instance == null) {
            instance = new SDK_HUAWEI(context);
        }
        return instance;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Registered with the game client during init; when the SDK signals an exit this ends the
     * whole process, so no result callback runs.
     */
    public AntiAddictionCallback antiAddictionCallback = new AntiAddictionCallback() {
        @Override
        public void onExit() {
            System.exit(0);
        }
    };

    private SDK_HUAWEI(Activity context) {
        super(context, CHANNEL_NAME);
    }


    /**
     * Starts the game client init as a task and reports through result only from the task
     * listeners, never before this method returns.
     */
    public void huaweiSdkInit(final ICC_SDKChannelResult result) {
        //游戏应用场景初始化
        JosAppsClient appsClient = JosApps.getJosAppsClient(this.activity);

        //游戏相关参数配置
        AppParams appParams = new AppParams();
        //配置游戏身份认证参数
        appParams.setAuthScope(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME);
        //配置游戏防沉迷回调
        appParams.setAntiAddictionCallback(antiAddictionCallback);
        //Game manually init
        Task<Void> initTask = appsClient.init(appParams);
        // Order matters here. The consume service must be created with the IAP client before
        // queryPurchases, because queryPurchases adds to it through the no-argument getInstance,
        // which throws an Error if the service was never created. Success is reported once the
        // update check and purchase query have been started, not finished.
        initTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void res) {
                //初始化成功

                setIsInit(true);

                iapClient = Iap.getIapClient(activity);

                SDK_HUAWEI_ConsumeService.getInstance(iapClient);

                // 检测 版本升级
                checkUpdate();

                //查询未消耗订单数据
                queryPurchases(null);

                result.setValue(0, "初始化成功");
            }
        });
        initTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                //初始化异常处理
                if (exception instanceof ApiException) {
                    int returnCode = ((ApiException) exception).getStatusCode();
                    // Code 7401 is logged as the user refusing the privacy agreement and ends the
                    // process. Code 907135003 reruns the whole init with the same result object
                    // and returns, so the caller hears nothing until a later attempt succeeds or
                    // fails with another code. Every other failure, including a non-ApiException,
                    // is reported as -4001.
                    if (returnCode == 7401) {
                        ICC_Logger.error("用户拒绝了隐私协议！！！！！！！！！！！！！！！！！");
                        System.exit(0);
                    } else if (returnCode == 907135003) {
                        //重新初始化
                        huaweiSdkInit(result);
                        return;
                    }
                }
                result.setValue(-4001, Utils.getValue(CHANNEL_NAME, "初始化失败", exception.getMessage()));
            }
        });

    }


    /**
     * 初始化时
     *
     * @param result 回调
     */
    @Override
    public void onInit(ICC_SDKChannelResult result) {
        huaweiSdkInit(result);
    }

    /**
     * 重写登陆
     *
     * @param callback 登陆返回
     */
    @Override
    public void login(ICC_Callback callback) {
        super.login(callback, true);
    }

    /**
     * 登陆开始时
     *
     * @param result 回调
     */
    @Override
    public void onLoginStart(ICC_SDKChannelResult result) {

        // Stored so onActivityResult can finish this login when the sign-in screen returns with
        // REQ_CODE_LOGIN.
        loginResult = result;

        // Requests an authorization code with the default account scope; the sign-in intent
        // started below is parsed in onActivityResult.
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setAuthorizationCode().createParams();
        AccountAuthService mAuthManager = AccountAuthManager.getService(activity, authParams);

        //唤起UI拉起登录页面
        activity.startActivityForResult(mAuthManager.getSignInIntent(), Constants.REQ_CODE_LOGIN);
    }

    /**
     * 支付
     *
     * @param params   支付参数，部分参数为真实支付参数：productID ，transactionID
     * @param callback 回调
     */
    @Override
    public void pay(String params, ICC_Callback callback) {
        super.pay(params, callback, true);
    }


    @Override
    public void onPay(ICC_SDKChannelResult result) {

        payResult = result;

        // The developer payload carries the caller's requestId. SDK_HUAWEI_ConsumeService later
        // reads it back from the purchase data and sends it to the server as requestId, which ties
        // the server order to this payment. Product id, name and amount are copied from the pay
        // parameters as strings.
        ProductItem item = new ProductItem();
        item.setProductID(payResult.getString("productID"));
        item.setProductName(payResult.getString("productName"));
        item.setAmount(payResult.getString("amount"));
        item.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        item.setDeveloperPayload(payResult.getString("requestId"));

        IapRequestHelper.createPurchaseIntentWithPrice(iapClient,
                item,
                new IapApiCallback<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(PurchaseIntentResult result) {

                        if (result == null) {
                            payResult.setValue(-4001, Utils.getValue(CHANNEL_NAME, "支付失败", "PurchaseIntentResult is null"));
                            return;
                        }

                        Status status = result.getStatus();
                        if (status == null) {
                            payResult.setValue(-4001, Utils.getValue(CHANNEL_NAME, "支付失败", "getStatus is null"));
                            return;
                        }

                        // Only a status with a resolution opens the checkout screen; its outcome
                        // arrives in onActivityResult with REQ_CODE_BUYWITHPRICE.
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(activity,
                                        Constants.REQ_CODE_BUYWITHPRICE);
                            } catch (IntentSender.SendIntentException exp) {
                                payResult.setValue(-4001, Utils.getValue(CHANNEL_NAME, "支付失败", exp.getMessage()));
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // ExceptionHandle.handle turns the exception into a return code. For
                        // 60051, owned purchases are queried so they reach the consume queue. The
                        // payment is reported as failed in every case.
                        int returnCode = ExceptionHandle.handle(activity, e);

                        if (returnCode == 60051) {
                            //商品已拥有，发起查询
                            queryPurchases(null);
                        }

                        payResult.setValue(-4001, Utils.getValue(CHANNEL_NAME, "支付失败", e.getMessage()));
                    }
                });

    }

    /**
     * 登出切换账号时
     *
     * @param callback 回调
     */
    @Override
    public void logout(ICC_Callback callback) {
        super.logout(callback, true);
    }

    /**
     * SDK登出时
     *
     * @param result 回调
     */
    @Override
    public void onLogoutStart(final ICC_SDKChannelResult result) {

        // Builds the same auth service as login in order to sign out. The result is reported as 0
        // from onComplete, which runs whether sign-out succeeded or failed.
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setAuthorizationCode().createParams();
        AccountAuthService mAuthManager = AccountAuthManager.getService(activity, authParams);
        mAuthManager.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                result.setValue(0, "切换账号成功");
            }
        });
    }

    /**
     * 退出时
     *
     * @param callback 回调
     */
    @Override
    public void exit(ICC_Callback callback) {
        super.exit(callback, true);
    }

    /**
     * SDK退出时
     *
     * @param result 回调
     */
    @Override
    public void onExitStart(ICC_SDKChannelResult result) {
        // Exit needs no SDK call, so success is reported at once.
        result.setValue(0, "退出成功");
    }

    /**
     * 华为登陆及支付结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Login branch. A successful sign-in is followed by a game player lookup, and only that
        // lookup's listeners report to loginResult. A failed sign-in reports the task's exception
        // message as -4001.
        if (requestCode == Constants.REQ_CODE_LOGIN) {

            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                // The sign-in is successful.
                authAccount = authAccountTask.getResult();
                PlayersClientImpl client = Games.getPlayersClient(activity);

                // The player ids, signatures, sign timestamp and level are copied into loginResult
                // before setValue(0), so the caller receives them together with the success code.
                client.getGamePlayer(true)
                        .addOnSuccessListener(new OnSuccessListener<Player>() {
                            @Override
                            public void onSuccess(Player player) {
                                playerId = player.getPlayerId();

                                ICC_Logger.error("\t\t\t\t\t\t playerId> " + playerId);
                                ICC_Logger.error("\t\t\t\t\t\t UnionID> " + player.getUnionId());

                                loginResult.setParam("playerId", playerId);
                                loginResult.setParam("ts", player.getSignTs());
                                loginResult.setParam("playerLevel", player.getLevel());
                                loginResult.setParam("playerSSign", player.getPlayerSign());

                                loginResult.setParam("openId", player.getOpenId());
                                loginResult.setParam("openIdSign", player.getOpenIdSign());

                                loginResult.setParam("unionId", player.getUnionId());
                                loginResult.setValue(0, "登录成功");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {

                            @Override
                            public void onFailure(Exception e) {
                                loginResult.setValue(-4001, Utils.getValue(CHANNEL_NAME, "登录失败", e.getMessage()));
                            }
                        });

            } else {
                // The sign-in failed.
                loginResult.setValue(-4001, Utils.getValue(CHANNEL_NAME, "登录失败", authAccountTask.getException().getMessage()));
            }

        }

        // Payment branch, reached when the checkout screen opened from onPay returns.
        if (requestCode == Constants.REQ_CODE_BUYWITHPRICE) {

            if (data == null) {
                payResult.setValue(-4001, Utils.getValue(CHANNEL_NAME, "支付失败", "data is null"));
                return;
            }

            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this.activity).parsePurchaseResultInfoFromIntent(data);
            // The return code picks the outcome. 60000 becomes -3102, payment cancelled. 0 leaves
            // the switch as a success. -1, 1 and 60051 first query owned purchases and then fall
            // through to default, which reports -4001 with the SDK error message, as does any
            // other code.
            switch (purchaseResultInfo.getReturnCode()) {
                case 60000:
                    payResult.setValue(-3102, "支付取消");
                    return;
                case 0:
                    break;
                case -1:
                case 1:
                case 60051:

                    //获取未处理的订单
                    queryPurchases(null);
                default:

                    payResult.setValue(-4001, Utils.getValue(CHANNEL_NAME, "支付失败", purchaseResultInfo.getErrMsg()));
                    return;

            }
            //支付成功之后的处理逻辑
            purchaseResultInfo.getInAppPurchaseData();
            purchaseResultInfo.getInAppDataSignature();


            // After a success, owned purchases are queried so the new order is queued on
            // SDK_HUAWEI_ConsumeService and reported to the server in the background.
            payResult.setValue(0, "支付成功");

            queryPurchases(null);
        }

    }

    /**
     * SDK启动时
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * SDK停止时
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * SDK恢复时
     */
    @Override
    public void onResume() {
        super.onResume();

        // The floating game window is shown while the activity is resumed and hidden again in
        // onPause.
        showFloatWindowNewWay();
    }

    /**
     * SDK暂停时
     */
    @Override
    public void onPause() {
        super.onPause();
        hideFloatWindowNewWay();
    }


    /**
     * SDK销毁时
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * 执行初始化逻辑
     *
     * @param activity Activity参数
     */
    @Override
    public void init(Activity activity) {
    }

    @Override
    public void onLoginSuccess(JSONObject data) {

    }

    @Override
    public void onExitSuccess() {

    }

    @Override
    public void onLogoutSuccess() {

    }

    /**
     * 查询未消耗的订单
     * 补单
     */
    private void queryPurchases(String continuationToken) {
        // Fetches owned consumables page by page. Each purchase data string is paired with the
        // signature at the same index and queued on the consume service, whose addPurchase skips
        // duplicates. A non-empty continuation token triggers a recursive call for the next page.
        // Failures and empty results are only logged.
        IapRequestHelper.obtainOwnedPurchases(iapClient, IapClient.PriceType.IN_APP_CONSUMABLE, continuationToken, new IapApiCallback<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // Obtain the execution result.
                if (result != null && result.getInAppPurchaseDataList() != null) {

                    List<String> purchaseDataList = result.getInAppPurchaseDataList();
                    List<String> dataSignatureList = result.getInAppSignature();

                    for (int i = 0; i < purchaseDataList.size(); i++) {

                        //这里就是购买成功后，产生的InAppPurchaseData，是一个Json串，需要后续处理
                        String purchaseData = purchaseDataList.get(i);
                        String dataSignature = dataSignatureList.get(i);

                        SDK_HUAWEI_ConsumeService.getInstance().addPurchase(new PurchaseBean(purchaseData, dataSignature));

                    }

                    if (!TextUtils.isEmpty(result.getContinuationToken())) {

                        queryPurchases(result.getContinuationToken());
                    }
                } else {
                    ICC_Logger.info(" query purchases is null");
                }
            }

            @Override
            public void onFail(Exception e) {
                ICC_Logger.info("obtainOwnedPurchases, type=0, " + e.getMessage());
            }
        });
    }

    /**
     * Asks the update client to check for a newer app version; only onUpdateInfo acts, and the
     * other callbacks are empty.
     */
    public void checkUpdate() {

        final AppUpdateClient updateClient = JosApps.getAppUpdateClient(this.activity);
        updateClient.checkAppUpdate(this.activity, new CheckUpdateCallBack() {

            @Override
            public void onUpdateInfo(Intent intent) {
                if (intent == null) {
                    return;
                }
                // Missing extras fall back to -1 or null. When the update info is an
                // ApkUpgradeInfo the update dialog is shown. The three status values are logged on
                // every call, whether or not an update exists.
                int status = intent.getIntExtra("status", -1);
                int rtnCode = intent.getIntExtra("failcause", -1);
                String rtnMessage = intent.getStringExtra("failreason");
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");

                if (info instanceof ApkUpgradeInfo) {
                    updateClient.showUpdateDialog(activity, (ApkUpgradeInfo) info, false);
                }

                ICC_Logger.info("check update failed " + String.format("(%d %d %s)", status, rtnCode, rtnMessage));
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {

            }

            @Override
            public void onMarketStoreError(int i) {

            }

            @Override
            public void onUpdateStoreError(int i) {

            }
        });
    }


    private void showFloatWindowNewWay() {
        Games.getBuoyClient(activity).showFloatWindow();
    }


    private void hideFloatWindowNewWay() {
        Games.getBuoyClient(activity).hideFloatWindow();
    }
}
