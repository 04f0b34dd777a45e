/*
 * Confirmation screen shown after a successful payment. When its view is created it marks the
 * order as having shown this screen and saves the order, then sets up three actions: registering
 * (only for guest users), returning home to end the payment flow, and sending a gift message (only
 * for gift orders). The label and text below them depend on whether the order is direct: a direct
 * order shows its formatted phone number, any other order shows the payment result text. The order
 * is kept across recreation through the instance state.
 */
package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.login.RegistrationFragment;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Fragment for successful payments
 */
public class PaymentSuccessFragment extends DeliveryFragment {

    private View mRegister;

    private View mHome;

    private View mSendGiftMessage;

    public static PaymentSuccessFragment getInstance(@NonNull Order order) {
        PaymentSuccessFragment fragment = new PaymentSuccessFragment();
        // mOrder is declared in DeliveryFragment; it is assigned here, before onCreate runs.
        fragment.mOrder = order;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_success;
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_delivery_success_page";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("order")) {
                mOrder = (Order) savedInstanceState.getSerializable("order");
            }
        }
        if (mOrder == null) {
            // Unlike the other payment screens, a missing order is treated as fatal, because every
            // view here reads from it.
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
        // The flag is set and the order saved on every view creation, before the views are bound.
        mOrder.setIsDeliveryScreenShown(true);
        mOrder.save(getActivity());
        mRegister = view.findViewById(R.id.register);
        mHome = view.findViewById(R.id.go_to_home);
        mSendGiftMessage = view.findViewById(R.id.send_gift_message);
        initViews(view);
    }

    private void initViews(View view) {
        // Only guest users are offered registration; the current user name is passed to the
        // registration screen with the "register_after_order" tag.
        mRegister.setVisibility(Singletons.getAuthManager().isLoggedInAsGuest() ? View.VISIBLE : View.GONE);
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationFragment registrationFragment = RegistrationFragment.newInstance(
                        Singletons.getAuthManager().getUserName(), "register_after_order");
                showFragmentIfPossible(registrationFragment);
            }
        });
        mHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPaymentFlow();
            }
        });

        // The gift message button is hidden unless the order is a gift.
        mSendGiftMessage.setVisibility(!mOrder.isGift() ? View.GONE : View.VISIBLE);
        mSendGiftMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendGiftMessageFragment fragment = SendGiftMessageFragment.newInstance(mOrder);
                showFragmentIfPossible(fragment);
            }
        });

        int resId;
        if (Utils.isDirectOrder(mOrder)) {
            resId = R.string.charge_performed_for_number;
        } else {
            resId = R.string.charge_performed_for_number_code;
        }

        TextView phoneNumberLabel = (TextView) view.findViewById(R.id.phone_number_label);
        phoneNumberLabel.setText(resId);

        TextView phoneNumber = (TextView) view.findViewById(R.id.phone_number);
        if (Utils.isDirectOrder(mOrder)) {
            // The watcher is attached before setText so that the first number set is formatted
            // too.
            phoneNumber.addTextChangedListener(new PhoneNumberTextWatcher(phoneNumber));
            phoneNumber.setText(mOrder.getPhoneNumber());
        } else {
            // For orders that are not direct, this text replaces the phone number shown in the
            // same field.
            String paymentResult = Utils.getPaymentResult(getActivity(), mOrder);
            phoneNumber.setText(paymentResult);
        }
    }

}
