/*
 * Copies LoginFragment's @State fields into and out of a Bundle through Icepick's helper, which
 * gets a class-specific key prefix. save writes the superclass state first, then the six fields.
 * restore does nothing for a null bundle; otherwise it assigns the six fields and then delegates
 * to the superclass. Each key string must match between save and restore, or the value comes back
 * as the helper's default.
 */
package net.cytenix.alphacomm.login;

public class LoginFragment$$Icepick<T extends net.cytenix.alphacomm.login.LoginFragment> extends  net.cytenix.alphacomm.basic.BaseFragment$$Icepick<T> {
  private static final icepick.Injector.Helper H = new icepick.Injector.Helper("net.cytenix.alphacomm.login.LoginFragment$$Icepick.");
  @Override public void restore(T target, android.os.Bundle state) {
    if (state == null) return;
    target.mResultReceiver = (android.os.ResultReceiver) H.getParcelable(state, "mResultReceiver");
    target.mLogin = H.getString(state, "mLogin");
    target.mLoginMessage = H.getString(state, "mLoginMessage");
    target.mLoginEventName = H.getString(state, "mLoginEventName");
    target.mLoginAnalyticsScreenName = H.getString(state, "mLoginAnalyticsScreenName");
    target.mWasLoggedIn = H.getBoolean(state, "mWasLoggedIn");
    super.restore(target, state);
  }

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mResultReceiver", target.mResultReceiver);
    H.putString(state, "mLogin", target.mLogin);
    H.putString(state, "mLoginMessage", target.mLoginMessage);
    H.putString(state, "mLoginEventName", target.mLoginEventName);
    H.putString(state, "mLoginAnalyticsScreenName", target.mLoginAnalyticsScreenName);
    H.putBoolean(state, "mWasLoggedIn", target.mWasLoggedIn);
  }
}
