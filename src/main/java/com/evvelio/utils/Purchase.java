/*
 * Parses Play's purchase JSON once, in the constructor, and keeps the raw text and signature next
 * to the parsed fields, so the exact signed text stays available for verification and for passing
 * on.
 */
package com.evvelio.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play purchase: Play's purchase data (JSON text) with its signature.
 */
public class Purchase {
    String mItemType;
    String mOrderId;
    String mSku;
    String mToken;
    String mDeveloperPayload;
    String mOriginalJson;
    String mSignature;

    /**
     * Invalid JSON throws JSONException. A missing field becomes an empty string through
     * optString, never null; the sku comes from productId and the token from purchaseToken.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
