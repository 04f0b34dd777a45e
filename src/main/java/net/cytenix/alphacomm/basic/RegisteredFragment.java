/*
 * Tab root that places the login flow on top of its own stack while the user is not authorized,
 * and removes it once they are. The auth check runs on each resume, after logout, and after a
 * successful login result arrives through the result receiver. While a login, registration or
 * forgot-password screen is on top, automatic screen tracking is switched off; a successful login
 * tracks this tab's screen directly.
 */
package net.cytenix.alphacomm.basic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;

import net.cytenix.alphacomm.login.ForgotPasswordFragment;
import net.cytenix.alphacomm.login.LoginFragment;
import net.cytenix.alphacomm.login.RegistrationFragment;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * Tab root fragment that requires an authorized user and shows the login screen otherwise.
 */
public abstract class RegisteredFragment extends TabRootFragment {

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * results are delivered on that thread. Only RESULT_OK has any effect.
     */
    private final ResultReceiver mLoginResultReceiver = new ResultReceiver(
            new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == Activity.RESULT_OK) {
                // Calls getAnalyticsScreenName directly rather than using the name the base class
                // cached.
                trackScreen(getAnalyticsScreenName());
                onLoginSuccess();
            }
        }
    };

    @Override
    public void onResume() {
        // is authorized?
        checkIsAuthorized();

        // Runs after the auth check so that the base resume's title, logo and screen tracking see
        // the stack the check has just settled.
        super.onResume();
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        // The base call clears the back stack first, so the login screen lands on an empty tab
        // stack.
        showLoginFragment();
    }

    @Override
    protected boolean isScreenTrackingEnabled() {
        return !isAuthFragmentDisplayed();
    }

    protected void checkIsAuthorized() {
        // Not authorized and no auth screen on top: login is shown. Authorized with an auth screen
        // on top: it is removed. The other two cases change nothing.
        boolean isAuthorized = isAuthorized();
        if (!isAuthorized) {
            if (!isAuthFragmentDisplayed()) {
                // user is not logged in - show login fragment
                showLoginFragment();
            }
        } else {
            // user is logged in - remove login fragment
            if (isAuthFragmentDisplayed()) {
                popLoginFragment();
            }
        }
    }

    private void popLoginFragment() {
        // Login on top needs one pop. For registration or forgot password on top, the whole stack
        // is cleared instead.
        if (getTopFragment() instanceof LoginFragment) {
            popBackStackIfPossible();
        } else {
            clearBackStackIfPossible();
        }
        // Pending transactions are run at once so that later getTopFragment checks see the change.
        executePendingTransactions();
    }

    private void showLoginFragment() {
        final LoginFragment.Builder builder = new LoginFragment.Builder()
                .resultReceiver(mLoginResultReceiver)
                .loginMessage(getLoginScreenMessage())
                .loginAnalyticsEvent(getLoginEventName())
                .analyticsScreenName(getLoginAnalyticsScreenName());
        LoginFragment loginFragment = builder.build();
        showFragmentIfPossible(loginFragment);
        // Running the transaction right away makes isAuthFragmentDisplayed true before the base
        // resume decides whether to track the screen.
        executePendingTransactions();
    }

    private boolean isAuthFragmentDisplayed() {
        return isLoginFragmentDisplayed()
                || isRegistrationFragmentDisplayed()
                || isForgotPasswordFragmentDisplayed();
    }

    private boolean isLoginFragmentDisplayed() {
        Fragment fragment = getTopFragment();
        return fragment != null && fragment instanceof LoginFragment;
    }

    private boolean isRegistrationFragmentDisplayed() {
        Fragment fragment = getTopFragment();
        return fragment != null && fragment instanceof RegistrationFragment;
    }

    private boolean isForgotPasswordFragmentDisplayed() {
        Fragment fragment = getTopFragment();
        return fragment != null && fragment instanceof ForgotPasswordFragment;
    }

    protected boolean isAuthorized() {
        return Singletons.getAuthManager().isAuthorized();
    }

    @Override
    public boolean onBackPressed() {
        // Returning false here lets the activity ask whether to exit, instead of going back past
        // the login screen to content that needs a login.
        if (!isAuthorized() && isLoginFragmentDisplayed()) {
            return false;
        }

        return super.onBackPressed();
    }

    @CallSuper
    public void onLoginSuccess() {
        // The login screen has just asked to pop itself; that pop runs first, so a screen under
        // it (e.g. the auto top-up list) is not popped as well.
        executePendingTransactions();
        // The re-check then removes any auth screen that is still on top now that the user is
        // authorized.
        checkIsAuthorized();
    }

    /**
     * These three values go to LoginFragment.Builder, and each may be null.
     */
    protected abstract String getLoginAnalyticsScreenName();

    protected abstract String getLoginEventName();

    protected abstract String getLoginScreenMessage();
}
