// Stand-in for Google Play's billing service (a billing service, not rebuilt): it answers unpaid.
// Nothing is owned unless a test's own call to buy() says an item was bought; it signs nothing, so
// signatures are empty. The purchase screen that BUY_INTENT starts is the host's.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {
    public static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";
    private final Context mContext;
    private final Map<String, String> mOwned = new LinkedHashMap<>();

    public PlayBillingService(Context context) {
        mContext = context;
    }

    /** A test's own call: the item counts as bought. Returns its purchase data. */
    public String buy(String sku) throws JSONException {
        String token = "token-" + sku + "-" + mOwned.size();
        String data = new JSONObject().put("orderId", "order-" + token).put("packageName", mContext.getPackageName())
                .put("productId", sku).put("purchaseToken", token).put("purchaseState", 0).toString();
        mOwned.put(token, data);
        return data;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent(PURCHASE_SCREEN).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle answer = new Bundle();
        // Always 0 here, even for an item already owned, which Play answers with 7.
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> signatures = new ArrayList<>();
        // Every signature is empty here, where Play signs each purchase's data.
        for (int i = 0; i < mOwned.size(); i++) signatures.add("");
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(mOwned.values()));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? 0 : 8;
    }
}
