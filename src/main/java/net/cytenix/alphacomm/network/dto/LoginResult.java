/*
 * Pairs a session string with a token string. equals, hashCode and toString all take the token
 * first and the session second, and a null field matches only another null.
 */
package net.cytenix.alphacomm.network.dto;

public class LoginResult {
    private String mSession;
    private String mToken;

    public LoginResult() {
    }

    public LoginResult(String session, String token) {
        mSession = session;
        mToken = token;
    }

    public String getSession() {
        return mSession;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoginResult that = (LoginResult) o;

        if (mToken != null ? !mToken.equals(that.mToken) : that.mToken != null) return false;
        return !(mSession != null ? !mSession.equals(that.mSession) : that.mSession != null);
    }

    @Override
    public int hashCode() {
        // The hash is 31 times the token's hash plus the session's hash, with 0 for null, which
        // keeps it consistent with equals.
        int result = mToken != null ? mToken.hashCode() : 0;
        result = 31 * result + (mSession != null ? mSession.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mToken='" + mToken + '\'' +
                ", mSession='" + mSession + '\'' +
                '}';
    }

}
