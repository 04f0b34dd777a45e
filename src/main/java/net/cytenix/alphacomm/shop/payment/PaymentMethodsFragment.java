/*
 * Lists the payment methods the server offers for an order and records the user's choice on that
 * order. On first view it requests the methods; the success callback removes any
 * "paypal-agreement" entry, stores the result on the order and binds it to the list, while a
 * failure is passed to the no-internet view, whose retry button repeats the request. The filtered
 * array is shared by the adapter and the click handler, so list positions map straight onto it.
 * The order and loaded methods are saved in the instance state and read back in onCreate, so a
 * recreated screen shows the list without a new request.
 */
package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.view.NoInternetView;

public class PaymentMethodsFragment extends BaseFragment {

    /**
     * Set by newInstance or restored in onCreate; if neither gives an order the fragment removes
     * itself.
     */
    private Order mOrder;

    private ListView mPaymentMethodsListView;

    /**
     * Methods shown in the list, already without the paypal-agreement entry; null until the first
     * successful load.
     */
    private PaymentMethodDto[] mPaymentMethods;

    private NoInternetView mNoInternetView;

    private ResultListener<PaymentMethods> mPaymentMethodsListener = new FragmentResultListener<PaymentMethods>(this) {
        @Override
        public void onSuccess(@NonNull PaymentMethods methodsHolder) {
            // The reply can arrive after the fragment is detached, when its views and activity are
            // no longer usable.
            if (!isAdded())
                return;
            mPaymentMethods = methodsHolder.getMethods();
            // remove paypal agreement payment method
            for (PaymentMethodDto paymentMethod : methodsHolder.getMethods()) {
                // The name is compared ignoring case, so "PayPal-Agreement" is dropped too; only
                // the first match is removed.
                if (!"paypal-agreement".equalsIgnoreCase(paymentMethod.getName()))
                    continue;
                List<PaymentMethodDto> temp = new ArrayList<>(Arrays.asList(mPaymentMethods));
                temp.remove(paymentMethod);
                // Example: [card, paypal-agreement, sms] becomes a list of 2 and an array of
                // length 2, [card, sms].
                mPaymentMethods = temp.toArray(new PaymentMethodDto[mPaymentMethods.length - 1]);
                break;
            }
            // The order receives the same filtered array the list shows.
            mOrder.setAllPaymentMethod(mPaymentMethods);
            showPaymentMethodsAdapter(mPaymentMethods);
        }

        @Override
        public void onFailure(@NonNull ErrorInfo errorInfo) {
            if (!isAdded()) {
                return;
            }
            super.onFailure(errorInfo);
            // The base failure handling runs first, then the no-internet view shows its error
            // state with the retry button.
            mNoInternetView.onDataLoadingFailed(errorInfo);
        }
    };

    private AdapterView.OnItemClickListener mOnPaymentMethodClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored while a request is in progress.
            if (isLoading()) {
                return;
            }
            // The position is a valid index because the adapter was built from this same array;
            // with [card, sms], position 1 selects sms.
            PaymentMethodDto paymentMethod = mPaymentMethods[position];
            mOrder.setPaymentMethod(paymentMethod);
            PaymentMethodUtils.paymentMethodSelected(PaymentMethodsFragment.this, mOrder);
        }
    };

    public static PaymentMethodsFragment newInstance(Order order) {
        // Rejects an order without a phone number or product before the fragment is created.
        if (order.getPhoneNumber() == null || order.getProduct() == null) {
            throw new IllegalArgumentException("PhoneNumber and product should be non null");
        }
        PaymentMethodsFragment instance = new PaymentMethodsFragment();
        instance.mOrder = order;
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_methods;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.payment_methods);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_select_payment_method";
    }

    protected void loadScreenData() {
        mNoInternetView.onDataLoadingStarted();
        executeRequest().getPaymentMethods(mPaymentMethodsListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("order")) {
                mOrder = (Order) savedInstanceState.getSerializable("order");
            }
            if (savedInstanceState.containsKey("payment_methods")) {
                mPaymentMethods = Utils.readParcelableArray(savedInstanceState, "payment_methods", PaymentMethodDto[].class);
            }
        }
        if (mOrder == null) {
            // Without an order the screen cannot work, so it removes itself instead of showing an
            // empty list.
            removeFragmentIfPossible(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPaymentMethodsListView = (ListView) view.findViewById(android.R.id.list);
        mNoInternetView = (NoInternetView) view.findViewById(R.id.no_internet_container);
        initViews();
        // Skips the request when methods were restored, for example after a rotation.
        if (mPaymentMethods == null) {
            loadScreenData();
        }
    }

    private void initViews() {
        if (mPaymentMethods != null) {
            showPaymentMethodsAdapter(mPaymentMethods);
        } else {
            // Keeps the list hidden until data arrives; showPaymentMethodsAdapter makes it visible
            // again.
            mPaymentMethodsListView.setVisibility(View.GONE);
        }
        mPaymentMethodsListView.setOnItemClickListener(mOnPaymentMethodClickListener);
        mNoInternetView.setOnTryAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreenData();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("order", mOrder);
        outState.putParcelableArray("payment_methods", mPaymentMethods);
    }

    protected void showPaymentMethodsAdapter(PaymentMethodDto[] paymentMethods) {
        mPaymentMethodsListView.setVisibility(View.VISIBLE);
        // A new adapter is created on each call, so a reload replaces the old rows completely.
        mPaymentMethodsListView.setAdapter(new PaymentMethodsAdapter(getActivity(), paymentMethods));
    }
}
