/*
 * Immutable snapshot of a login: the user name, the guest and 90-day flags, and the server
 * LoginResult. encrypt turns the snapshot into Gson JSON and then passes it through DESCrypt.
 * decrypt runs the same two steps in reverse and returns null when either step fails. equals and
 * hashCode both cover all four fields.
 */
package net.cytenix.alphacomm.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonSyntaxException;

import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.gson.GsonFactory;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.DESCrypt;

/**
 * Stores login result, username and flags to distinguish Guest and Customer
 *
 */
public class AuthInfo {

    @NonNull
    private final String userName;
    private final boolean isGuest;
    private final boolean isSaveFor90days;
    @NonNull
    private final LoginResult loginResult;

    /**
     * No null checks are made here. The NonNull annotations are only hints, and equals and
     * hashCode dereference userName and loginResult directly.
     */
    public AuthInfo(@NonNull String user, boolean isGuest, boolean isSaveFor90days,
                    @NonNull LoginResult loginResult) {
        this.userName = user;
        this.isGuest = isGuest;
        this.isSaveFor90days = isSaveFor90days;
        this.loginResult = loginResult;
    }

    @NonNull
    public String getUserName() {
        return userName;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public boolean isSaveFor90days() {
        return isSaveFor90days;
    }

    @NonNull
    public LoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * If DESCrypt.encrypt throws, the exception is logged and the plain JSON string is returned
     * instead. The caller therefore receives a string in every case.
     */
    public String encrypt() {
        String data = GsonFactory.create().toJson(this);
        try {
            data = DESCrypt.encrypt(data);
        } catch (Exception e) {
            CLogger.logStackTrace(e);
        }
        return data;
    }

    /**
     * Returns null when decryption throws. If Gson reports a JsonSyntaxException, item stays null
     * and null is returned as well. Other runtime exceptions from Gson are not caught here.
     */
    @Nullable
    public static AuthInfo decrypt(@NonNull String data) {
        String json;
        try {
            json = DESCrypt.decrypt(data);
        } catch (Exception e) {
            CLogger.logStackTrace(e);
            return null;
        }

        AuthInfo item = null;
        try {
            item = GsonFactory.create().fromJson(json, AuthInfo.class);
        } catch (JsonSyntaxException e) {
            CLogger.logStackTrace(e);
        }
        return item;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuthInfo authInfo = (AuthInfo) o;

        if (isGuest != authInfo.isGuest) return false;
        if (isSaveFor90days != authInfo.isSaveFor90days) return false;
        if (!userName.equals(authInfo.userName)) return false;
        if (!loginResult.equals(authInfo.loginResult)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same fields equals compares, with each boolean
        // mapped to 1 or 0. For example, a guest without the 90-day flag folds in 1 and then 0.
        int result = userName.hashCode();
        result = 31 * result + (isGuest ? 1 : 0);
        result = 31 * result + (isSaveFor90days ? 1 : 0);
        result = 31 * result + loginResult.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "userName='" + userName + '\'' +
                ", isGuest=" + isGuest +
                ", isSaveFor90days=" + isSaveFor90days +
                ", loginResult=" + loginResult +
                '}';
    }

}
