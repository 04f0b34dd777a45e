/*
 * Shows the order summary, lets the user choose a billing country and a discount code, and submits
 * the order. On submit, the country code is copied from mLocale into the order and createOrder is
 * called. mCreateOrderListener then either opens the "ideal" payment page in an outside app with
 * success and error return links, or pushes a PaymentFragment with the returned URL, and records
 * analytics events. mLocale is read from shared preferences in initViews and replaced, and written
 * back, when ChooseCountryFragment returns a result. The order and discount result are kept in the
 * saved-state bundle across recreation.
 */
package net.cytenix.alphacomm.shop.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.view.OrderDetailsView;

public class OrderDetailsFragment extends BaseFragment {

    /**
     * Saved and restored under the "DISCOUNT" key. The discount the user picks is applied to
     * mOrder through setDiscount.
     */
    private DiscountValidationResultDto mDiscountValidationResultDto;

    private OrderDetailsView mOrderDetailsView;
    private Order mOrder;
    /**
     * Stays null until initViews runs, and the submit handler dereferences it. Submitting
     * therefore depends on initViews having run first.
     */
    private Locale mLocale;

    /**
     * The isAdded check drops responses that arrive after the fragment is detached, when
     * getActivity and fragment transactions would not be usable.
     */
    ResultListener<UrlDto> mCreateOrderListener = new FragmentResultListener<UrlDto>(this) {
        @Override
        public void onSuccess(@NonNull UrlDto urlDto) {
            if (isAdded()) {

                final String trackedEventPart;

                // This is an exact, case-sensitive match on the method name. newInstance
                // guarantees the payment method is non-null.
                if (mOrder.getPaymentMethod().getName().equals("ideal")) {
                    // Handle ideal
                    String orderInfo = mOrder.save(getActivity());
                    String sessionEncrypted = Singletons.getAuthManager().getAuthInfo().encrypt();
                    String sessionEncoded;
                    try {
                        // The encrypted session is URL-encoded so it can sit inside the
                        // return-link path. UTF-8 is always supported in Java, and if the catch is
                        // ever reached, the raw value is used.
                        sessionEncoded = URLEncoder.encode(sessionEncrypted, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        sessionEncoded = sessionEncrypted;
                        e.printStackTrace();
                    }
                    String successPart = "&success=net.cytenix.alphacomm.lycamobilede://checkout/success/" +  sessionEncoded + orderInfo;
                    String errorPart = "&error=net.cytenix.alphacomm.lycamobilede://checkout/error/" +  sessionEncoded + orderInfo;

                    // The Uri prints back as the returned URL. Because both parts start with "&",
                    // they extend a query string that URL already carries.
                    String fullUrlPath = Uri.parse(urlDto.getUrl())  + successPart + errorPart;
                    // The session is kept out of the remote log
                    CLogger.logRemote(Log.INFO, TAG, "Creating iDeal payment, url: " + Uri.parse(urlDto.getUrl()));
                    openOuterIdealUrl(fullUrlPath);
                    trackedEventPart = "ideal_" + orderInfo;
                } else {
                    // Handle other than ideal
                    Fragment paymentFragment =  PaymentFragment.newInstance(urlDto.getUrl(), mOrder);
                    showFragmentIfPossible(paymentFragment);
                    trackedEventPart =  mOrder.getPaymentMethod().getName();
                }

                // Each successful order records three events: the method (or "ideal_" plus order
                // info), whether it is a gift, and whether a discount is set.
                trackEvent("create_new_order", trackedEventPart);
                trackEvent(mOrder.isGift() ? "order_is_gift" : "order_is_not_gift");
                trackEvent(mOrder.getDiscount() != null ? "discount_code_on" : "discount_code_off");
            }
        }
    };



    /**
     * Four fields must be set, or an IllegalArgumentException lists them. The order is stored in a
     * field rather than in arguments, so onSaveInstanceState is what keeps it across recreation.
     */
    public static OrderDetailsFragment newInstance(Order order) {
        if (order.getPaymentMethod() == null ||
                order.getPhoneNumber() == null ||
                order.getPaymentMethodParams() == null ||
                order.getProduct() == null) {

            throw new IllegalArgumentException("Payment method(" + order.getPaymentMethod() + "), " +
                    "paymentMethodParams(" + order.getPaymentMethodParams() + "), " +
                    "phoneNumber(" + order.getPhoneNumber() + ") " +
                    "and product(" + order.getProduct() + " should be non null");
        }

        OrderDetailsFragment instance = new OrderDetailsFragment();
        instance.mOrder = order;
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_order_details;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.order_details);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_order_overview";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment has no order in its field, so the order comes back from the bundle.
        // The keys must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("order")) {
                mOrder = (Order) savedInstanceState.getSerializable("order");
            }
            if (savedInstanceState.containsKey("DISCOUNT")) {
                mDiscountValidationResultDto = savedInstanceState.getParcelable("DISCOUNT");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("order", mOrder);
        // A null discount is also written. On restore containsKey is true, so null is read back.
        outState.putParcelable("DISCOUNT", mDiscountValidationResultDto);
    }

