/*
 * Connects a Cocos2d-x Lua game to Google Play in-app billing and to rewarded-video and
 * interstitial ads. Static entry points called from Lua store a Lua function handle in
 * luaCallBack, move to the UI thread and call instance methods on sInstance; results go back to
 * Lua on the GL thread through runNativeCallback. A purchase runs launchPurchaseFlow, then
 * mPurchaseFinishedListener, then consumeAsync, then mConsumeFinishedListener, which sends the
 * purchase details as JSON. queryUnFinshed consumes owned products listed in SKU_PRICES and
 * reports them to a global Lua function instead. The constructor and onCreate must run before any
 * static method, since every static method dereferences sInstance and the helper and ad objects
 * onCreate creates.
 */
package com.evvelio.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayUtil {


    /**
     * Created in onCreate and set to null in onDestroy; every billing listener checks it for null
     * and stops, sending "-1" to Lua on the purchase and consume paths.
     */
    IabHelper mHelper;
    public static final String TAG = "GPlayIABP";
    /**
     * Request code given to launchPurchaseFlow; handleActivityResult reads the purchase extras
     * only for this code.
     */
    static final int RC_REQUEST = 10001;
    private Activity mActivity;
    static boolean isDebug =false;//正式
    private static GooglePayUtil sInstance;
    /**
     * Handle of the Lua function that gets results; buyProduct and the rewarded-video entry points
     * overwrite it, so a new request redirects any result still pending from an earlier one, while
     * the interstitial entry points never touch it.
     */
    private static int luaCallBack = 0;//Lua 回调
    // The handler that last got a result. A rewarded video's handler gets the close and then the
    // reload, so a handler is released only once a result goes to another one.
    private static int lastLuaCallBack = 0;
    /**
     * Set by buyGooglePlayProduct and copied into the JSON of both consume listeners, so restored
     * purchases carry the value from the latest buy in this process; before any buy it is null,
     * and JSONObject.put with a null value leaves the key out.
     */
    private static String pkId ;
    /**
     * Keys are the product ids that the inventory check consumes; a product missing here is never
     * restored. Iteration order of the HashMap is unspecified, so restored consumptions start in
     * no fixed order.
     */
    private  static final Map<String, Double> SKU_PRICES = new HashMap<String, Double>() {{
        //VipSubscribe
        put("game_vip_slots_1",0.99);
        put("game_vip_slots_2",0.99);
        put("game_vip_slots_3",4.99);
        put("game_vip_slots_4",9.99);
        put("game_vip_slots_5",19.99);
        put("game_vip_slots_6",29.99);
        //common
        put("game_slots_0_99",0.99);
        put("game_slots_1_99",1.99);
        put("game_slots_2_99",2.99);
        put("game_slots_3_99",3.99);
        put("game_slots_4_99",19.99);
        put("game_slots_5_99",29.99);
        put("game_slots_6_99",39.99);
        put("game_slots_7_99",198.00);
        put("game_slots_8_99",298.00);
        put("game_slots_9_99",398.00);
        //new
        put("game_gift_pack_1",0.99);
        put("game_gift_pack_2",1.99);

    }};
    /**
     * Every static method goes through sInstance, so a second construction redirects all of them
     * to the newer activity.
     */
    public GooglePayUtil(Activity activity) {
        mActivity = activity;
        sInstance = this;

    }
    public void updateUi() {

    }

    /**
     * One JSON object shared by all rewarded-video events; each event overwrites "rewarde" and
     * "loaded", and the close sends whatever they hold. Example: loaded, opened, started,
     * onRewarded (rewarde true), completed, closed sends {"rewarde":true,"loaded":true}; closing
     * before onRewarded sends rewarde false.
     */
    JSONObject adparam;
    // 广告
    InterstitialAd mInterstitialAd;
    //视频激励广告
    RewardedVideoAd mRewardedVideoAd;

    Inventory mInventory = null;

    boolean rewarde = false;

    void setWaitScreen(boolean set) {

    }


    /**
     * Only logs; nothing reaches Lua or the user from here.
     */
    void complain(String message) {
        Log.e(TAG, "**** Error: " + message);
    }

    /**
     * Must run after the constructor and before any Lua call: it starts the asynchronous billing
     * setup, registers the ad listeners and requests the first ads.
     */
    public void onCreate(Bundle savedInstanceState) {
        MobileAds.initialize(mActivity, "ca-app-pub-0000000000000000~0000000000");
        // 初始化参数 base64EncodedPublicKey 是在管理中心申请应用的生成的，用于做IAP支付验证。
        String base64EncodedPublicKey = "public key";
        Log.d(TAG, "base64EncodedPublicKey"+base64EncodedPublicKey);

        // 初始化支付类.
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(isDebug);
        checkPlayServices();
        // 初始化支付.
        Log.d(TAG, "Starting setup.");
        // A failed setup is only logged; buyProduct and queryUnFinshed check the helper's
        // mSetupDone before using it.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    return;
                }
                Log.d(TAG, "Setup successful. ");
            }
        });

        // Created before the listener is registered, because every rewarded-video event writes
        // into it.
        adparam =  new JSONObject();
        //视频激励广告
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(sInstance.mActivity);
        // Only the loaded, failed-to-load and closed events send to Lua; the others only update
        // adparam for the close to send.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d(TAG, "RewardedVideoAd onRewardedVideoAdLoaded.");
                try {
                    adparam.put("rewarde", false);
                    adparam.put("loaded", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Tells Lua a video is ready with {"rewarde":false,"loaded":true}.
                runNativeCallback(adparam.toString());
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.d(TAG, "RewardedVideoAd onRewardedVideoAdOpened.");
                try {
                    adparam.put("rewarde", false);
                    adparam.put("loaded", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.d(TAG, "RewardedVideoAd onRewardedVideoStarted.");
                try {
                    adparam.put("rewarde", false);
                    adparam.put("loaded", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Sends before reloading; the reload's loaded event later goes to the same
                // handler, which is why runNativeCallback keeps a handler until a result goes
                // elsewhere.
                runNativeCallback(adparam.toString());
                Log.d(TAG, "RewardedVideoAd onRewardedVideoAdClosed.");
                // Requests the next video so one is ready for the following show.
                sInstance.setRewardedVideoAdid();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.d(TAG, "RewardedVideoAd onRewarded.");
                try {
                    adparam.put("rewarde", true);
                    adparam.put("loaded", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.d(TAG, "RewardedVideoAd onRewardedVideoAdLeftApplication.");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.d(TAG, "RewardedVideoAd onRewardedVideoAdFailedToLoad.");
                try {
                    adparam.put("rewarde", false);
                    adparam.put("loaded", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reports {"rewarde":false,"loaded":false} to the current handler.
                runNativeCallback(adparam.toString());
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d(TAG, "RewardedVideoAd onRewardedVideoCompleted.");
                // The reward may already have come: it stays as it is.
                try {
                    adparam.put("loaded", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The first load's result goes to whatever handler luaCallBack holds when it arrives.
        sInstance.setRewardedVideoAdid();
        // 插屏广告
        mInterstitialAd = new InterstitialAd(mActivity);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "InterstitialAd onAdLoaded.");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "InterstitialAd onAdFailedToLoad.");
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "InterstitialAd onAdOpened.");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(TAG, "InterstitialAd onAdLeftApplication.");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "InterstitialAd onAdClosed.");
                // Requests the next interstitial after each close; interstitial events never reach
                // Lua.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        sInstance.setInterstitialAdid();
    }

    //视频激励广告
    public void setRewardedVideoAdid() {
        String id ="ca-app-pub-0000000000000000/2222222222";
        // Skips the request when an ad is already loaded.
        if(!mRewardedVideoAd.isLoaded()){
            Log.d(TAG, "mRewardedVideoAd isLoaded() false");
            mRewardedVideoAd.loadAd(id,new AdRequest.Builder().build());
        }
    }
    public void setInterstitialAdid() {
        Log.d(TAG, "InterstitialAd adid");
        if(!mInterstitialAd.isLoaded()){
            Log.d(TAG, "InterstitialAd isLoaded() false");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
    //视频激励广告
    public static void setGoogleRewardedVideoAdid(String id,int callback) {
        // Stored before posting, so the load result goes to this caller's handler.
        luaCallBack = callback;
        Log.d(TAG, "RewardedVideoAd callback is run" + luaCallBack);
        // Runs on the UI thread, where onCreate created the ad objects.
        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.setRewardedVideoAdid();
            }
        });
    }
    /**
     * The callback is not stored, so nothing is reported for this call.
     */
    public static void setGoogleInterstitialAdid(String id,int callback) {
        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.setInterstitialAdid();
            }
        });
    }
    //激励视频广告
    public void googleRewardedVideoAd() {
        Log.d(TAG, "googleRewardedVideoAd start.");
        // When no video is loaded, Lua gets {"rewarde":false,"loaded":false} at once; otherwise
        // the answer comes from the close event.
        if (mRewardedVideoAd.isLoaded()) {
            Log.d(TAG, "googleRewardedVideoAd sucess.");
            mRewardedVideoAd.show();
        }else{
            try {
                adparam.put("rewarde", false);
                adparam.put("loaded", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runNativeCallback(adparam.toString());
        }
    }
    //激励视频广告
    public static void sendGoogleRewardedVideoAd(int callback) {
       // Set before the show, so the close event reports to this handler.
       luaCallBack = callback;
        Log.d(TAG, "test callback is run" + luaCallBack);
        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.googleRewardedVideoAd();
            }
        });
    }
    //插屏广告
    public void googleInterstitialAd() {
        Log.d(TAG, "googleInterstitialAd start.");
        // Shows nothing and reports nothing when no interstitial is loaded.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            Log.d(TAG, "googleInterstitialAd sucess.");
        }
    }
    //插屏广告
    public static void sendGoogleInterstitialAd(int callback) {
        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sInstance.googleInterstitialAd();
            }
        });
    }
    /**
     * Does not set luaCallBack: restored purchases go to the global Lua function, and only consume
     * failures use the current handler.
     */
    public static void queryUnFinshed() {
        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows a toast and stops if billing setup has not finished.
                if (!sInstance.mHelper.mSetupDone) {
                    Toast.makeText(sInstance.mActivity, "IAB helper is not set up.", Toast.LENGTH_LONG).show();
                    return;
                }
                // 检查补单   IAB is fully set up. Now, let's get an inventory of stuff we own.
                sInstance.mHelper.queryInventoryAsync(sInstance.mGotInventoryListener);
            }
        });
    }
    // 补单监听
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // 检查结果是否成功
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }
            Log.d(TAG, "Query inventory success.");
            for (Map.Entry<String, Double> skuConf : SKU_PRICES.entrySet()) {
                Purchase purchase = inventory.getPurchase(skuConf.getKey());
                if (purchase!=null) {
                    mHelper.consumeAsync(purchase, mNoConsumeFinishedListener);
                }
            }
        }
    };


    /**
     * Returns true in every case, and onCreate ignores the result.
     */
    private static boolean checkPlayServices() {
        return true;
    }
    // 发送购买请求pkId
    public static void buyProduct(String product_id, String pkId ,int callback) {
        luaCallBack = callback;
        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!sInstance.mHelper.mSetupDone) {
                    // Lua gets "-1" when setup is not done, so its request still gets an answer.
                    runNativeCallback("-1");
                    Toast.makeText(sInstance.mActivity, "IAB helper is not set up.", Toast.LENGTH_LONG).show();
                    return;
                }
                sInstance.buyGooglePlayProduct(product_id,pkId, callback);
            }
        });
    }
    public void buyGooglePlayProduct(String product_id, String accountId, int callback) {
        // Kept in the static field so the consume listener, which runs later, can put it in the
        // JSON.
        pkId = accountId;
        String payload = "";
        Log.d(TAG, "Purchase finished: " + product_id);
        // Uses RC_REQUEST, so the result comes back through the activity into
        // handleActivityResult.
        mHelper.launchPurchaseFlow(mActivity, product_id, RC_REQUEST, mPurchaseFinishedListener, payload);
    }

    /**
     * The task reads luaCallBack when it runs on the GL thread, not when queued, so a handler set
     * in between gets the result. A handler is released once a result goes to a different one:
     * handler 5 gets a load and a close, then a buy with handler 7 sends its result to 7, releases
     * 5 and records 7.
     */
    public static void runNativeCallback(final String params) {
        Log.d(TAG, "runNativeCallback callback is run" + luaCallBack);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            public void run() {
                Log.d("lua",params);
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack, params);
                if (luaCallBack != lastLuaCallBack) {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(lastLuaCallBack);
                    lastLuaCallBack = luaCallBack;
                }
            }
        });
    }

    // 补单消费结果交给 Lua 全局函数处理
    public static void runGlobCallback(final String params) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("checkConSumeCharge", params);
            }
        });
    }

    // 调用支付结果监听
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result);
            // 判断是否完成
            if (mHelper == null) {
                runNativeCallback("-1");
                return;
            }
            // 购买是否成功
            if (result.isFailure()) {
                runNativeCallback("-1");
                complain("Error purchasing: " + result);
                setWaitScreen(false);
                return;
            }
            sendEcommerce(purchase);
            Log.d(TAG, "Purchase successful.");
            // 消费
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    };
    /**
     * Sends the purchase JSON to the handler stored by buyProduct, or "-1" when consuming fails.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished: " + result);
            if (mHelper == null) {
                runNativeCallback("-1");
                return;
            }
            // 是否成功
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                JSONObject param = new JSONObject();
                try {
                    param.put("pkId", pkId);
                    param.put("orderId", purchase.getOrderId());
                    param.put("productId", purchase.getSku());
                    param.put("token", purchase.getToken());
                    param.put("itemType", purchase.getItemType());
                    param.put("originalJson", purchase.getOriginalJson());
                    param.put("signature", purchase.getSignature());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Lua gets either this JSON text or the string "-1", so its handler tells them
                // apart by the string.
                runNativeCallback(param.toString());
            } else {
                runNativeCallback("-1");
                complain("Error while consuming: " + result);
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mNoConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished: " + result);
            if (mHelper == null) {
                runNativeCallback("-1");
                return;
            }
            // 是否成功
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                JSONObject param = new JSONObject();
                try {
                    param.put("pkId", pkId);
                    param.put("orderId", purchase.getOrderId());
                    param.put("productId", purchase.getSku());
                    param.put("token", purchase.getToken());
                    param.put("itemType", purchase.getItemType());
                    param.put("originalJson", purchase.getOriginalJson());
                    param.put("signature", purchase.getSignature());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runGlobCallback(param.toString());
            } else {
                runNativeCallback("-1");
                complain("Error while consuming: " + result);
            }
        }
    };

    /**
     * Pending listeners that run after this see mHelper as null and report "-1" or stop.
     */
    public void onDestroy() {
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    /**
     * mHelper is dereferenced at the end, so this has to run before onDestroy.
     */
    public boolean handleActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        if (requestCode == RC_REQUEST && data != null) {

            String purchasedData= data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature= data.getStringExtra("INAPP_DATA_SIGNATURE");
            if(resultCode == Activity.RESULT_OK){
                try {
                    // Malformed purchase data throws JSONException, which is logged; the helper
                    // below still gets the result.
                    Purchase purchase = new Purchase(IabHelper.ITEM_TYPE_INAPP,purchasedData,dataSignature);
                    Double price = 0.00;
                    for (Map.Entry<String, Double> skuConf : SKU_PRICES.entrySet()) {
                        if (skuConf.getKey().equals(purchase.getSku())) {
                            price = skuConf.getValue();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "Ｍat 统计接口出错");
                }
            }
        }
        // Every result, whatever its request code, goes on to the helper, whose answer is
        // returned.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }


    protected void sendEcommerce(Purchase purchase) {

        for (Map.Entry<String, Double> skuConf : SKU_PRICES.entrySet()) {
            if (skuConf.getKey().equals(purchase.getSku())) {
                Double price = skuConf.getValue();
                String key = skuConf.getKey();
            }
        }
    }
}
