/*
 * Shown after a failed payment. It lets the user retry with a payment method picked from a
 * spinner, or abandon the order. initViews hides the retry controls when the order lacks a phone
 * number or product. Otherwise it fills the spinner from the order's method list, or from the REST
 * API when that list is empty, and preselects the order's current method. Retrying stores the
 * chosen method and hands the order to PaymentMethodUtils.paymentMethodSelected. Back press and go
 * home both record a cancel event and finish the flow.
 */
package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Spinner;

import java.io.Serializable;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.Singletons;

public class PaymentFailureFragment extends DeliveryFragment {

    private View mTryAgain;
    private Spinner mPaymentMethodsSpinner;

    public static PaymentFailureFragment newInstance(@NonNull Order order) {
        PaymentFailureFragment instance = new PaymentFailureFragment();
        instance.mOrder = order;
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_failure;
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_delivery_error_page";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State is restored only on recreation, and a fresh instance relies on newInstance having
        // set mOrder. A value under "order" that is not an Order is ignored, which then triggers
        // the exception below.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("order")) {
                final Serializable orderObject = savedInstanceState.getSerializable("order");
                if (orderObject instanceof Order) {
                    mOrder = (Order) orderObject;
                }
            }

            if (mOrder == null) {
                throw new IllegalStateException("Order not exists in bundle or has incorrect type");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("order", mOrder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPaymentMethodsSpinner = (Spinner) view.findViewById(R.id.payment_methods);
        mTryAgain = view.findViewById(R.id.try_again);
        initViews(view);
    }

    /**
     * Overrides DeliveryFragment so the cancel event is recorded before the flow finishes.
     */
    @Override
    public boolean onBackPressed() {
        // consume this event and cancel the failed order
        cancelFailedOrder();
        return true;
    }

    protected void initViews(View parent) {
        // "Go to home"
        parent.findViewById(R.id.go_to_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelFailedOrder();
            }
        });

        // Without a phone number and product, the retry controls and spinner are hidden, leaving
        // only go home.
        if (!isOrderCorrect(mOrder)) {
            mTryAgain.setVisibility(View.GONE);
            mPaymentMethodsSpinner.setVisibility(View.GONE);
            return;
        }

        // "Try again"
        final PaymentMethodDto[] methods = mOrder.getAllPaymentMethods();
        if (methods != null && methods.length > 0) {
            initTryAgainContainer(methods);
        } else {
            // methods list is unavailable, try to load it
            mTryAgain.setEnabled(false);
            Singletons.getRestApi().getPaymentMethods(new FragmentResultListener<PaymentMethods>(this) {
                @Override
                public void onSuccess(@NonNull PaymentMethods paymentMethods) {
                    // Skips the update if the response arrives after the fragment is detached,
                    // when the views and activity are gone.
                    if (isAdded()) {
                        mTryAgain.setEnabled(true);
                        initTryAgainContainer(paymentMethods.getMethods());
                    }
                }
            });

        }
    }

    private boolean isOrderCorrect(@NonNull Order order) {
        return order.getPhoneNumber() != null && order.getProduct() != null;
    }

    protected void initTryAgainContainer(@NonNull final PaymentMethodDto[] methods) {
        final PaymentMethodsAdapter adapter = new PaymentMethodsAdapter(getActivity(), methods);
        mPaymentMethodsSpinner.setAdapter(adapter);

        // The spinner defaults to the first entry when the order has no method or its method is
        // not listed. For example, with methods [card, ideal, paypal] and order method "ideal",
        // the index is 1.
        int currentPaymentMethodIndex = 0;
        if (mOrder.getPaymentMethod() != null) {
            for (int i = 0; i < methods.length; i++) {
                PaymentMethodDto method = methods[i];
                if (method.getName().equals(mOrder.getPaymentMethod().getName())) {
                    currentPaymentMethodIndex = i;
                    break;
                }
            }
        }

        mPaymentMethodsSpinner.setSelection(currentPaymentMethodIndex);
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner position is read when the click happens and used as an index into
                // the same array given to the adapter.
                final PaymentMethodDto paymentMethodDto = methods[mPaymentMethodsSpinner.getSelectedItemPosition()];
                mOrder.setPaymentMethod(paymentMethodDto);

                trackEvent("try_again_failed_order");
                PaymentMethodUtils.paymentMethodSelected(PaymentFailureFragment.this, mOrder);
            }
        });
    }

    /**
     * The back button and the go-home button both come here, so each exit records exactly one
     * cancel event.
     */
    protected void cancelFailedOrder() {
        trackEvent("cancel_failed_order");
        finishPaymentFlow();
    }
}
