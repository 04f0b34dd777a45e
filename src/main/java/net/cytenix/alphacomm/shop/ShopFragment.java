/*
 * Hosts the shop tab: fetches the providers and then shows, as a child screen without back stack,
 * either the product chooser for a single provider or the provider chooser for several. The
 * provider array is the shared state: the network callback fills it, the saved bundle keeps it
 * across recreation, and onViewCreated reuses it so a returning view does not fetch again. A
 * no-internet view reports loading start and failure and offers a retry that runs the same fetch.
 * navigateToPaymentMethods rebuilds the child stack as mobile number input followed by payment
 * methods for a given order.
 */
package net.cytenix.alphacomm.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;
import net.cytenix.alphacomm.shop.provider.ProviderChooserFragment;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.view.NoInternetView;

public class ShopFragment extends TabRootFragment {
    private ProviderDto[]    mProviders;
    private NoInternetView   mTryAgainView;
    private boolean          mShouldLoadProducts;

    public static ShopFragment newInstance() {
        return new ShopFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.f_shop;
    }


    @Nullable
    @Override
    protected String getActionBarTitle() {
        return "Lycamobile - Aufladung";
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading is on when there are no arguments at all; arguments without the
        // should_load_products key give false, because getBoolean defaults to false.
        mShouldLoadProducts = getArguments() == null || getArguments().getBoolean("should_load_products");

        if (savedInstanceState != null && savedInstanceState.containsKey("providers")) {
            mProviders = Utils.readParcelableArray(savedInstanceState, "providers",
                    ProviderDto[].class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mProviders != null) {
            outState.putParcelableArray("providers", mProviders);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTryAgainView = (NoInternetView) view.findViewById(R.id.no_internet_container);
        initViews(view);
        if (mShouldLoadProducts) {
            // Fetch when nothing is cached; with a cached list the panel is rebuilt only if the
            // child back stack is empty, so screens the user navigated to are not replaced.
            if (mProviders == null || mProviders.length == 0) {
                loadScreenData();
            } else if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                onProvidersLoaded();
            }
        }
    }

    private void initViews(View view) {
        mTryAgainView.setOnTryAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreenData();
            }
        });
    }

    protected void onProvidersLoaded() {
        if (isAdded()) {
            initProductPanel(mProviders);
        }
    }

    protected void onProvidersLoadFailed(ErrorInfo errorInfo) {
        mTryAgainView.onDataLoadingFailed(errorInfo);
    }

    protected void loadScreenData() {
        mTryAgainView.onDataLoadingStarted();
        executeRequest().getProviders(
                new FragmentResultListener<ProviderDto[]>(this) {
                    @Override
                    public void onSuccess(@NonNull ProviderDto[] providers) {
                        // The response can arrive after the fragment was detached; the result is
                        // then dropped and the panel is not touched.
                        if (ShopFragment.this.isAdded()) {
                            mProviders = providers;
                            onProvidersLoaded();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull ErrorInfo errorInfo) {
                        if (ShopFragment.this.isAdded()) {
                            // Default error handling runs first, then the retry view switches to
                            // its failed state so the user can try again.
                            super.onFailure(errorInfo);
                            onProvidersLoadFailed(errorInfo);
                        }
                    }
                });
    }

    private void initProductPanel(@NonNull ProviderDto[] providers) {
        // A single provider skips the provider list and opens its products directly; an empty
        // array leaves the panel empty.
        if (providers.length == 1) {
            showFragmentWithoutBackStack(
                    ProductChooserFragment.newInstance(providers[0], true, true));
        } else if (providers.length > 0) {
            showFragmentWithoutBackStack(
                    ProviderChooserFragment.newInstance(providers));
        }
    }

    @Override
    protected boolean withAppLogo() {
        return true;
    }

    @Override
    public boolean clearBackStack() {
        // Resetting the tab also turns loading back on and fetches providers again, so the root
        // panel is rebuilt from fresh data.
        mShouldLoadProducts = true;
        loadScreenData();
        return super.clearBackStack();
    }

    @Override
    public boolean navigateToPaymentMethods(@NonNull Order order) {
        // An order without a product cannot go on to payment, so false is returned before the back
        // stack is touched.
        if (order.getProduct() != null) {
            clearBackStackIfPossible();
        } else {
            return false;
        }

        if (order.getProduct() != null) {
            InputMobileNumberFragment input = InputMobileNumberFragment.getInstance(order);
            if (showFragmentIfPossible(input)) {
                // The input transaction is committed at once so the payment screen lands above it,
                // leaving number input as the back destination; if the input can't be shown,
                // payment is not attempted.
                this.executePendingTransactions();
                PaymentMethodsFragment payment = PaymentMethodsFragment.newInstance(order);
                return showFragmentIfPossible(payment);
            }
        }
        return false;
    }
}
