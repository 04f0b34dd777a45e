/*
 * Runs the app's main screen: three tabs (shop, history, settings) hosted in a
 * ReClickableFragmentTabHost. onCreate wires the host and its listeners, then handles the launch
 * intent's deep link before adding the tabs, so the shop tab is told whether to load products
 * itself. A matching checkout link restores an order and session and opens a PaymentFragment,
 * deferred until the host is attached. onAttachFragment records each attached fragment by class in
 * mFragments, and the two navigation methods reach tab fragments through that map. A flag carries
 * an auto top-up request until the settings fragment attaches.
 */
package net.cytenix.alphacomm;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.IAppNavigation;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.basic.ToolbarActivity;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.history.HistoryFragment;
import net.cytenix.alphacomm.settings.SettingsFragment;
import net.cytenix.alphacomm.shop.ShopFragment;
import net.cytenix.alphacomm.shop.payment.PaymentFragment;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.view.ReClickableFragmentTabHost;

/**
 * Main application activity with the shop, history and settings tabs.
 */
public class MainActivity extends ToolbarActivity
        implements IAppNavigation {

    /**
     * Tags passed to newTabSpec when tabs are built in onCreate.
     */
    public static final String SHOP_TAB_ID = "product_tab_id";
    public static final String HISTORY_TAB_ID = "history_tab_id";
    public static final String AUTO_TOPUP_TAB_ID = "autopopup_tab_id";
    public static final String SETTINGS_TAB_ID = "settings_tab_id";
    /**
     * Indices follow the order of the addTabSpec calls in onCreate: shop first (0), history second
     * (1), settings third (2).
     */
    private static final int SHOP_INDEX = 0;

    private static final int SETTINGS_INDEX = 2;

    /**
     * With SOURCE retention this annotation is dropped at compile time and has no effect at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TabTag {
    }

    /**
     * Assigned in onCreate; the lifecycle callbacks and navigation methods all dereference it
     * without a null check.
     */
    private ReClickableFragmentTabHost mFragmentTabHost;

    /**
     * Set when auto top-up is requested before a SettingsFragment has attached; onAttachFragment
     * consumes it and resets it to false.
     */
    private boolean mNavigateToAutoTopUp;
    /**
     * Keyed by each fragment's exact runtime class, so a later attach of the same class replaces
     * the earlier entry, and entries are never removed here.
     */
    private Map<Class<? extends Fragment>, Fragment> mFragments = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.a_main;
    }

    @Override
    protected int getFragmentContainer() {
        // The same id is handed to the tab host's setup, so tab root fragments are placed in this
        // container.
        return R.id.real_tab_content;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragmentTabHost = (ReClickableFragmentTabHost) findViewById(android.R.id.tabhost);
        // Setup must run before any addTab call, since it binds the host to the support fragment
        // manager and the container.
        mFragmentTabHost.setup(this, getSupportFragmentManager(), getFragmentContainer());

        // drop a no-history fragment from the back stack on tab switching
        mFragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // hide soft keyboard
                UiUtils.hideKeyboard(MainActivity.this);

                // Only one entry is popped, and only when the top child is a BaseFragment flagged
                // no-history; other fragment types stay on the stack.
                TabRootFragment tabRootFragment = getCurrentTabFragment();
                if (tabRootFragment != null) {
                    Fragment fragment = tabRootFragment.getTopFragment();
                    if (fragment != null && fragment instanceof BaseFragment) {
                        if (((BaseFragment) fragment).isNoHistory()) {
                            tabRootFragment.popBackStackIfPossible();
                        }
                    }
                }
            }
        });
        mFragmentTabHost.setOnReClickListener(new ReClickableFragmentTabHost.OnReClickListener() {

            @Override
            public void onReClick(int index) {
                // Re-clicking the history or settings tab does nothing; only the shop tab offers
                // the go-home flow.
                if (index == SHOP_INDEX) {
                    showGoHomeDialog();
                }
            }
        });

        if (getToolbar() != null) {
            getToolbar().setNavigationOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Toolbar navigation acts only while the shop tab is current; on other
                            // tabs the click is ignored.
                            if (mFragmentTabHost.getCurrentTab() == MainActivity.SHOP_INDEX) {
                                showGoHomeDialog();
                            }
                        }
                    }
            );
        }

        // API level >= 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Each time the host attaches, it is removed from the view tree's touch-mode
            // listeners, so it no longer reacts to touch-mode changes.
            mFragmentTabHost.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewDetachedFromWindow(View v) {
                }

                @Override
                public void onViewAttachedToWindow(View v) {
                    mFragmentTabHost.getViewTreeObserver().removeOnTouchModeChangeListener(
                            mFragmentTabHost
                    );
                }
            });
        }


        // Must run before the tabs are added: its result decides the shop tab's starting argument.
        boolean isDeepLinkLaunch = handleDeepLink(getIntent());

        Bundle shopFragmentBundle = new Bundle();
        // Example: a launch through a valid, not yet delivered checkout link makes
        // isDeepLinkLaunch true, so should_load_products is false.
        shopFragmentBundle.putBoolean("should_load_products", !isDeepLinkLaunch);

        // init fragments
        addTabSpec(SHOP_TAB_ID, R.string.shop, R.drawable.ic_shop, ShopFragment.class,
                shopFragmentBundle);
        addTabSpec(HISTORY_TAB_ID, R.string.history,
                R.drawable.ic_history, HistoryFragment.class
        );
        addTabSpec(SETTINGS_TAB_ID, R.string.settings,
                R.drawable.ic_setting, SettingsFragment.class
        );

        // API level >= 11
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // disable tab widget divider
            mFragmentTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The result is ignored here because the tabs already exist; only the payment restore
        // matters.
        handleDeepLink(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabling on resume undoes onPause, so tabs accept taps only while the activity is in
        // the foreground.
        mFragmentTabHost.getTabWidget().setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragmentTabHost.getTabWidget().setEnabled(false);
    }

    /**
     * @return {@code true} if app was started from DeepLink
     */
    private boolean handleDeepLink(@NonNull Intent intent) {
        // May be null; TextUtils.isEmpty treats null as empty, so an intent without data returns
        // false without tracking anything.
        String deepLink = intent.getDataString();

        boolean result = false;

        // A checkout link carries the encrypted session, so no checkout link is logged or tracked
        CLogger.v(TAG, "App launched with DeepLink");
        // Three outcomes: a checkout link is processed, any other non-empty link is logged and
        // tracked as unknown, and no link does nothing.
        if (!TextUtils.isEmpty(deepLink)
                && deepLink.startsWith("net.cytenix.alphacomm.lycamobilede://checkout")) {

            // Clearing the intent data right after this means a later handling of the same intent
            // sees no link and returns false.
            trackEvent("app_started_from_deeplink");

            // reset deeplink not to be processed more than 1 time
            intent.setData(null);

            // When the order cannot be restored, neither branch below runs and the method returns
            // false.
            final Order order = Order.restoreFromDeeplink(
                    this,
                    this,
                    deepLink
            );

            // An order whose delivery screen was already shown is not restored again; it is only
            // logged and tracked, and the result stays false.
            if (order != null && !order.isDeliveryScreenShown()) {
                // Order details are stripped first, so the auth manager gets only the session part
                // of the link.
                String sessionDeeplink = Order.removeOrderInfoFromDeeplink(
                        deepLink
                );

                Singletons.getAuthManager().restoreSessionFromDeepLink(
                        sessionDeeplink
                );

                // During onCreate the host may not be attached yet, so the restore waits; the
                // listener clears itself after one call, so it runs once.
                if (!mFragmentTabHost.isAttached()) {
                    mFragmentTabHost.setOnAttachListener(
                            new ReClickableFragmentTabHost.OnAttachListener() {

                                @Override
                                public void onAttach() {
                                    restorePayment(deepLink, order);
                                    mFragmentTabHost.setOnAttachListener(null);
                                }
                            }
                    );

                } else {
                    restorePayment(deepLink, order);
                }
                // True even when the restore is deferred, because the link was accepted.
                result = true;
            } else if (order != null) {
                CLogger.w(TAG, "Trying to display delivery multiple times. Order id is:"
                        + order.getId());
                trackEvent("in_app_error_order_delivery_was_shown", "orderId=" + order.getId());
            }
        } else if (!TextUtils.isEmpty(deepLink)) {
            CLogger.e(TAG, "Incorrect deeplink: " + deepLink);
            trackEvent("in_app_error_unknown_deeplink", deepLink);
        }

        return result;
    }

    /**
     * Restores payment state
     */
    private void restorePayment(String deepLink, Order order) {
        // Receives the full link, not the stripped session link, along with the restored order.
        CLogger.i(TAG, "restorePayment, order:" + order);

        PaymentFragment fragment = PaymentFragment.newInstance(deepLink, order);
        showFragment(fragment);
    }

    private void showGoHomeDialog() {
        // Nothing happens if there is no tab root or its top child is not a BaseFragment.
        TabRootFragment tabRootFragment = getCurrentTabFragment();
        if (tabRootFragment != null) {
            Fragment childTopfragment = tabRootFragment.getTopFragment();
            if (childTopfragment != null && childTopfragment instanceof BaseFragment) {
                boolean isNoHistoryFragmentOnTop = ((BaseFragment) childTopfragment).isNoHistory();

                // Example: a no-history fragment on top with a back stack count of 1 clears at
                // once; with a count of 2 the confirmation dialog is shown.
                boolean hasFragmentWithEnteredData = isNoHistoryFragmentOnTop
                        && tabRootFragment.getChildFragmentManager().getBackStackEntryCount() > 1;

                // A top fragment that is not no-history always goes through the dialog, and the
                // stack is cleared only when the user confirms.
                if (!hasFragmentWithEnteredData && isNoHistoryFragmentOnTop) {
                    clearBackStack();
                } else {

                    Dialogs.showOkCancelDialog(
                            this,
                            R.string.go_to_home,
                            R.string.go_to_home_message,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearBackStack();
                                }
                            }
                    );
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unrecognised item ids leave both null, so nothing is tracked or opened.
        String subUrl = null;
        String event = null;

        switch (item.getItemId()) {
            case R.id.action_about_the_app:
                subUrl = Constants.ABOUT_THE_APP_URL;
                event = "more_about_app";
                break;
            case R.id.action_about_alphacomm:
                subUrl = Constants.ABOUT_ALPHACOMM_URL;
                event = "more_about_alphacomm";
                break;
            case R.id.action_customer_service:
                subUrl = Constants.CUSTOMER_SERVICE_URL;
                event = "more_customer_care";
                break;
            case R.id.action_terms_of_use:
                subUrl = Constants.TERMS_OF_USE_URL;
                event = "more_terms";
                break;
            case R.id.action_privacy:
                subUrl = Constants.PRIVACY_URL;
                event = "more_privacy";
                break;
            case R.id.action_imprint:
                subUrl = Constants.IMPRINT_URL;
                event = "more_contacts";
                break;
        }

        if (!TextUtils.isEmpty(event)) {
            trackEvent(event);
        }

        if (subUrl != null) {
            // The menu item's title becomes the page title, and the page is built as no-history,
            // so switching tabs drops it.
            String title = item.getTitle().toString();
            BaseFragment fragment =
                    new WebViewFragment.Builder("https://app.shop-host.example/"
                            + subUrl).title(title).noHistory().build();
            showFragment(fragment);
        }

        // False is returned even after opening a page, which lets normal menu processing continue.
        return false;
    }

    @Override
    protected void onDestroy() {
        // on exit log out if the user has no token or is logged in as guest

        super.onDestroy();
        // Runs after the superclass teardown; an empty or missing token counts the same as a guest
        // login.
        if (TextUtils.isEmpty(Singletons.getAuthManager().getToken()) || Singletons.getAuthManager().isLoggedInAsGuest()) {
            Singletons.getAuthManager().logout();
        }
    }

    /**
     * Convenience method for adding new tab
     *
     * @param tabTag      Tab identifier
     * @param titleRes    Tab Title resource id
     * @param iconRes     Tab icon resource id
     * @param fragmentCls Root fragment's class added to Tab.
     * @see #addTabSpec(String, int, int, Class, android.os.Bundle)
     */
    private void addTabSpec(String tabTag, @StringRes int titleRes, @DrawableRes int iconRes,
            Class<? extends Fragment> fragmentCls) {
        // Delegates with a null bundle, so the root fragment gets no starting arguments.
        addTabSpec(tabTag, titleRes, iconRes, fragmentCls, null);
    }

    /**
     * Convenience method for adding new tab
     *
     * @param tabTag         Tab identifier
     * @param titleRes       Tab Title resource id
     * @param iconRes        Tab icon resource id
     * @param fragmentCls    Root fragment's class added to Tab.
     * @param fragmentParams Root fragment's starting parameters
     * @see #addTabSpec(String, int, int, Class)
     */
    private void addTabSpec(String tabTag, @StringRes int titleRes, @DrawableRes int iconRes,
            @NonNull Class<? extends Fragment> fragmentCls, @Nullable Bundle fragmentParams) {
        // create view
        View tabView = LayoutInflater.from(this).inflate(R.layout.v_tab,
                mFragmentTabHost.getTabWidget(), false
        );
        // The tab view was inflated with attachToRoot false so it can be handed to setIndicator as
        // a standalone view.
        TextView tabTextView = (TextView) tabView.findViewById(R.id.tab_text);
        tabTextView.setText(titleRes);

        ImageView tabImageView = (ImageView) tabView.findViewById(R.id.tab_image);
        tabImageView.setImageResource(iconRes);

        TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(tabTag).setIndicator(tabView);

        // Only the class and arguments are registered; the host is responsible for creating the
        // fragment.
        mFragmentTabHost.addTab(tabSpec, fragmentCls, fragmentParams);
    }

    @Override
    public void navigateToAutoTopUp() {
        // An already attached settings fragment is told directly; otherwise the flag is set before
        // the tab switch, so the attach it may trigger sees the request.
        if (mFragments.containsKey(SettingsFragment.class)) {
            ((SettingsFragment) mFragments.get(SettingsFragment.class)).navigateToAutoTopUp();
        } else {
            mNavigateToAutoTopUp = true;
        }

        mFragmentTabHost.setCurrentTab(SETTINGS_INDEX);
    }

    @Override
    public boolean navigateToPaymentMethods(@NonNull Order order) {
        boolean result = false;
        if (mFragments.containsKey(ShopFragment.class)) {
            mFragmentTabHost.setCurrentTab(SHOP_INDEX);
            // Forces the pending tab-switch transactions to run before the shop fragment is
            // called.
            getSupportFragmentManager().executePendingTransactions();

            ((ShopFragment) mFragments.get(ShopFragment.class)).navigateToPaymentMethods(order);
            result = true;
        } else {
            // Without an attached ShopFragment the tab is not switched and the method returns
            // false.
            CLogger.e(TAG, "How it is possible, that ShopFragment not in backStack");
        }

        return result;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Because the key is the runtime class, a subclass instance is not found by the base-class
        // lookups in the navigation methods.
        mFragments.put(fragment.getClass(), fragment);

        // Completes a deferred navigateToAutoTopUp request exactly once.
        if (fragment instanceof SettingsFragment && mNavigateToAutoTopUp) {
            ((SettingsFragment) fragment).navigateToAutoTopUp();
            mNavigateToAutoTopUp = false;
        }
    }
}
