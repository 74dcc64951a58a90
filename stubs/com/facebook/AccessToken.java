// Stand-in for the Facebook Android SDK: the signed-in user's token and its granted permissions.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mToken;
    private final Set<String> mPermissions;

    public AccessToken(String token, Collection<String> permissions) {
        mToken = token;
        mPermissions = permissions == null ? new HashSet<String>() : new HashSet<>(permissions);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    // Set by a successful login, cleared (null) by logOut.
    public static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrentAccessToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }
}
