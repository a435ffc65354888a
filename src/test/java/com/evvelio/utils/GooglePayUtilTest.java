/*
 * Robolectric tests of GooglePayUtil against Host's billing fake. They start purchases and
 * unfinished-order queries through the static entry points, answer the purchase screen through the
 * activity, and check what reaches Lua and what the fake still lists as owned. Where a purchase
 * must get past the signature check, the tests call GooglePayUtil's listeners directly. The ad
 * tests drive the rewarded video and the interstitial through their listeners and the main looper.
 */
package com.evvelio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.meltetor.game.megamillionaire.Host;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class GooglePayUtilTest extends Host {
    /**
     * Reads GooglePayUtil's static sInstance so tests can reach its listeners and ads.
     */
    private GooglePayUtil pay() {
        return ReflectionHelpers.getStaticField(GooglePayUtil.class, "sInstance");
    }

    /**
     * Counts the items the billing fake still lists as owned; a consumed purchase drops out.
     */
    private int owned() {
        return billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    @Test
    public void purchasesThatArePaidForButFailTheSignatureCheckEndInMinusOne() throws Exception {
        GooglePayUtil.buyProduct("game_slots_0_99", "pk1", 20);
        ShadowActivity.IntentSenderRequest flow = shadowOf(activity).getLastIntentSenderRequest();
        // The flow starts with request code 10001, which must come back for handleActivityResult
        // to claim the result.
        assertEquals(10001, flow.requestCode);
        Intent purchaseScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayBillingService.PURCHASE_SCREEN, purchaseScreen.getAction());
        assertEquals("game_slots_0_99", purchaseScreen.getStringExtra("sku"));
        // Cancelling the purchase screen answers -1 to callback 20.
        shadowOf(activity).callOnActivityResult(flow.requestCode, Activity.RESULT_CANCELED, new Intent());
        assertEquals(List.of("-1"), lua(20, 1));

        GooglePayUtil.buyProduct("game_slots_0_99", "pk1", 21);
        // A paid result whose signature the app key doesn't verify still answers -1, and the item
        // stays owned because nothing consumes it.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", billing.buy("game_slots_0_99"))
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVkIGJ5IG5vYm9keQ==");
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, paid);
        assertEquals(List.of("-1"), lua(21, 1));
        assertEquals(1, owned());
    }

    @Test
    public void withoutPlayBillingIsNotSetUp() throws Exception {
        // After launch(false), buyProduct answers -1, and both calls toast that the helper isn't
        // set up.
        launch(false);
        GooglePayUtil.buyProduct("game_slots_0_99", "pk1", 22);
        assertEquals(List.of("-1"), lua(22, 1));
        assertEquals("IAB helper is not set up.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        GooglePayUtil.queryUnFinshed();
        assertEquals("IAB helper is not set up.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void behindTheCheckAPurchaseIsConsumedAndSentToLua() throws Exception {
        String data = billing.buy("game_vip_slots_3");
        GooglePayUtil.buyProduct("game_vip_slots_3", "pk9", 23);
        // A success result handed straight to the purchase listener skips the signature check. The
        // purchase is then consumed, and its fields, plus the pkId given to buyProduct, reach Lua
        // as JSON.
        pay().mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, null), new Purchase("inapp", data, ""));
        JSONObject sent = new JSONObject(lua(23, 1).get(0));
        JSONObject purchase = new JSONObject(data);
        assertEquals("pk9", sent.getString("pkId"));
        assertEquals(purchase.getString("orderId"), sent.getString("orderId"));
        assertEquals("game_vip_slots_3", sent.getString("productId"));
        assertEquals(purchase.getString("purchaseToken"), sent.getString("token"));
        assertEquals("inapp", sent.getString("itemType"));
        assertEquals(data, sent.getString("originalJson"));
        assertEquals("", sent.getString("signature"));
        assertEquals(0, owned());
    }

    @Test
    public void unfinishedOrdersAreConsumedOnlyWhenVerified() throws Exception {
        String data = billing.buy("game_slots_1_99");
        // The query yields nothing the helper accepts, so checkConSumeCharge gets no value and the
        // item stays owned.
        GooglePayUtil.queryUnFinshed();
        assertEquals(List.of(), lua("checkConSumeCharge", 0));
        assertEquals(1, owned());

        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase("inapp", data, ""));
        // Handing the listener an inventory that holds the purchase consumes it and sends it to
        // checkConSumeCharge.
        pay().mGotInventoryListener.onQueryInventoryFinished(new IabResult(0, null), inventory);
        assertEquals(data, new JSONObject(lua("checkConSumeCharge", 1).get(0)).getString("originalJson"));
        assertEquals(0, owned());
    }

    @Test
    public void rewardedVideoPlaysRewardsAndReloads() throws Exception {
        // Over two calls, callback 30 gets these three reports in order and is not released.
        GooglePayUtil.sendGoogleRewardedVideoAd(30);
        GooglePayUtil.sendGoogleRewardedVideoAd(30);
        assertEquals(List.of("{\"rewarde\":true,\"loaded\":true}", "{\"rewarde\":false,\"loaded\":false}",
                "{\"rewarde\":false,\"loaded\":true}"), lua(30, 3));
        assertFalse(Cocos2dxLuaJavaBridge.CALLS.contains("release 30"));
        // Setting a new ad unit id leaves no work queued on the main looper.
        GooglePayUtil.setGoogleRewardedVideoAdid("ca-app-pub-0000000000000000/2222222222", 31);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

        // An SDK that rewards before it says the video completed.
        RewardedVideoAdListener events = ReflectionHelpers.getField(pay().mRewardedVideoAd, "mListener");
        events.onRewarded(new RewardItem());
        events.onRewardedVideoCompleted();
        events.onRewardedVideoAdClosed();
        // The reward is reported once, with rewarde true, even though onRewarded came before
        // onRewardedVideoCompleted.
        assertEquals(List.of("{\"rewarde\":true,\"loaded\":true}"), lua(31, 1));
    }

    @Test
    public void interstitialIsShownAndReloadedOnlyWhenNoneIsLoaded() {
        // Setup has already loaded an interstitial, so setting an id queues no reload; showing one
        // unloads it, and idling the looper loads the next.
        assertTrue(pay().mInterstitialAd.isLoaded());
        GooglePayUtil.setGoogleInterstitialAdid("ca-app-pub-0000000000000000/1111111111", 40);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        GooglePayUtil.sendGoogleInterstitialAd(41);
        assertFalse(pay().mInterstitialAd.isLoaded());
        idle();
        assertTrue(pay().mInterstitialAd.isLoaded());
    }
}
