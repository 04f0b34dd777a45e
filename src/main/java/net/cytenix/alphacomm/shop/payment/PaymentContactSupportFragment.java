/*
 * The final delivery screen offers two actions. Going home finishes the payment flow through
 * DeliveryFragment's finishPaymentFlow. Contacting support opens the customer service page in the
 * app's web view. The order is only held and carried across recreation, and onCreate refuses to
 * continue without it.
 */
package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.utils.Constants;

public class PaymentContactSupportFragment extends DeliveryFragment {

    private View mHome;
    private View mContactSupport;

    /**
     * The order is stored in a field, not in arguments. onSaveInstanceState is what preserves it
     * when the fragment is recreated.
     */
    public static PaymentContactSupportFragment getInstance(@NonNull Order order) {
        PaymentContactSupportFragment instance = new PaymentContactSupportFragment();
        instance.mOrder = order;
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_contact_support;
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_delivery_contact_support_page";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("order")) {
                mOrder = (Order) savedInstanceState.getSerializable("order");
            }
        }

        // This check runs on first creation as well as after restore, so getInstance must receive
        // a real order. @NonNull is only an annotation and does not enforce it.
        if (mOrder == null) {
            throw new IllegalStateException("Order not exists in bundle or has incorrect type");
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
        mHome = view.findViewById(R.id.go_to_home);
        mContactSupport = view.findViewById(R.id.contact_support);

        initViews();
    }

    private void initViews() {
        mHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through DeliveryFragment, which clears the back stack only while the
                // fragment is added.
                finishPaymentFlow();
            }
        });

        mContactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the terms page in OrderDetailsFragment, this web view is built with the
                // builder's noHistory option.
                BaseFragment fragment = new WebViewFragment.Builder("https://app.shop-portal.example/" + Constants.CUSTOMER_SERVICE_URL)
                        .title(getString(R.string.customer_service)).noHistory().build();
                showFragmentIfPossible(fragment);
            }
        });
    }
}
