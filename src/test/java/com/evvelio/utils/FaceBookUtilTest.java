/*
 * Robolectric tests of FaceBookUtil's static entry points, run through Host. Each call either
 * opens a Facebook screen, which the test reads back as a started intent and answers through the
 * activity, or sends a Graph request that Host answers from ANSWERS and records in REQUESTS. The
 * tests compare lua(cb, n) with the values FaceBookUtil should hand the Lua callback cb. logIn is
 * the shared setup that leaves a token in place for later calls.
 */
package com.evvelio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.meltetor.game.megamillionaire.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class FaceBookUtilTest extends Host {
    /**
     * Profile answer with id, name and picture; logIn expects it to reach Lua unchanged.
     */
    private static final String ME = "{\"id\":\"42\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"p.png\"}}}";

    /**
     * Takes the next activity the test activity started and fails unless its action is the
     * expected screen, so each call consumes one started screen, in order.
     */
    private Intent screen(String action) {
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, screen.getAction());
        return screen;
    }

    /**
     * Returns resultCode and data to the activity as the result of that screen.
     */
    private void answer(Intent screen, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(screen, resultCode, data);
    }

    /**
     * Logs in with callback cb: queues the /me answer first, checks that the login screen asks for
     * public_profile and user_friends, answers with token "tok" granting the same permissions, and
     * expects the profile JSON as the callback's only value.
     */
    private void logIn(int cb) throws Exception {
        ANSWERS.put("/v3.2/me", ME);
        FaceBookUtil.login(cb);
        Intent login = screen(LoginManager.LOGIN_SCREEN);
        assertEquals(Arrays.asList("public_profile", "user_friends"), login.getStringArrayListExtra(CallbackManager.EXTRA_PERMISSIONS));
        answer(login, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_TOKEN, "tok")
                .putStringArrayListExtra(CallbackManager.EXTRA_PERMISSIONS, new ArrayList<>(login.getStringArrayListExtra(CallbackManager.EXTRA_PERMISSIONS))));
        assertEquals(List.of(ME), lua(cb, 1));
    }

    @Test
    public void loginSendsTheProfileAndLogoutClearsTheToken() throws Exception {
        logIn(1);
        // The profile request must ask for id, name and picture and carry the new token; %2C is
        // the encoded comma between the fields.
        assertTrue(REQUESTS.get(0).startsWith("GET /v3.2/me?fields=id%2Cname%2Cpicture&access_token=tok"));
        assertEquals("tok", FaceBookUtil.queryCurAccessToken());
        assertTrue(FaceBookUtil.isLogin());

        // Logout answers 1 and leaves the token as an empty string, not null.
        FaceBookUtil.logout(2);
        assertEquals(List.of("1"), lua(2, 1));
        assertFalse(FaceBookUtil.isLogin());
        assertEquals("", FaceBookUtil.queryCurAccessToken());

        // Both a cancelled login and an OK result with no token answer -1.
        FaceBookUtil.login(3);
        answer(screen(LoginManager.LOGIN_SCREEN), Activity.RESULT_CANCELED, null);
        assertEquals(List.of("-1"), lua(3, 1));
        FaceBookUtil.login(4);
        answer(screen(LoginManager.LOGIN_SCREEN), Activity.RESULT_OK, new Intent());
        assertEquals(List.of("-1"), lua(4, 1));
    }

    @Test
    public void userAndFriendsNeedATokenAndAGoodAnswer() throws Exception {
        // Without a token, no request is sent and the callback gets nothing.
        FaceBookUtil.facebookUser(5);
        assertEquals(List.of(), lua(5, 0));
        assertTrue(REQUESTS.isEmpty());

        logIn(6);
        ANSWERS.put("/v3.2/me/friends", "{\"data\":[{\"id\":\"7\",\"name\":\"Bo\"}]}");
        FaceBookUtil.facebookFriends(7);
        assertEquals(List.of("[{\"id\":\"7\",\"name\":\"Bo\"}]"), lua(7, 1));

        // An error body counts as a failed answer: the callback gets nothing, though the request
        // was still sent, making three in all (/me and two friends requests).
        ANSWERS.put("/v3.2/me/friends", "{\"error\":{\"message\":\"expired\"}}");
        FaceBookUtil.facebookFriends(8);
        assertEquals(List.of(), lua(8, 0));
        assertEquals(3, REQUESTS.size());

        // goTest sends a fourth request, to the apprequests edge with the literal {user-id} path
        // segment, URL-encoded.
        ReflectionHelpers.<FaceBookUtil>getStaticField(FaceBookUtil.class, "sInstance").goTest();
        lua(8, 0);
        assertTrue(REQUESTS.get(3).startsWith("GET /v3.2/%7Buser-id%7D/apprequests?access_token=tok"));

        // An error for /me answers -1 to facebookUser, while facebookFriends answered nothing for
        // its error.
        ANSWERS.put("/v3.2/me", "{\"error\":{\"message\":\"expired\"}}");
        FaceBookUtil.facebookUser(16);
        assertEquals(List.of("-1"), lua(16, 1));
    }

    @Test
    public void inviteScreenCarriesBothUrls() {
        // The app-link and preview-image URLs must arrive on the invite screen under these extra
        // names.
        FaceBookUtil.inviteFriends(9, "https://app.link/x", "https://img/x.png");
        Intent invite = screen(AppInviteDialog.APP_INVITE_SCREEN);
        assertEquals("https://app.link/x", invite.getStringExtra("app_link_url"));
        assertEquals("https://img/x.png", invite.getStringExtra("preview_image_url"));
    }

    @Test
    public void gameRequestsCarryTheirContentAndAnswerTheRecipients() throws Exception {
        // sendInvitableFriends, sendCoin and askForCoin each put recipients, message and title or
        // action type on a game-request screen; sendshowInviteView instead sets the APP_NON_USERS
        // filter.
        FaceBookUtil.sendInvitableFriends("11", "join us", "Invite", 10);
        Intent invite = screen(GameRequestDialog.GAME_REQUEST_SCREEN);
        assertEquals(Arrays.asList("11", "join us", "Invite"), Arrays.asList(invite.getStringExtra("to"), invite.getStringExtra("message"), invite.getStringExtra("title")));
        FaceBookUtil.sendshowInviteView("join us", "Invite", 10);
        assertEquals("APP_NON_USERS", screen(GameRequestDialog.GAME_REQUEST_SCREEN).getStringExtra("filters"));
        FaceBookUtil.sendCoin(10, "12", "100", "coins for you", "Gift");
        Intent coin = screen(GameRequestDialog.GAME_REQUEST_SCREEN);
        assertEquals(Arrays.asList("12", "coins for you", "Gift"), Arrays.asList(coin.getStringExtra("to"), coin.getStringExtra("message"), coin.getStringExtra("title")));
        // askForCoin passes its recipient list as a JSON array string and uses a fixed message
        // with a trailing space and the TURN action type.
        FaceBookUtil.askForCoin(10, "[\"13\",\"14\"]");
        Intent ask = screen(GameRequestDialog.GAME_REQUEST_SCREEN);
        assertEquals(Arrays.asList("[\"13\",\"14\"]", "ask you for coin ", "TURN"), Arrays.asList(ask.getStringExtra("to"), ask.getStringExtra("message"), ask.getStringExtra("action_type")));

        // Only this last screen is answered, and its recipients come back to callback 10 as a JSON
        // array.
        answer(ask, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_REQUEST_ID, "r1")
                .putStringArrayListExtra(CallbackManager.EXTRA_RECIPIENTS, new ArrayList<>(List.of("13", "14"))));
        assertEquals(List.of("[\"13\",\"14\"]"), lua(10, 1));
    }

    @Test
    public void sharesAnswerOneOnSuccessAndMinusOneOnCancel() throws Exception {
        // A real 4x4 PNG is written to the cache so sharePic has an image file to load.
        File image = new File(app.getCacheDir(), "win.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FaceBookUtil.sharePic(11, image.getPath());
        Intent photo = screen(ShareDialog.SHARE_SCREEN);
        assertNotNull(photo.<Parcelable>getParcelableExtra("photo"));
        // A post id marks the photo share as successful and answers 1; the cancelled link share
        // below answers -1.
        answer(photo, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_POST_ID, "p1"));
        assertEquals(List.of("1"), lua(11, 1));

        // shareMsgToFB takes title, description, link and picture in that order, landing in the
        // name, description, link and picture extras.
        FaceBookUtil.shareMsgToFB("Big win", "I won", "https://game/x", "https://img/y.png", 12);
        Intent link = screen(ShareDialog.SHARE_SCREEN);
        assertEquals(Arrays.asList("Big win", "I won", "https://game/x", "https://img/y.png"), Arrays.asList(link.getStringExtra("name"),
                link.getStringExtra("description"), link.getStringExtra("link"), link.getStringExtra("picture")));
        answer(link, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("-1"), lua(12, 1));
    }

    @Test
    public void sendMailOpensAChooserForMailto() {
        // sendMail wraps an ACTION_SENDTO mailto intent in a chooser, with the subject and body as
        // extras.
        FaceBookUtil.sendMail("help@game.example", "Stuck", "Spin froze");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@game.example", mail.getDataString());
        assertEquals("Stuck", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Spin froze", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void audienceNetworkAdsPlayOnLoad() throws Exception {
        // A non-empty placement id loads and shows the interstitial, reporting four events to
        // callback 13 in this order, and the callback is not released.
        FaceBookUtil.onCreateInterstitialAd("123_456", 13);
        assertEquals(List.of("node 1", "node 5", "node 4", "node 6"), lua(13, 4));
        assertFalse(Cocos2dxLuaJavaBridge.CALLS.contains("release 13"));
        // An empty placement id reports nothing.
        FaceBookUtil.onCreateInterstitialAd("", 14);
        assertEquals(List.of(), lua(14, 0));

        // Creating a video ad answers 1, and by then callback 13 has been released.
        FaceBookUtil.onsendCreateVedioAd("123_789", 15);
        assertEquals(List.of("1"), lua(15, 1));
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.contains("release 13"));
    }
}
