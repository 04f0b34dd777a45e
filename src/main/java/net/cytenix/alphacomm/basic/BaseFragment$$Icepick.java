/*
 * Copies BaseFragment's three @State fields into and out of a Bundle, using keys that combine the
 * helper's class-name prefix with each field name. Restore sets its own fields before calling the
 * superclass injector. Save calls the superclass injector first.
 */
package net.cytenix.alphacomm.basic;

import android.os.Bundle;

import icepick.Injector;

public class BaseFragment$$Icepick<T extends BaseFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("net.cytenix.alphacomm.basic.BaseFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // A null bundle means the fragment was created fresh, so the fields keep their initial values.
    if (state == null) {
      return;
    }
    target.mPreviousPageTitle = H.getCharSequence(state, "mPreviousPageTitle");
    target.mPreviousWithLogo = H.getBoolean(state, "mPreviousWithLogo");
    target.mAnalyticsScreenName = H.getString(state, "mAnalyticsScreenName");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putCharSequence(state, "mPreviousPageTitle", target.mPreviousPageTitle);
    H.putBoolean(state, "mPreviousWithLogo", target.mPreviousWithLogo);
    H.putString(state, "mAnalyticsScreenName", target.mAnalyticsScreenName);
  }
}
