// Stand-in for the Facebook SDK's game request dialog (social service, not rebuilt): the game request
// screen is the host's, started for result with the content's fields. The answer's extras are named
// in CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    public static final String GAME_REQUEST_SCREEN = "com.facebook.GAME_REQUEST";
    public static final int REQUEST_CODE = 64213;
    private final Activity mActivity;

    public GameRequestDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        // The request id is only checked for, not kept; the SDK's Result also gives it through
        // getRequestId.
        callbackManager.register(REQUEST_CODE, callback, CallbackManager.EXTRA_REQUEST_ID,
                data -> new Result(data.getStringArrayListExtra(CallbackManager.EXTRA_RECIPIENTS)));
    }

    public void show(GameRequestContent content) {
        mActivity.startActivityForResult(new Intent(GAME_REQUEST_SCREEN).putExtras(content.getFields()), REQUEST_CODE);
    }

    public static class Result {
        private final List<String> mRequestRecipients;

        Result(List<String> requestRecipients) {
            mRequestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return mRequestRecipients;
        }
    }
}
