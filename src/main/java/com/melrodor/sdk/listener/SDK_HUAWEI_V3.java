/*
 * Connects the HMS game, account, IAP and update services to the ICC_SDKChannel lifecycle. onInit
 * runs the HMS app init; on success it creates the IAP client, hands that client to the consume
 * service, checks for an app update and queues owned consumable purchases. Login and payment each
 * start an Activity for a result. onActivityResult then parses the returned Intent and completes
 * the ICC_SDKChannelResult saved by onLoginStart or onPay, so one of those must run before its
 * result comes back. Every owned purchase found by queryPurchases goes into the consume service
 * queue, which notifies the game server in the background.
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

public class SDK_HUAWEI_V3 extends ICC_SDKChannel {

    /**
     * Also read by the consume service to build the server module name, and passed as the first
     * argument of every Utils.getValue failure message here.
     */
    protected static final String CHANNEL_NAME = "HUAWEI_V3";
    private String sessionId = null;

    private String playerId;
    private AuthAccount authAccount;
    private IapClient iapClient;
    /**
     * Hold the pending results between starting an Activity and onActivityResult; a second login
     * or payment started before the first returns replaces the saved result.
     */
    private ICC_SDKChannelResult loginResult, payResult;

    private SDK_HUAWEI_V3(Activity activity) {
        super(activity, CHANNEL_NAME);
    }

    /**
     * Creates the shared `instance` on the first call only, so only the first Activity is used;
     * later calls return the same object whatever their argument.
     */
    public static ICC_SDKInterface getInstance(Activity activity) {
        if (instance == null) {
            instance = new SDK_HUAWEI_V3(activity);
        }
        return instance;
    }

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Runs JosAppsClient.init with the game auth scope and the anti-addiction callback; result
     * receives 0 on success, or -4001 with a message on failure.
     */
    public void huaweiSdkInit(final ICC_SDKChannelResult result) {
        JosAppsClient appsClient = JosApps.getJosAppsClient(activity);
        AppParams appParams = new AppParams();
        appParams.setAuthScope(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME);
        appParams.setAntiAddictionCallback(antiAddictionCallback);
        final Task<Void> initTask = appsClient.init(appParams);
        initTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                setIsInit(true);

                // iapClient is only assigned here, so onPay and queryPurchases depend on init
                // having succeeded first.
                iapClient = Iap.getIapClient(activity);
                // Creates the consume service singleton with this client; the no-argument
                // getInstance() used in queryPurchases depends on this call having run first.
                SDK_HUAWEI_ConsumeService.getInstance(iapClient);

                checkUpdate();

                // A null token starts the owned-purchase query at its first page, so consumable
                // purchases still owned from earlier sessions are queued for server notification.
                queryPurchases(null);
                result.setValue(0, "初始化成功");
            }
        });
        initTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    int returnCode = ((ApiException) e).getStatusCode();
                    // The log treats this status as a refusal of the privacy agreement; the
                    // process exits without ever setting result.
                    if (returnCode == 7401) {
                        ICC_Logger.error("用户拒绝了隐私协议！！！！！！！！！！！！！！！！！");
                        System.exit(0);
                    } else if (returnCode == 907135003) {
                        huaweiSdkInit(result);
                        return;
                    }
                }
                // Any other ApiException status, and any exception of another type, ends here as
                // -4001.
                result.setValue(-4001, Utils.getValue(CHANNEL_NAME, "初始化失败", e.getMessage()));
            }
        });
    }

    @Override
    public void onInit(ICC_SDKChannelResult result) {
        huaweiSdkInit(result);
    }

    @Override
    public void login(ICC_Callback callback) {
        super.login(callback, true);
    }

    /**
     * 登录
     */
    @Override
    public void onLoginStart(ICC_SDKChannelResult result) {
        // Saved so that onActivityResult can complete it after the sign-in screen returns under
        // REQ_CODE_LOGIN; the request asks for an authorization code.
        loginResult = result;
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setAuthorizationCode().createParams();
        AccountAuthService service = AccountAuthManager.getService(activity, authParams);
        activity.startActivityForResult(service.getSignInIntent(), Constants.REQ_CODE_LOGIN);
    }

    @Override
    public void onLoginSuccess(JSONObject data) {

    }

    @Override
    public void pay(String param, ICC_Callback callback) {
        super.pay(param, callback, true);
    }

    /**
     * 支付
     */
    @Override
    public void onPay(ICC_SDKChannelResult payResult) {
        // Kept in the field because the purchase screen answers later in onActivityResult; the
        // callbacks below read the field, which holds this same object.
        this.payResult = payResult;

        ProductItem mProductItem = new ProductItem();
        mProductItem.setProductID(payResult.getString("productID"));
        mProductItem.setProductName(payResult.getString("productName"));
        mProductItem.setAmount(payResult.getString("amount"));
        mProductItem.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        // requestId travels to HMS as the developer payload; the consume service later reads it
        // back and sends it to the server as requestId.
        mProductItem.setDeveloperPayload(payResult.getString("requestId"));
        // The product is priced by amount as an in-app consumable; on success with a resolvable
        // status the payment page opens under REQ_CODE_BUYWITHPRICE, and the outcome arrives in
        // onActivityResult.
        IapRequestHelper.createPurchaseIntentWithPrice(iapClient, mProductItem, new IapApiCallback<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult purchaseResult) {
                // A null result or a null status cannot open a payment page, so each is reported
                // as -4001 with a fixed reason text.
                if (null == purchaseResult) {//支付失败
                    SDK_HUAWEI_V3.this.payResult.setValue(-4001,
                            Utils.getValue(
                                    CHANNEL_NAME,
                                    "支付失败",
                                    "PurchaseIntentResult is null"
                            )
                    );
                } else {
                    Status status = purchaseResult.getStatus();
                    if (null == status) {//支付失败
                        SDK_HUAWEI_V3.this.payResult.setValue(-4001,
                                Utils.getValue(
                                        CHANNEL_NAME,
                                        "支付失败",
                                        "getStatus is null"
                                )
                        );
                    } else {
                        // 拉起支付页面
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(activity, Constants.REQ_CODE_BUYWITHPRICE);
                            } catch (IntentSender.SendIntentException exp) {
                                //支付失败
                                SDK_HUAWEI_V3.this.payResult.setValue(-4001,
                                        Utils.getValue(
                                                CHANNEL_NAME,
                                                "支付失败",
                                                exp.getMessage()
                                        )
                                );
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                // ExceptionHandle.handle turns the exception into a code; for 60051 (already
                // owned, per the note below) the owned purchases are queried again so that product
                // is consumed. The payment itself is still reported as failed.
                int result = ExceptionHandle.handle(activity, e);
                if (result != 0) {
                    // 商品已拥有
                    if (result == 60051) {
                        queryPurchases(null);
                    }
                }
                SDK_HUAWEI_V3.this.payResult.setValue(-4001,
                        Utils.getValue(
                                CHANNEL_NAME,
                                "支付失败",
                                e.getMessage()
                        )
                );
            }
        });
    }

    @Override
    public void logout(ICC_Callback callback) {
        super.logout(callback, true);
    }

    /**
     * 切换账号
     */
    @Override
    public void onLogoutStart(final ICC_SDKChannelResult result) {
        // Signs out using the same auth parameters as login; onComplete reports success whether
        // the sign-out task succeeded or failed.
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setAuthorizationCode().createParams();
        AccountAuthService service = AccountAuthManager.getService(activity, authParams);
        Task<Void> task = service.signOut();
        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                result.setValue(0, "切换账号成功");
            }
        });
    }

    @Override
    public void onLogoutSuccess() {

    }

    @Override
    public void exit(ICC_Callback callback) {
        super.exit(callback, true);
    }

    /**
     * 退出
     */
    @Override
    public void onExitStart(ICC_SDKChannelResult result) {
        // Exit needs no HMS call, so success is reported immediately.
        result.setValue(0, "退出成功");
    }

    @Override
    public void onExitSuccess() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles the result first; after that, only the two request codes used by
        // onLoginStart and onPay are acted on.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constants.REQ_CODE_LOGIN) {
            // Sign-in succeeds in two steps: first the account from the Intent, then the game
            // player. loginResult is completed only when the player task finishes.
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                authAccount = authAccountTask.getResult();

                Task<Player> task = Games.getPlayersClient(activity).getGamePlayer(true);
                task.addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        playerId = player.getPlayerId();

                        ICC_Logger.error("\t\t\t\t\t\t playerId> " + playerId);
                        ICC_Logger.error("\t\t\t\t\t\t UnionID> " + player.getUnionId());

                        // The player id, signing timestamp, level, player sign, openId with its
                        // sign, and unionId are handed to the caller through loginResult before
                        // code 0 completes the login.
                        loginResult.setParam("playerId", playerId);
                        loginResult.setParam("ts", player.getSignTs());
                        loginResult.setParam("playerLevel", player.getLevel());
                        loginResult.setParam("playerSSign", player.getPlayerSign());
                        loginResult.setParam("openId", player.getOpenId());
                        loginResult.setParam("openIdSign", player.getOpenIdSign());
                        loginResult.setParam("unionId", player.getUnionId());

                        loginResult.setValue(0, "登录成功");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        loginResult.setValue(-4001,
                                Utils.getValue(
                                        CHANNEL_NAME,
                                        "登录失败",
                                        exception.getMessage()
                                )
                        );
                    }
                });
            } else {
                // When sign-in fails, the task's exception message becomes the failure detail.
                loginResult.setValue(-4001,
                        Utils.getValue(
                                CHANNEL_NAME,
                                "登录失败",
                                authAccountTask.getException().getMessage()
                        )
                );
            }
        }
        if (requestCode == Constants.REQ_CODE_BUYWITHPRICE) {
            // Without an Intent no purchase result can be parsed, so the payment is reported as
            // failed and nothing else runs.
            if (null == data) {//支付失败
                payResult.setValue(-4001,
                        Utils.getValue(
                                CHANNEL_NAME,
                                "支付失败",
                                "data is null"
                        )
                );
                return;
            }
            // A new client is taken from the Activity just to parse the Intent; the iapClient
            // field is left as it is.
            IapClient iapClient = Iap.getIapClient(activity);
            PurchaseResultInfo purchaseResultInfo = iapClient.parsePurchaseResultInfoFromIntent(data);
            // For example, 60000 maps to -3102 "支付取消"; 0 reports success; -1, 1 and 60051 query
            // owned purchases again and then report -4001; every other code is -4001 with HMS's
            // error message.
            switch (purchaseResultInfo.getReturnCode()) {
                case 60000: //支付取消
                    payResult.setValue(-3102,
                            "支付取消"
                    );
                    break;
                case -1:
                case 1:
                case 60051:  //订单已支付
                    // Re-querying puts any purchase that did go through into the consume queue,
                    // even though the caller is told the payment failed.
                    queryPurchases(null);
                    payResult.setValue(-4001,
                            Utils.getValue(
                                    CHANNEL_NAME,
                                    "支付失败",
                                    purchaseResultInfo.getErrMsg()
                            )
                    );
                    break;
                default:
                    payResult.setValue(-4001,
                            Utils.getValue(
                                    CHANNEL_NAME,
                                    "支付失败",
                                    purchaseResultInfo.getErrMsg()
                            )
                    );
                    break;
                case 0: //订单支付成功
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    String inAppPurchaseDataSignature = purchaseResultInfo.getInAppDataSignature();
                    // The caller hears of success at once; the server learns of the purchase only
                    // when the following queryPurchases adds it to the consume queue.
                    payResult.setValue(0, "支付成功");
                    queryPurchases(null);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The floating buoy is shown on every resume and hidden on every pause.
        showFloatWindowNewWay();
    }

    @Override
    public void onPause() {
        super.onPause();

        hideFloatWindowNewWay();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * HMS invokes onExit when anti-addiction rules end play; the process is then terminated.
     */
    public AntiAddictionCallback antiAddictionCallback = new AntiAddictionCallback() {
        @Override
        public void onExit() {
            System.exit(0);
        }
    };

    /**
     * Fetches owned consumable purchases one page at a time; a null continuationToken asks for the
     * first page.
     */
    private void queryPurchases(final String continuationToken) {
        // type: 0 : consumable ，1 : non-consumable.
        IapRequestHelper.obtainOwnedPurchases(iapClient, IapClient.PriceType.IN_APP_CONSUMABLE, continuationToken, new IapApiCallback<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // An empty or missing result is only logged; nothing is queued.
                if (result == null || result.getInAppPurchaseDataList() == null) {
                    ICC_Logger.info(" query purchases is null");
                    return;
                }
                List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                List<String> signatureList = result.getInAppSignature();
                for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                    String inAppPurchaseDataStr = inAppPurchaseDataList.get(i);
                    // The signature list is read at the same index as the data list, so the two
                    // lists are expected to have the same length and order.
                    String signatureString = signatureList.get(i);
                    // addPurchase skips an entry whose toString equals one already queued, and
                    // wakes the service thread.
                    SDK_HUAWEI_ConsumeService.getInstance().addPurchase(new PurchaseBean(inAppPurchaseDataStr, signatureString));
                }

                // A non-empty token means more pages; each recursive call fetches and queues the
                // next page until the token is empty.
                if (!TextUtils.isEmpty(result.getContinuationToken())) {//分批遍历继续
                    queryPurchases(result.getContinuationToken());
                }
            }

            @Override
            public void onFail(Exception e) {
                // Query failures are only logged; queued purchases are left unchanged.
                ICC_Logger.info("obtainOwnedPurchases, type=0, " + e.getMessage());
            }
        });
    }

    /**
     * Asks the HMS update client for update info; when the returned Intent carries an
     * ApkUpgradeInfo the update dialog is shown, with false as its last argument.
     */
    public void checkUpdate() {
        final AppUpdateClient client = JosApps.getAppUpdateClient(activity);
        client.checkAppUpdate(activity, new CheckUpdateCallBack() {

            @Override
            public void onUpdateInfo(Intent intent) {

                if (intent != null) {
                    // -1 is the default when the extra is absent; status, failcause and failreason
                    // are only used in the log line below.
                    int status = intent.getIntExtra("status", -1);
                    int failcause = intent.getIntExtra("failcause", -1);
                    String failreason = intent.getStringExtra("failreason");
                    Serializable object = intent.getSerializableExtra("updatesdk_update_info");
                    if (object instanceof ApkUpgradeInfo) {
                        client.showUpdateDialog(activity, (ApkUpgradeInfo) object, false);
                    }
                    ICC_Logger.info("check update failed " + String.format("(%d %d %s)", status, failcause, failreason));
                }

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
