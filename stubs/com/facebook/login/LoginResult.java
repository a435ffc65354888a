// Stand-in for the Facebook SDK's login result (sign-in service, not rebuilt).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    /**
     * Keeps nothing; the SDK's result has getAccessToken.
     */
    public LoginResult(AccessToken accessToken) {
    }
}
