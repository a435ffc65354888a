// Stand-in for the Facebook SDK's share dialog (social service, not rebuilt): the share screen is the
// host's, started for result with the content's fields. The answer's extras are named in
// CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final String SHARE_SCREEN = "com.facebook.SHARE";
    public static final int REQUEST_CODE = 64207;
    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * This stub always answers true, while the Facebook SDK checks whether the content type can be
     * shown and may answer false.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, CallbackManager.EXTRA_POST_ID,
                data -> new Sharer.Result(data.getStringExtra(CallbackManager.EXTRA_POST_ID)));
    }

    public void show(ShareContent content) {
        mActivity.startActivityForResult(new Intent(SHARE_SCREEN).putExtras(content.getFields()), REQUEST_CODE);
    }
}
