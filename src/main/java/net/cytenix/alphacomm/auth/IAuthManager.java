package net.cytenix.alphacomm.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.cytenix.alphacomm.network.dto.LoginResult;

/**
 * Keeps the login state: session, token, user name and the guest flag.
 */
public interface IAuthManager {

    boolean hasSession();

    boolean isAuthorized();

    @Nullable
    String getSession();

    @Nullable
    String getToken();

    boolean isLoggedInAsGuest();

    @NonNull
    String getUserName();

    void login(@NonNull String userName, boolean isGuest, boolean isSaveFor90days,
               @NonNull LoginResult loginResult);

    void updateSession(@NonNull LoginResult loginResult, boolean isSaveFor90days);

    void logout();

    AuthInfo getAuthInfo();

    /**
     * Restores the login from the encrypted part of a checkout return link.
     */
    void restoreSessionFromDeepLink(String deepLink);
}
