// Stand-in for the Facebook SDK's callback manager (sign-in and social services, not rebuilt). The
// Facebook screens belong to the host: LoginManager, ShareDialog and GameRequestDialog start them with
// startActivityForResult, each on a request code of its own, and their answer comes back through the
// activity's onActivityResult to onActivityResult here, which hands it to the callback registered for
// that code: RESULT_CANCELED is a cancel, RESULT_OK with the answer's extra a success, else an error.
// The extras of an answer:
//   login: EXTRA_TOKEN (String) and EXTRA_PERMISSIONS (ArrayList<String>);
//   share: EXTRA_POST_ID, or EXTRA_ERROR (String);
//   game request: EXTRA_REQUEST_ID (String) and EXTRA_RECIPIENTS (ArrayList<String>).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ObjIntConsumer;

public class CallbackManager {
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR = "error_message";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_RECIPIENTS = "to";

    private final Map<Integer, ObjIntConsumer<Intent>> mCallbacks = new HashMap<>();

    public <T> void register(int requestCode, FacebookCallback<T> callback, String answerExtra, Function<Intent, T> result) {
        mCallbacks.put(requestCode, (data, resultCode) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(answerExtra)) {
                callback.onSuccess(result.apply(data));
            } else {
                callback.onError(new FacebookException(data == null ? "no answer" : data.getStringExtra(EXTRA_ERROR)));
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ObjIntConsumer<Intent> callback = mCallbacks.get(requestCode);
        if (callback == null) return false;
        callback.accept(data, resultCode);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
