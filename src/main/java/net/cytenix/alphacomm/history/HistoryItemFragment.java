/*
 * Shows the details of one past order and offers up to two actions: requesting a receipt for paid
 * orders not paid by SEPA, and a "send again" button for direct orders that are not auto top-ups.
 * newInstance rejects orders missing a payment method or products. The order is kept in a field
 * and written to the saved state, which onCreate reads back. While a request runs, startLoading
 * and stopLoading disable and re-enable the view's controls.
 */
package net.cytenix.alphacomm.history;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderStatus;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.view.OrderDetailsView;

public class HistoryItemFragment extends BaseFragment {

    private OrderDetailsView mOrderDetailsView;
    private OrderDto mOrder;

    public static HistoryItemFragment newInstance(@NonNull final OrderDto order) {
        if (order.getPaymentMethod() != null && order.getProducts() != null) {
            HistoryItemFragment instance = new HistoryItemFragment();
            instance.mOrder = order;
            return instance;
        } else {
            throw new IllegalArgumentException("Payment method and products should be non null");
        }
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
        return "screen_order_overview_history";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the order kept only in the field by newInstance, so a recreated fragment still
        // has it before onViewCreated runs initViews.
        if (savedInstanceState != null && savedInstanceState.containsKey(BundleContract.ORDER)) {
            mOrder = (OrderDto) savedInstanceState.getSerializable(BundleContract.ORDER);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BundleContract.ORDER, mOrder);
    }

    @Override
    public void startLoading() {
        super.startLoading();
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
        mOrderDetailsView = (OrderDetailsView) view.findViewById(R.id.order_details);
        initViews();
    }

    private void initViews() {
        String title = getString(R.string.order_details);
        // A wrapper around the same order, used below for the auto top-up and direct-order checks.
        final Order order = new Order(mOrder);

        boolean hasReceipt = false;
        // Receipts are offered only for PAID orders whose payment method id is not SEPA. Otherwise
        // a null listener is passed, which leaves the view to render without the receipt action.
        if(mOrder.getStatus() == OrderStatus.PAID && !PaymentMethodUtils.SEPA.equals(mOrder.getPaymentMethod().getId())) {
            hasReceipt = true;
        }
        mOrderDetailsView.setOrderFromHistory(mOrder, !hasReceipt ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The response body is not used; success only triggers a tracking event and a
                // confirmation toast.
                executeRequest().getReceipt(mOrder.getOrderId(),
                    new FragmentResultListener<WrappedResultDto<String>>(HistoryItemFragment.this) {
                        @Override
                        public void onSuccess(@NonNull WrappedResultDto<String> stringWrappedResponse) {
                            if (isAdded()) {
                                trackEvent("request_invoice", "orderId_" + mOrder.getOrderId());
                                Dialogs.showToast(getActivity(), R.string.receipt_was_successfully_sent);
                            }
                        }
                    });
            }
        });

        mOrderDetailsView.setTitle(title);

        // The button is shown only for orders that are not auto top-ups and that
        // Utils.isDirectOrder accepts. Otherwise the submit control is hidden.
        boolean hasSendAgainButton = !order.isAutoTopUp() && Utils.isDirectOrder(order);
        if (hasSendAgainButton) {
            mOrderDetailsView.setSubmit(R.string.send_again, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent("send_again");
                    navigateToPaymentMethods(order);
                }
            });
        } else {
            mOrderDetailsView.hideSubmit();
        }
    }
}
