/*
 * Builds a form of payment-method input fields from a list of field ids, then collects their
 * values into the order. Each id is turned into a FieldInfo bound to a view. Edit texts are
 * chained for keyboard focus, and the last one's Done action works like the Next button. Next
 * validates every field and, only when all pass, writes their values into a map. It stores that
 * map on the order and opens the order details screen. The order, field ids and banks are saved
 * and restored with the instance state.
 */
package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.BankDto;
import net.cytenix.alphacomm.shop.payment.fields.BankField;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldsIds;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.Utils;

public class PaymentMethodFieldsFragment extends BaseFragment {

    private Order mOrder;

    private String[] mPaymentMethodFields;

    private BankDto[] mBanks;

    private List<FieldInfo<?>> mFieldsInfo = new ArrayList<>();

    private View mNext;

    public PaymentMethodFieldsFragment() {
    }

    /**
     * Rejects an order without payment method, phone number or product, naming all three values in
     * the exception message.
     */
    public static PaymentMethodFieldsFragment newInstance(@NonNull Order order,
                                                          @NonNull String[] paymentMethodFields,
                                                          @Nullable BankDto[] banks) {

        if (order.getPaymentMethod() == null
            || order.getPhoneNumber() == null
            || order.getProduct() == null) {
            throw new IllegalArgumentException("Payment method("
                + order.getPaymentMethod() + "), phoneNumber("
                    + order.getPhoneNumber() + ") and product("
                    + order.getProduct() + ") should be non null");
        }

        PaymentMethodFieldsFragment fragment = new PaymentMethodFieldsFragment();
        fragment.mOrder = order;
        fragment.mPaymentMethodFields = paymentMethodFields;
        fragment.mBanks = banks;

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_method_fields;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return PaymentMethodUtils.getPaymentMethodTitle(getActivity(), mOrder.getPaymentMethod());
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_payment_method_fields";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("order")) {
                // The restored values replace the ones given to newInstance, which don't survive
                // recreation on their own.
                mOrder = (Order)savedInstanceState.getSerializable("order");
            }
            if (savedInstanceState.containsKey("payment_method_fields")) {
                mPaymentMethodFields = savedInstanceState.getStringArray("payment_method_fields");
            }
            if (savedInstanceState.containsKey("banks")) {
                mBanks = Utils.readParcelableArray(savedInstanceState, "banks", BankDto[].class);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNext = view.findViewById(R.id.next);
        // Fields must exist before initViews so that Next has something to validate.
        initFieldInfos((ViewGroup) view);
        initViews();
    }

    private void initViews() {
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextPressed();
            }
        });
    }

    /**
     * If the fragment's view isn't a ViewGroup it returns early, leaving the field list untouched
     * and Next at its layout visibility.
     */
    private void initFieldInfos(ViewGroup root) {
        if (getView() == null || !(getView() instanceof ViewGroup)) {
            return;
        }
        mFieldsInfo.clear();
        EditText edit = null;
        // Ids for which createPaymentMethodField returns null are skipped. Each edit text points
        // its next focus at the following edit text in list order, with non-edit fields left out.
        // For [phone edit, bank picker, iban edit], phone's next focus is the iban edit.
        for (String id : mPaymentMethodFields) {
            FieldInfo fieldInfo = FieldsIds.createPaymentMethodField(id, root, mBanks, mOrder);
            if (fieldInfo != null) {
                mFieldsInfo.add(fieldInfo);

                if (fieldInfo.isEditText()) {
                    final EditText oldEdit = edit;
                    edit = (EditText) fieldInfo.getView();
                    if (oldEdit != null) {
                        oldEdit.setNextFocusDownId(edit.getId());
                        oldEdit.setNextFocusRightId(edit.getId());
                    }
                }
            }
        }

        //re-route "next" event from keyboard
        if (edit != null) {
            // Only the last edit text gets Done, which submits like the Next button.
            edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onNextPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
        mNext.setVisibility(View.VISIBLE);
    }

    protected void onNextPressed() {
        boolean valid = true;
        // Every field is validated, not only up to the first failure. Focus goes to the first
        // invalid field in list order.
        for (FieldInfo<? extends View> field : mFieldsInfo) {
            if (!field.validate()) {
                if (valid) {
                    field.getView().requestFocus();
                }
                valid = false;
            }
        }
        if (valid) {
            showOrderDetailsFragment();
        }
    }

    protected void showOrderDetailsFragment() {
        Map<String, String> params = new HashMap<>();
        FieldInfo<?> bankField = null;
        // Each field adds its own entries to the shared map. If several bank fields exist, the
        // last one's value is tracked.
        for (FieldInfo<?> fieldInfo : mFieldsInfo) {
            fieldInfo.writeValue(params);
            if (fieldInfo instanceof BankField) {
                bankField = fieldInfo;
            }
        }
        if (bankField != null) {
            trackEvent("ideal_bank", bankField.getValue());
        }
        //set params collected with dynamic fields
        mOrder.setPaymentMethodParams(params);
        OrderDetailsFragment fragment = OrderDetailsFragment.newInstance(mOrder);
        showFragmentIfPossible(fragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("order", mOrder);
        outState.putStringArray("payment_method_fields", mPaymentMethodFields);
        outState.putParcelableArray("banks", mBanks);
    }

}
