/*
 * Runs the payment web page for an order and then polls the server until the order's payment
 * status is settled. Page navigations are checked in the web client; a URL containing
 * "checkout/error" or "checkout/success" stops the browsing and starts polling. Polling calls
 * checkLastOrderStatus on a handler loop, and that loop shares mStatusChecking and
 * mPaymentExpireTime with the saved instance state. Each settled status leads to a success,
 * failure, cancel or contact-support screen. An OPEN status schedules another check, until a
 * one-minute deadline passes.
 */
package net.cytenix.alphacomm.shop.payment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderProductDto;
import net.cytenix.alphacomm.network.dto.OrderStatus;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.CLogger;

public class PaymentFragment extends WebViewFragment {

    /**
     * Sixty thousand milliseconds, so polling gives up one minute after the first status check
     * started.
     */
    private static final int PAYMENT_EXPIRATION_TIME = 1000 * 60;
    /**
     * Delay of five seconds between receiving an OPEN status and sending the next status request.
     */
    private static final int UPDATE_INTERVAL = 5000;

    private Order mOrder;

    private View mLoadingContainer;

    /**
     * Carries the delayed status checks, which onDestroy clears.
     */
    private Handler mHandler = new Handler();

    /**
     * True once a checkout result URL was seen; it survives recreation, so a rebuilt view resumes
     * polling instead of showing the page again.
     */
    private boolean mStatusChecking = false;
    /**
     * -1 means polling hasn't started, and the first checkLastOrderStatus replaces it with an
     * absolute wall-clock deadline.
     */
    private long mPaymentExpireTime = -1;

    public PaymentFragment() {
    }

    public static PaymentFragment newInstance(String url, Order order) {
        PaymentFragment fragment = new PaymentFragment();
        fragment.mUrl = url;
        fragment.mOrder = order;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the deadline as well means time spent during recreation still counts against
        // the one-minute window.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("order")) {
                Serializable orderObject = savedInstanceState.getSerializable("order");
                if (orderObject instanceof Order) {
                    mOrder = (Order) orderObject;
                }
            }
            if (savedInstanceState.containsKey("status_checking")) {
                mStatusChecking = savedInstanceState.getBoolean("status_checking");
            }
            if (savedInstanceState.containsKey("expiry_time")) {
                mPaymentExpireTime = savedInstanceState.getLong("expiry_time");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("order", mOrder);
        outState.putBoolean("status_checking", mStatusChecking);
        outState.putLong("expiry_time", mPaymentExpireTime);
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.payment);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_payment";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mLoadingContainer = view.findViewById(R.id.loading_container);

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Only this exact message, ignoring case, is consumed, and answered as declined.
                // Every other confirm dialog gets the default handling.
                if (message.compareToIgnoreCase("Weet u zeker dat u de iDEAL betaling wilt annuleren?") == 0) {
                    CLogger.i(TAG, "Error in webView according to previous logic");
                    result.cancel();
                    return true;
                }
                return super.onJsConfirm(view, url, message, result);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                stopLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                startLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Once the fragment is detached, the WebView loads the URL itself and no screen
                // change is attempted.
                if (!isAdded()) {
                    return false;
                }

