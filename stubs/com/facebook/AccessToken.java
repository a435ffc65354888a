// Stand-in for the Facebook SDK's access token (sign-in service, not rebuilt): LoginManager sets and
// clears the current one.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken sCurrent;
    private final String mToken;
    private final Set<String> mPermissions = new HashSet<>();

    public AccessToken(String token, Collection<String> permissions) {
        mToken = token;
        if (permissions != null) mPermissions.addAll(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Only a static field here; the SDK also caches the token and broadcasts the change.
        sCurrent = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }
}
