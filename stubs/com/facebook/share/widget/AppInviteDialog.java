// Stand-in for the Facebook SDK's app invite dialog (social service, not rebuilt): the invite screen
// is the host's, started with the content's fields; no answer is expected.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final String APP_INVITE_SCREEN = "com.facebook.APP_INVITE";

    public static boolean canShow() {
        // Always true here; the SDK checks whether the dialog is available.
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        activity.startActivity(new Intent(APP_INVITE_SCREEN).putExtras(content.getFields()));
    }
}
