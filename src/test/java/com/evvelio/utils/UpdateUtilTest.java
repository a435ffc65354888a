/*
 * Robolectric tests of UpdateUtil: the update check against the version text Host serves, the
 * version read from the manifest, and opening the app's store page.
 */
package com.evvelio.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.meltetor.game.megamillionaire.Host;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UpdateUtilTest extends Host {
    private static final String VERSION_TXT = "/spiralsGame/version/version.txt";

    @Test
    public void updateCheckComparesTheServersVersionCodeWithThisApps() throws Exception {
        // The server's version code is compared with this app's, 5: "6" (trailing newline allowed)
        // answers 1, "5" answers 0, and text that isn't a number or a missing file answers -1.
        ANSWERS.put(VERSION_TXT, "6\n");
        UpdateUtil.checkUpdateApk(1);
        assertEquals(List.of("1"), lua(1, 1));
        ANSWERS.put(VERSION_TXT, "5");
        UpdateUtil.checkUpdateApk(2);
        assertEquals(List.of("0"), lua(2, 1));
        ANSWERS.put(VERSION_TXT, "v6");
        UpdateUtil.checkUpdateApk(3);
        assertEquals(List.of("-1"), lua(3, 1));
        ANSWERS.remove(VERSION_TXT);
        UpdateUtil.checkUpdateApk(4);
        assertEquals(List.of("-1"), lua(4, 1));
    }

    @Test
    public void versionIsThisAppsManifests() {
        assertEquals(5, UpdateUtil.getVersion());
        assertEquals("1.0.5", UpdateUtil.getVersionName());
    }

    @Test
    public void launchMarketOpensThisAppsPageOrToasts() {
        // With activity checking on and nothing resolving the market URI, launchMarket toasts
        // instead of starting. Once the Play Store resolves it, the started intent carries the
        // app's market details URI.
        shadowOf(app).checkActivities(true);
        UpdateUtil.launchMarket();
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.meltetor.game.megamillionaire"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        UpdateUtil.launchMarket();
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
