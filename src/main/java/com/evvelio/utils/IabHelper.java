/*
 * Wraps Play's in-app billing service (API 3) in callbacks. startSetup binds the service and
 * checks billing support. The purchase, query and consume methods all call mService, which is set
 * only once that connection arrives. A purchase begins in launchPurchaseFlow, which keeps the
 * listener and request code, and ends when the activity passes the purchase screen's result to
 * handleActivityResult. That path and queryPurchases both run the purchase data and signature
 * through verifyPurchase before reporting success. Queries and consumes run on a new thread and
 * post their answers through mMainHandler; dispose unbinds and forgets any pending purchase.
 */
package com.evvelio.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Google Play in-app billing (API 3) for GooglePayUtil: binds Play's billing service, runs the
 * purchase flow, reads the owned items and consumes them. Every purchase must carry Play's
 * signature (SHA1withRSA over the purchase data) that the app's public key verifies; a purchase
 * that fails the check is never a success.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    // The helper's own result codes; Play's are 0 to 8.
    static final int ERROR_REMOTE = -1001;
    static final int ERROR_BAD_RESPONSE = -1002;
    static final int ERROR_VERIFICATION_FAILED = -1003;
    static final int ERROR_SEND_INTENT = -1004;
    static final int ERROR_USER_CANCELLED = -1005;
    /**
     * Indexed by Play's response code, so the order must follow the codes 0 to 8; getResponseDesc
     * relies on it, e.g. code 7 maps to "Item already owned".
     */
    private static final String[] PLAY_RESPONSES = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};

    /**
     * True only after the bound service reports billing support (response 0); dispose resets it.
     */
    boolean mSetupDone = false;
    boolean mDebugLog = false;
    Context mContext;
    String mSignatureBase64;
    /**
     * Bound to the main looper so the worker threads of queryInventoryAsync and consumeAsync can
     * hand their results back to the UI thread.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected runs, and again after a disconnect or dispose; the purchase,
     * query and consume methods use it directly, so setup must have connected first.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Request code of the running purchase flow; handleActivityResult claims only results that
     * carry it.
     */
    int mRequestCode;
    /**
     * Non-null only while a purchase flow waits for its result; cleared when the result is
     * delivered, when the intent fails to send, or on dispose.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    /**
     * Builds "code:text", taking the text from PLAY_RESPONSES for 0 to 8 and from the helper's own
     * codes otherwise; e.g. 3 gives "3:Billing unavailable", -1005 gives "-1005:User cancelled",
     * and 9 falls to "9:Unknown".
     */
    public static String getResponseDesc(int code) {
        if (code >= 0 && code < PLAY_RESPONSES.length) return code + ":" + PLAY_RESPONSES[code];
        switch (code) {
            case ERROR_REMOTE: return code + ":Remote exception";
            case ERROR_BAD_RESPONSE: return code + ":Bad response received";
            case ERROR_VERIFICATION_FAILED: return code + ":Purchase signature verification failed";
            case ERROR_SEND_INTENT: return code + ":Send intent failed";
            case ERROR_USER_CANCELLED: return code + ":User cancelled";
            default: return code + ":Unknown";
        }
    }

    /**
     * Asynchronous: the listener is called later from onServiceConnected, or at once with code 3
     * when nothing answers the billing intent.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the Play Store package means only Play's service can match it.
        intent.setPackage("com.android.vending");
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            // No Play on this device.
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Setup succeeds only when Play supports API 3 in-app items for this package;
                    // any other code, or ERROR_REMOTE when the call throws, leaves mSetupDone
                    // false and goes to the listener.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = ERROR_REMOTE;
                }
                mSetupDone = response == 0;
                listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Error checking for billing support."));
            }

            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped; mSetupDone keeps its value.
                mService = null;
            }
        };
        mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds only when startSetup created a connection, so it can be called even when setup found
     * no Play service. Clearing mPurchaseListener makes a late purchase result fall through
     * handleActivityResult unclaimed.
     */
    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // Asks Play for the purchase screen of sku; extraData travels as the developer
            // payload, which Play returns in the purchase JSON.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            // A non-zero code, e.g. 7 for an item already owned, ends the flow here before the
            // listener is saved.
            if (response != 0) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen starts so handleActivityResult can match the result that
            // comes back.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The result arrives later in the activity's onActivityResult, which must pass it to
            // handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Forgets the listener so a later result with the same request code isn't taken for
            // this purchase.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(ERROR_SEND_INTENT, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_REMOTE, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the purchase screen's answer for the request code of the running purchase flow; returns
     * false for any other result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one arriving with no flow running, is left for
        // the caller to route elsewhere.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback so each flow reports at most once, and a new purchase
        // started from the listener keeps its own listener.
        mPurchaseListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        // A missing data intent counts as ERROR_BAD_RESPONSE; a data intent without a
        // RESPONSE_CODE extra is read as 0.
        int response = data == null ? ERROR_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
        // Any result other than RESULT_OK, or a non-zero Play code, fails with that code; e.g.
        // RESULT_OK with code 7 reports 7.
        if (resultCode != Activity.RESULT_OK || response != 0) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        try {
            // Parsed before verification so the failure message can name the sku; data that won't
            // parse lands in the JSONException branch with no purchase.
            Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
            // A purchase that fails verification still reaches the listener, but with
            // ERROR_VERIFICATION_FAILED, so callers must check the result code, not whether the
            // purchase is null.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(ERROR_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * Reads the owned items off the UI thread, keeping those whose signature verifies, and answers
     * on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                // Created outside the try so the listener also gets the purchases gathered from
                // earlier pages when a later page fails.
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                } catch (RemoteException e) {
                    result = new IabResult(ERROR_REMOTE, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(ERROR_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Pages through Play's owned items: each call returns one page plus a continuation token, and
     * the loop repeats with that token until Play sends none or an empty one. A non-zero code on
     * any page returns that code at once, keeping what earlier pages added. Data and signatures
     * are paired by index and only verified items are added; e.g. a page of three with one bad
     * signature adds two and logs the third. The service calls block, so this runs off the main
     * thread.
     */
    IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        // Null asks for the first page.
        String continuationToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response != 0) return new IabResult(response, "Error refreshing inventory (querying owned items).");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < purchaseDataList.size(); i++) {
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED, not adding item: " + purchaseDataList.get(i));
                }
            }
            continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return new IabResult(0, "Inventory refresh successful.");
    }

    /**
     * Consumes the purchase off the UI thread and answers on the main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                int response;
                try {
                    // Consumption is keyed by the purchase token; once an item is consumed, Play
                    // no longer lists it as owned and it can be bought again.
                    response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                } catch (RemoteException e) {
                    response = ERROR_REMOTE;
                }
                // The listener gets the purchase back along with the result, so one listener can
                // serve several consumes.
                final IabResult result = new IabResult(response, (response == 0 ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * Checks that signature (Base64) is a SHA1withRSA signature over the bytes of signedData,
     * using the app's Base64 X.509 public key. Any exception, such as a malformed key, bad Base64
     * or a null signedData, is logged and counts as a failed check, so this never throws.
     */
    boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded again on every call; nothing is cached between purchases.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
