/*
 * Marks the balance screen as a tab root that needs a logged-in user, and supplies nothing of its
 * own: its analytics screen name, login message, login event and login screen name are all null.
 */
package net.cytenix.alphacomm.balance;

import android.support.annotation.Nullable;

import net.cytenix.alphacomm.basic.RegisteredFragment;

public class BalanceFragment extends RegisteredFragment {
    @Override
    @Nullable
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    protected String getLoginScreenMessage() {
        return null;
    }

    @Override
    protected String getLoginEventName() {
        return null;
    }

    @Override
    protected String getLoginAnalyticsScreenName() {
        return null;
    }
}
