/*
 * Keeps login state in shared preferences under the keys login, is_guest, session, token and
 * is_save_for_90_days. Every query reads these keys back on each call, with no cached copy. login
 * writes the user fields and then delegates to updateSession, and getAuthInfo reassembles the
 * stored values into an AuthInfo. restoreSessionFromDeepLink works the other way: it decrypts an
 * AuthInfo carried at the end of a checkout deep link and stores it through login.
 */
package net.cytenix.alphacomm.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;

public class AuthManager implements IAuthManager {

    private static final String TAG = AuthManager.class.getSimpleName();
    private static final String UNATHORIZED = "unathorized";

    private final SharedPreferenceHelper mPreferenceHelper;

    public AuthManager(SharedPreferenceHelper preferenceHelper) {
        mPreferenceHelper = preferenceHelper;
    }

    @Override
    public boolean hasSession() {
        // TextUtils.isEmpty treats both null and an empty string as no session.
        return !TextUtils.isEmpty(getSession());
    }

    @Override
    public boolean isAuthorized() {
        // A guest can hold a session and still not count as authorized.
        return hasSession() && !isLoggedInAsGuest();
    }

    @Override
    @Nullable
    public String getSession() {
        return mPreferenceHelper.getString("session");
    }

    @Override
    @Nullable
    public String getToken() {
        return mPreferenceHelper.getString("token");
    }

    @Override
    public boolean isLoggedInAsGuest() {
        return mPreferenceHelper.getBoolean("is_guest");
    }

    @Override
    @NonNull
    public String getUserName() {
        // Falls back to the UNATHORIZED constant when no name is stored, so the NonNull return
        // holds even before any login.
        String userName = mPreferenceHelper.getString("login");
        if (TextUtils.isEmpty(userName)) {
            userName = UNATHORIZED;
        }
        return userName;
    }

    @Override
    public void login(@NonNull String userName, boolean isGuest, boolean isSaveFor90days,
                      @NonNull LoginResult loginResult) {
        mPreferenceHelper.writeString("login", userName);
        mPreferenceHelper.writeBoolean("is_guest", isGuest);
        updateSession(loginResult, isSaveFor90days);
    }

    @Override
    public void updateSession(@NonNull LoginResult loginResult, boolean isSaveFor90days) {
        mPreferenceHelper.writeString("session", loginResult.getSession());
        // The token is kept only when the 90-day option is chosen. Otherwise an empty string
        // overwrites any earlier token, and getToken then returns that empty value.
        mPreferenceHelper.writeString("token", isSaveFor90days ? loginResult.getToken() : "");
        mPreferenceHelper.writeBoolean("is_save_for_90_days", isSaveFor90days);
    }

    @Override
    public void logout() {
        // Removes exactly these four keys.
        mPreferenceHelper.clear("login", "is_guest", "session", "token");
    }

    @Override
    public AuthInfo getAuthInfo() {
        return new AuthInfo(getUserName(), isLoggedInAsGuest(), isSaveFor90Days(),
                new LoginResult(getSession(), getToken()));
    }

    @Override
    public void restoreSessionFromDeepLink(String deepLink) {
        // start is the index one character past the matched prefix, which skips the separator. For
        // a link made of the success prefix followed by /X, start points at X. A link matching
        // neither prefix leaves start at -1, which the check below rejects.
        int start = -1;
        if (deepLink.startsWith("net.cytenix.alphacomm.lycamobilede://checkout/success")) {
            start = "net.cytenix.alphacomm.lycamobilede://checkout/success".length() + 1;
        } else if (deepLink.startsWith("net.cytenix.alphacomm.lycamobilede://checkout/error")) {
            start = "net.cytenix.alphacomm.lycamobilede://checkout/error".length() + 1;
        }

        // start equal to the link length still passes this check. In that case the substring is
        // empty, and it is handed to decrypt.
        if (start <= 0 || start > deepLink.length()) {
            logIncorrectDeeplink(deepLink);
            return;
        }

        // Everything after the separator is taken as the encrypted AuthInfo. A null result from
        // decrypt is logged in the same way as a malformed link.
        String encryptedAuthInfo = deepLink.substring(start);
        AuthInfo authInfo = AuthInfo.decrypt(encryptedAuthInfo);
        if (authInfo != null) {
            login(authInfo);
        } else {
            logIncorrectDeeplink(deepLink);
        }
    }

    private void logIncorrectDeeplink(String deepLink) {
        // The deep link carries encrypted session data, so its content is not logged
        CLogger.w(TAG, "Impossible to restore session with deepLink");
    }

    private boolean isSaveFor90Days() {
        return mPreferenceHelper.getBoolean("is_save_for_90_days");
    }

    /**
     * Unpacks the restored snapshot into the public login, so the preferences get the same keys as
     * for a regular login.
     */
    private void login(AuthInfo authInfo) {
        login(authInfo.getUserName(), authInfo.isGuest(),
                authInfo.isSaveFor90days(), authInfo.getLoginResult());
    }
}