    @Override
    public void startLoading() {
        super.startLoading();
        // The view's controls are turned off while loading and back on in stopLoading. Both
        // methods dereference mOrderDetailsView, so they need onViewCreated to have run.
        mOrderDetailsView.setUiControlsEnabled(false);
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        mOrderDetailsView.setUiControlsEnabled(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must be assigned before initViews, which uses it throughout.
        mOrderDetailsView = (OrderDetailsView) view.findViewById(R.id.order_details);

        initViews();
    }

    private void initViews() {
        mOrderDetailsView.setOrderFromOverview(mOrder);
        mOrderDetailsView.setSubmit(R.string.submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The country is copied at click time, so a country changed after the screen
                // opened is still sent.
                mOrder.setCountryCode(mLocale.getCountry());
                executeRequest().createOrder(mOrder, mCreateOrderListener);
            }
        });

        // Handle "Country" selection
        final SharedPreferenceHelper helper = new SharedPreferenceHelper(getActivity());
        // BuildConfig.APP_LOCALE is the fallback when nothing is stored. The country result
        // receiver below writes the same "locale" key, so the choice persists.
        mLocale = helper.get("locale", Locale.class, BuildConfig.APP_LOCALE);
        setCountryName(mLocale);

        mOrderDetailsView.setPrivacyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BaseFragment fragment = new WebViewFragment.Builder("https://app.shop-portal.example/" + Constants.TERMS_OF_USE_URL)
                        .title(getString(R.string.terms_of_use))
                        .build();
                showFragmentIfPossible(fragment);
            }
        });
        
        mOrderDetailsView.setCountryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handler() binds to the looper of the thread running onClick, which is the UI
                // thread. onReceiveResult can therefore update views.
                ChooseCountryFragment fragment = ChooseCountryFragment.newInstance(mLocale, new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);

                        // Only RESULT_OK changes the country, and its bundle must hold a Locale
                        // under "locale". Any other code keeps the current selection.
                        if (resultCode == Activity.RESULT_OK) {
                            mLocale = (Locale) resultData.getSerializable("locale");
                            helper.write("locale", mLocale);
                            setCountryName(mLocale);
                        }
                    }
                });

                showFragmentIfPossible(fragment);
            }
        });

        // Handle "Discount" value
        mOrderDetailsView.showDiscountField(Singletons.getRestApi(), new OrderDetailsView.OnDiscountSelected() {
            @Override
            public void onSelected(@Nullable DiscountValidationResultDto discountValidationResultDto) {
                // Results that arrive after detach are ignored. A null result clears the order's
                // discount.
                if (!isAdded()) {
                    return;
                }

                mOrder.setDiscount(discountValidationResultDto);
            }
        });
    }

    private void setCountryName(Locale newLocale) {
        String name = getCountryName(newLocale);
        mOrderDetailsView.setCountryName(name);
    }

    // [START] Get Country Name for Locale

    protected static String getCountryName(Locale locale) {
        // The name is always rendered in APP_LOCALE, whatever country is chosen. For example,
        // Locale.GERMANY is shown in the app's language, not in German.
        return locale.getDisplayCountry(BuildConfig.APP_LOCALE);
    }

    // [END]   Get Country Name for Locale




    // [START] iDeal Workflow

    protected void openOuterIdealUrl(final String fullUrlPath) {
        Uri uri = Uri.parse(fullUrlPath);
        startBrowserIntent(uri);
    }

    /**
     * The URI goes to whichever app handles ACTION_VIEW, and the user leaves this app. The success
     * and error links built in the listener are the way back.
     */
    protected void startBrowserIntent(final Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        startActivity(intent);
    }

    // [END]   iDeal Workflow
}