                if (handleRedirectUrl(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, @Nullable SslErrorHandler handler, SslError error) {
                // Cancelling rejects the page whenever its certificate has an error, so the load
                // does not go on.
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                CLogger.e(TAG, "Received error. ErrorCode + " + errorCode + " - Description: " + description + " - Failing url : " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });


        // A recreated fragment that was already polling shows the full-screen loader and checks
        // again, without touching the web page.
        if (mStatusChecking) {
            showLoadingFullScreen();
            checkLastOrderStatus();
        } else {
            // The start URL may itself be a result URL, for example ".../checkout/success", in
            // which case polling begins and super.onViewCreated is skipped.
            if (!handleRedirectUrl(mUrl)) {
                super.onViewCreated(view, savedInstanceState);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending delayed check so that no request is sent after the fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // While polling, back is reported as handled without asking the superclass, so the user
        // can't leave mid-check.
        return mStatusChecking || super.onBackPressed();
    }

    protected boolean handleRedirectUrl(String url) {
        CLogger.d(TAG, "Payment redirected to... " + url);
        // Both result paths lead to the same server check, so the final screen depends on the
        // reported order status and not on which URL matched.
        if (url.contains("checkout/error") || url.contains("checkout/success")) {
            mStatusChecking = true;
            startLoading();
            checkLastOrderStatus();
            return true;
        }
        return false;
    }

    protected void notifyErrorPayment() {
        trackEvent("delivery_failure", "orderId_" + mOrder.getId());
        PaymentFailureFragment fragment = PaymentFailureFragment.newInstance(mOrder);
        showFragmentIfPossible(fragment);
    }

    protected void notifySuccessPayment() {
        trackEvent("delivery_success", "orderId_" + mOrder.getId());
        trackOrderRevenue(mOrder);

        PaymentSuccessFragment fragment = PaymentSuccessFragment.getInstance(mOrder);
        showFragmentIfPossible(fragment);
    }

    protected void notifyCancelledPayment() {
        popBackStackIfPossible();
        Dialogs.showToast(getActivity(), R.string.payment_was_cancelled);
    }

    private void showContactSupportScreen() {
        trackEvent("delivery_support_contact", "orderId_" + mOrder.getId());
        PaymentContactSupportFragment fragment = PaymentContactSupportFragment.getInstance(mOrder);
        showFragmentIfPossible(fragment);
    }

    /**
     * Each call first checks the deadline. Once it has passed, the contact-support screen is shown
     * and no request is made.
     */
    protected void checkLastOrderStatus() {
        if (mPaymentExpireTime <= 0) {
            mPaymentExpireTime = System.currentTimeMillis() + PAYMENT_EXPIRATION_TIME;
        } else if (System.currentTimeMillis() >= mPaymentExpireTime) {
            stopLoading();
            showContactSupportScreen();
            return;
        }

        executeRequest().lastOrderStatus(new ResultListener<OrderDto>() {
            @Override
            public void onSuccess(@NonNull OrderDto order) {
                if (!isAdded()) {
                    return;
                }

                // The order is updated before branching so that every result screen receives the
                // server's latest data.
                mOrder.fillWith(order);
                switch (order.getStatus()) {
                    case CANCELLED:
                        notifyCancelledPayment();
                        break;
                    case ERROR:
                        notifyErrorPayment();
                        break;
                    case OPEN:
                        // OPEN returns before stopLoading so the loader stays visible until the
                        // next check.
                        postOrderStatusCheck();
                        return;
                    case PAID:
                        // A paid order is only reported as successful once its products also
                        // settle, as checkProductsStatus summarizes them.
                        OrderStatus orderStatus = checkProductsStatus(order);
                        switch (orderStatus) {
                            case CANCELLED:
                                notifyCancelledPayment();
                                break;
                            case PAID:
                            case COMPLETE:
                                notifySuccessPayment();
                                break;
                            case OPEN:
                                postOrderStatusCheck();
                                return;
                            case ERROR:
                            case UNKNOWN:
                                notifyErrorPayment();
                                break;
                            default:
                                break;
                        }
                        break;
                    case UNKNOWN:
                        notifyErrorPayment();
                        break;
                    // An order-level COMPLETE is treated as a failure here, unlike a COMPLETE
                    // product summary.
                    case COMPLETE:
                        notifyErrorPayment();
                        break;
                    default:
                        notifyErrorPayment();
                }
                stopLoading();
            }

            @Override
            public void onFailure(@NonNull ErrorInfo errorInfo) {
                if (!isAdded()) {
                    return;
                }
                // A failed request ends polling at once with the failure screen; it is not
                // retried.
                stopLoading();
                notifyErrorPayment();
            }

            @Override
            public void onExecutionFinished() {}
        });

    }

    /**
     * Sends a provider-specific revenue metric when a provider is known, plus a general one;
     * nothing is sent without a product.
     */
    private void trackOrderRevenue(Order order) {
        if (order.getProduct() != null) {
            ProviderDto providerDto = order.getProviderDto();
            String productName = order.getProduct().getName();
            BigDecimal productPrice = order.getProduct().getPrice();
            if (providerDto != null) {
                String completeRevenueText = "Complete_revenue_" + providerDto.getName();
                trackMetric(completeRevenueText, productName, productPrice);
            }
            trackMetric("Complete_revenue_general", productName, productPrice);
        }
    }

    /**
     * Each OPEN response schedules exactly one follow-up, so at most one check is pending at a
     * time.
     */
    protected void postOrderStatusCheck() {
        showLoadingFullScreen();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkLastOrderStatus();
            }
        }, UPDATE_INTERVAL);
    }

    /**
     * Returns early on the first CANCELLED, ERROR or UNKNOWN product. OPEN is remembered but the
     * scan continues, and otherwise the result is PAID. For example, [PAID, OPEN, PAID] gives OPEN
     * and [OPEN, CANCELLED] gives CANCELLED. A null or empty product list gives ERROR.
     */
    protected OrderStatus checkProductsStatus(OrderDto orderDto) {
        OrderProductDto[] products = orderDto.getProducts();
        if (products == null || products.length == 0) {
            return OrderStatus.ERROR;
        }
        OrderStatus orderStatus = OrderStatus.PAID;
        for (OrderProductDto product : products) {
            switch (product.getStatus()) {
                case CANCELLED:
                    return OrderStatus.CANCELLED;
                case ERROR:
                    return OrderStatus.ERROR;
                case OPEN:
                    orderStatus = OrderStatus.OPEN;
                    break;
                case UNKNOWN:
                    return OrderStatus.UNKNOWN;
                default:
            }
        }
        return orderStatus;
    }

    /**
     * Hides the WebView behind the loading container during polling.
     */
    protected void showLoadingFullScreen() {
        startLoading();
        mWebView.setVisibility(View.GONE);
        mLoadingContainer.setVisibility(View.VISIBLE);
    }

}
