/*
 * Base fragment that builds its view from a layout id, or a placeholder when there is none, and
 * keeps a loading flag that it mirrors to the host's loading indicator. Navigation requests go to
 * the top-level ancestor fragment when that ancestor is an IFragmentPresenter. Analytics calls go
 * to the activity. On resume it tracks the screen and swaps the toolbar title and navigation icon;
 * on pause it puts them back, and Icepick keeps the values it saved across recreation. The
 * presenter and listener are bound in onAttach and cleared in onDetach, so outside that window
 * navigation returns false and loading reaches no indicator.
 */
package net.cytenix.alphacomm.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import icepick.Icepick;
import icepick.State;

import java.math.BigDecimal;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.IAnalyticsTracker;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;

/**
 * Most basic functionality for fragments in this APP
 */
public abstract class BaseFragment extends Fragment implements LoadingIndicatorListener,
        IAppNavigation, IAnalyticsTracker {

    /**
     * Resource id for logo icon
     */
    private static final int LOGO_RES = R.drawable.logo;

    protected final String TAG = getClass().getName();
    /**
     * The toolbar title that was showing before onResume replaced it. It is set only when this
     * fragment supplies a non-empty title.
     */
    @State
    @Nullable
    CharSequence mPreviousPageTitle;
    /**
     * Records whether the toolbar had any navigation icon at resume, not only the logo. If so,
     * onPause puts LOGO_RES back.
     */
    @State
    boolean mPreviousWithLogo;
    /**
     * Filled once from getAnalyticsScreenName and kept through recreation. While that method
     * returns null, it is asked again on every resume.
     */
    @State
    @Nullable
    String mAnalyticsScreenName;
    /**
     * Set by startLoading and cleared by stopLoading, onAttach and onDetach. It is a single flag,
     * not a count.
     */
    private boolean mRequestsExecuting;
    /**
     * The top-level ancestor fragment, if it implements the presenter interface. It is null while
     * detached.
     */
    private IFragmentPresenter mFragmentPresenter;
    /**
     * The attaching context, kept only if it implements the interface; in practice that is the
     * host activity.
     */
    private LoadingIndicatorListener mLoadingIndicatorListener;

    @LayoutRes
    protected int getLayoutId() {
        // A value of -1 means there is no layout, and onCreateView then shows a placeholder.
        return -1;
    }

    @Nullable
    protected String getActionBarTitle() {
        // An empty string, like null, leaves the toolbar title untouched in onResume.
        return "";
    }

    protected abstract @Nullable
    String getAnalyticsScreenName();

    protected boolean isScreenTrackingEnabled() {
        return true;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored in onCreate, so the saved title, logo flag and screen name are already
        // in place before onCreateView and onResume run.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View rootView;
        // Any id that is not positive gives a TextView showing the class's simple name; a subclass
        // that keeps the default -1 therefore displays its own class name.
        if (getLayoutId() > 0) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        } else {
            TextView fake = new TextView(getActivity());
            fake.setText(getClass().getSimpleName());
            rootView = fake;
        }

        // set background color - from theme
        rootView.setBackgroundColor(getWindowBackgroundColor());
        // A clickable root takes the touches itself, so taps do not fall through to views of
        // fragments stacked below in the same container. The opaque theme background also hides
        // those fragments.
        rootView.setClickable(true);
        return rootView;
    }

    protected int getWindowBackgroundColor() {
        return UiUtils.getColorFromTheme(getActivity(), android.R.attr.windowBackground);
    }

    /**
     * @return true if back has been pressed and we don't want to leave this fragment,
     * false if this fragment can be closed
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The presenter is the top-level ancestor fragment. Without a parent there is none.
        if (getTopLevelFragment() instanceof IFragmentPresenter) {
            // For a fragment without a parent the walk returns the fragment itself, so it becomes
            // its own presenter if it implements IFragmentPresenter.
            mFragmentPresenter = (IFragmentPresenter) getTopLevelFragment();
        }
        if (context instanceof LoadingIndicatorListener) {
            mLoadingIndicatorListener = (LoadingIndicatorListener) context;
        }
        // Reset on each attach so that a loading state from an earlier attachment does not carry
        // over.
        mRequestsExecuting = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAnalyticsScreenName == null) {
            mAnalyticsScreenName = getAnalyticsScreenName();
        }
        if (isScreenTrackingEnabled()) {
            // trackScreen throws if the attached activity is not an IAnalyticsTracker, so a host
            // of a fragment that has tracking enabled must implement that interface.
            trackScreen(mAnalyticsScreenName);
        }

        // update action bar title
        Activity activity = getActivity();
        if (activity instanceof ToolbarActivity) {
            String title = getActionBarTitle();
            ToolbarActivity toolbarActivity = (ToolbarActivity) activity;
            // The old title is saved only when a new one is set, which is why onPause restores
            // only a non-empty saved title.
            if (!TextUtils.isEmpty(title)) {
                // save previous title
                mPreviousPageTitle = toolbarActivity.getToolbarTitle();
                // update title
                toolbarActivity.setTitle(title);
            }
            // change logo icon
            Toolbar toolbar = toolbarActivity.getToolbar();
            if (toolbar != null) {
                mPreviousWithLogo = toolbar.getNavigationIcon() != null;
                Drawable logo = getDrawable(LOGO_RES);
                // The icon is cleared when withAppLogo is false, which is the default, when the
                // drawable is missing, or when its minimum width is 0 or less. With the defaults,
                // every resume removes the navigation icon.
                if (!withAppLogo() || logo == null || logo.getMinimumWidth() <= 0) {
                    logo = null;
                }
                toolbar.setNavigationIcon(logo);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // restore action bar title
        Activity activity = getActivity();
        if (activity instanceof ToolbarActivity) {
            if (!TextUtils.isEmpty(mPreviousPageTitle)) {
                activity.setTitle(mPreviousPageTitle);
            }
            // restore logo
            Toolbar toolbar = ((ToolbarActivity) activity).getToolbar();
            if (toolbar != null) {
                // If there was no icon at resume, whatever this fragment set stays in place.
                if (mPreviousWithLogo) {
                    toolbar.setNavigationIcon(LOGO_RES);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        // stop request if needed
        if (isLoading()) {
            // This runs before the listener is cleared, so the default cancel path can still stop
            // the activity's indicator. Clearing first would leave the indicator spinning.
            onLoadingCanceled();
        }
        mFragmentPresenter = null;
        mLoadingIndicatorListener = null;
        mRequestsExecuting = false;
        super.onDetach();
    }

    /**
     * Request canceled
     */
    protected void onLoadingCanceled() {
        stopLoading();
    }

    @Nullable
    private IFragmentPresenter getFragmentPresenter() {
        return mFragmentPresenter;
    }

    /**
     * This helper, like the other navigation helpers below, returns false while detached or when
     * the top-level ancestor is not a presenter.
     */
    public boolean showFragmentIfPossible(Fragment f) {
        if (getFragmentPresenter() != null) {
            return getFragmentPresenter().showFragment(f);
        }
        return false;
    }

    public boolean showFragmentWithoutBackStack(Fragment f) {
        if (getFragmentPresenter() != null) {
            return getFragmentPresenter().showFragmentWithoutBackStack(f);
        }
        return false;
    }

    protected boolean removeFragmentIfPossible(Fragment f) {
        if (getFragmentPresenter() != null) {
            return getFragmentPresenter().removeFragment(f);
        }
        return false;
    }

    public boolean popBackStackIfPossible() {
        if (getFragmentPresenter() != null) {
            return getFragmentPresenter().popFragment();
        }
        return false;
    }

    protected boolean popBackStackIfPossible(String tillTag) {
        if (getFragmentPresenter() != null) {
            return getFragmentPresenter().popBackStackTill(tillTag);
        }
        return false;
    }

    protected boolean clearBackStackIfPossible() {
        if (getFragmentPresenter() != null) {
            return getFragmentPresenter().clearBackStack();
        }
        return false;
    }

    protected CharSequence formatMoney(Object bigDecimalOrDouble) {
        return ValuesFormatter.formatMoney(getActivity(), bigDecimalOrDouble);
    }

    /**
     * Start loading
     */
    @Override
    public void startLoading() {
        // The listener is told first and the flag is raised afterwards. stopLoading clears the
        // flag before telling the listener. Calls are not counted, so one stop ends two starts.
        if (mLoadingIndicatorListener != null) {
            mLoadingIndicatorListener.startLoading();
        }
        mRequestsExecuting = true;
    }

    @Override
    public void stopLoading() {
        mRequestsExecuting = false;
        if (mLoadingIndicatorListener != null) {
            mLoadingIndicatorListener.stopLoading();
        }
    }

    @Override
    public boolean isLoading() {
        return mRequestsExecuting;
    }

    protected Fragment getTopLevelFragment() {
        // Walks up to the outermost parent. For example, a fragment inside a child of a tab root
        // gets back the tab root.
        Fragment fragment = this;
        while (fragment.getParentFragment() != null) fragment = fragment.getParentFragment();
        return fragment;
    }

    protected boolean isNetworkAvailable() {
        if (getActivity() == null) {
            return false;
        }
        return Utils.isNetworkConnected(getActivity());
    }

    /**
     * BaseActivity pops a top fragment that returns true here before it shows the next one.
     */
    public boolean isNoHistory() {
        return false;
    }

    public static String getTagForFragment(Fragment fragment) {
        return getTagForFragment(fragment.getClass());
    }

    protected static String getTagForFragment(Class<? extends Fragment> fragmentClass) {
        // The tag is the simple class name, so two instances of the same class share a tag.
        // popBackStackTill matches on this tag.
        return fragmentClass.getSimpleName();
    }

    public IRestApi executeRequest() {
        return executeRequest(true);
    }

    /**
     * With startLoading true the loading flag stays raised until stopLoading or onDetach, so the
     * caller has to stop it once the request finishes.
     */
    public IRestApi executeRequest(boolean startLoading) {
        if (startLoading) {
            startLoading();
        }
        return Singletons.getRestApi();
    }

    protected void onLogout() {
        // By default the tab's back stack is cleared through the presenter; subclasses can add to
        // this.
        clearBackStackIfPossible();
    }

    public void notifyLogout() {
        // The auth manager logs out even when the fragment is detached. The fan-out to other
        // fragments happens only while the fragment is added to an activity that is a
        // BaseActivity.
        Singletons.getAuthManager().logout();
        if (isAdded()) {
            final Activity activity = getActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).notifyLogout();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // redirect onActivityResult() to child fragments
        FragmentManager fm = getChildFragmentManager();
        // Results go to every non-null child before the fragment's own handling in super.
        if (fm.getFragments() != null && fm.getFragments().size() > 0) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The fragment's own handling runs first, then every non-null child receives the same
        // request code and arrays unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // redirect permission callback to child fragments
        FragmentManager fm = getChildFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void navigateToAutoTopUp() {
        // Nothing happens if the activity does not implement IAppNavigation;
        // navigateToPaymentMethods then returns false.
        if (getActivity() instanceof IAppNavigation) {
            ((IAppNavigation) getActivity()).navigateToAutoTopUp();
        }
    }

    @Override
    public boolean navigateToPaymentMethods(@NonNull Order order) {
        if (getActivity() instanceof IAppNavigation) {
            return ((IAppNavigation) getActivity()).navigateToPaymentMethods(order);
        }
        return false;
    }

    protected boolean withAppLogo() {
        return false;
    }

    @Nullable
    protected Drawable getDrawable(@DrawableRes int drawableId) {
        // Returns null when detached, which onResume treats as "no logo".
        if (getActivity() == null) {
            return null;
        }
        return ContextCompat.getDrawable(getActivity(), drawableId);
    }

    @Override
    public void trackEvent(String event) {
        // All four tracking methods drop the call silently when detached, and throw
        // IllegalStateException when attached to an activity that does not implement
        // IAnalyticsTracker.
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof IAnalyticsTracker) {
                ((IAnalyticsTracker) getActivity()).trackEvent(event);
            } else {
                throw new IllegalStateException("Parent activity (" + activity + ") should implement" +
                        " IAnalyticsTracker interface");
            }
        }
    }

    @Override
    public void trackEvent(final String analyticsEvent, final String analyticsData) {
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof IAnalyticsTracker) {
                ((IAnalyticsTracker) getActivity()).trackEvent(analyticsEvent, analyticsData);
            } else {
                throw new IllegalStateException("Parent activity (" + activity + ") should implement" +
                        " IAnalyticsTracker interface");
            }
        }
    }

    @Override
    public void trackScreen(String screen) {
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof IAnalyticsTracker) {
                ((IAnalyticsTracker) getActivity()).trackScreen(screen);
            } else {
                throw new IllegalStateException("Parent activity (" + activity + ") should implement" +
                        " IAnalyticsTracker interface");
            }
        }
    }

    @Override
    public void trackMetric(@NonNull String metricMeasure, @NonNull String category,
                            @NonNull BigDecimal value) {
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof IAnalyticsTracker) {
                ((IAnalyticsTracker) getActivity())
                        .trackMetric(metricMeasure, category, value);
            } else {
                throw new IllegalStateException("Parent activity (" + activity + ") should implement" +
                        " IAnalyticsTracker interface");
            }
        }
    }
}
