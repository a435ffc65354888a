// Stand-in for the Facebook SDK's login (sign-in service, not rebuilt): the login screen is the host's,
// started for result with the permissions asked for; an answer with a token sets the current
// AccessToken. The answer's extras are named in CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String LOGIN_SCREEN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback, CallbackManager.EXTRA_TOKEN, data -> {
            AccessToken accessToken = new AccessToken(data.getStringExtra(CallbackManager.EXTRA_TOKEN),
                    data.getStringArrayListExtra(CallbackManager.EXTRA_PERMISSIONS));
            AccessToken.setCurrentAccessToken(accessToken);
            return new LoginResult(accessToken);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(LOGIN_SCREEN)
                .putStringArrayListExtra(CallbackManager.EXTRA_PERMISSIONS, new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        // Same as a read login here; the SDK checks that the permissions are publish ones and
        // throws a FacebookException otherwise.
        logInWithReadPermissions(activity, permissions);
    }

    public void logOut() {
        // The SDK also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
