/*
 * Shows the user's saved payment methods in an expandable list, and lets the user delete one or
 * start adding a credit card, PayPal account or SEPA mandate. onViewCreated finds the views,
 * builds the adapter and then loads the list. Each stored method becomes its own group, whose
 * listener toggles expansion; a kind with no entries gets rows whose listener starts the add flow
 * instead. Deleting asks for confirmation and marks the field busy while the request runs. On
 * success it swaps the row's listener to the matching add listener, so the same row becomes an add
 * entry.
 */
package net.cytenix.alphacomm.settings.payment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.PaymentListDto;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.OnResultListener;
import net.cytenix.alphacomm.view.NoInternetView;

public class PaymentSettingsFragment extends BaseFragment {
    /**
     * The list the adapter is attached to; OnExpandCollapseListener expands and collapses its
     * groups by index.
     */
    private ExpandableListView mPaymentSettings;

    /**
     * Holds every row. It is created in initViews, so it is null until onViewCreated has run, and
     * loadScreenData must not run before that.
     */
    private PaymentSettingsAdapter mAdapter;
    /**
     * Shows the loading and failure states, and calls loadScreenData again when its try-again
     * button is tapped.
     */
    private NoInternetView mTryAgainView;

    public static PaymentSettingsFragment newInstance() {
        return new PaymentSettingsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_settings;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.payment_settings);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_payment_settings";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPaymentSettings = (ExpandableListView) view.findViewById(android.R.id.list);
        mTryAgainView = (NoInternetView) view.findViewById(R.id.no_internet_container);

        // Both views must be found before initViews, which sets listeners and the adapter on them.
        // initViews must also run before loadScreenData, because the success callback writes into
        // mAdapter.
        initViews();
        loadScreenData();
    }

    protected void loadScreenData() {
        // Puts the retry view into its loading state before the request; in this class only the
        // failure branch updates it again.
        mTryAgainView.onDataLoadingStarted();
        executeRequest().getPaymentList(new FragmentResultListener<PaymentListDto>(this) {
            @Override
            public void onSuccess(@NonNull PaymentListDto paymentListDto) {
                // The response can arrive after the fragment is detached. Skipping it then keeps
                // resources, views and the adapter of a fragment that is off screen untouched.
                if (isAdded()) {
                    if ((paymentListDto.getCreditcard() != null) && (paymentListDto.getCreditcard().length > 0)) {
                        // getGroupCount() is read before each addItem runs, so each listener keeps
                        // the index that its own field takes in the list.
                        for (PaymentSettingsField card : PaymentSettingsField.newCreditCards(paymentListDto.getCreditcard())) {
                            addItem(new PaymentSettingsField[] {card}, new OnExpandCollapseListener(mAdapter.getGroupCount()));
                        }
                    } else {
                        // With no stored card, this adds the fields from newCreditCards() with the
                        // add-card listener, so tapping them starts the add flow rather than
                        // expanding a group.
                        addItem(PaymentSettingsField.newCreditCards(), mAddCreditCardListener);
                    }

                    if ((paymentListDto.getPaypal() != null) && (paymentListDto.getPaypal().length > 0)) {
                        for (PaymentSettingsField payPal : PaymentSettingsField.newPayPals(paymentListDto.getPaypal())) {
                            addItem(new PaymentSettingsField[] {payPal}, new OnExpandCollapseListener(mAdapter.getGroupCount()));
                        }
                    } else {
                        // With no PayPal account, this adds the PayPal placeholder with the
                        // add-PayPal listener, just as the card branch above does.
                        addItem(PaymentSettingsField.newPayPal(), mAddPayPalListener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull ErrorInfo errorInfo) {
                if (isAdded()) {
                    // Base failure handling runs only while attached. The retry view then shows
                    // the error and offers its try-again button.
                    super.onFailure(errorInfo);
                    mTryAgainView.onDataLoadingFailed(errorInfo);
                }
            }
        });
    }

    /**
     * Toggles one group of the list. The position is fixed when the listener is built, so it stays
     * right only while no row is inserted before that group.
     */
    class OnExpandCollapseListener implements View.OnClickListener {
        private final int mPosition;

        OnExpandCollapseListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (mPaymentSettings.isGroupExpanded(mPosition)) {
                mPaymentSettings.collapseGroup(mPosition);
            } else {
                mPaymentSettings.expandGroup(mPosition);
            }
        }
    }

    /**
     * Adds every field with the same click listener, then refreshes the list once for the whole
     * batch rather than once per field.
     */
    protected void addItem(PaymentSettingsField[] items, @NonNull View.OnClickListener onItemClickListener) {
        for (PaymentSettingsField field : items) {
            mAdapter.add(field, onItemClickListener);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        // A retry reloads through the same path as the first load.
        mTryAgainView.setOnTryAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreenData();
            }
        });
        mAdapter = new PaymentSettingsAdapter(getActivity(), new ArrayList<PaymentSettingsField>(), new PaymentSettingsAdapter.OnDeleteClickListener() {
            @Override
            public void onClick(final PaymentSettingsField field) {
                // The field's own label names the method in both the dialog title and the message.
                final String paymentInfoName = getString(field.getTextResId());
                String title = getString(R.string.delete_payment_info, paymentInfoName);
                String message = getString(R.string.delete_payment_message, paymentInfoName);
                DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete request starts only from the OK button of the confirmation
                        // dialog.
                        dialog.dismiss();
                        deletePaymentAccountInfo(field);
                    }
                };
                Dialogs.showOkCancelDialog(getActivity(), title, message, onOkClickListener);
            }
        });

        mPaymentSettings.setAdapter(mAdapter);
    }

    protected void deletePaymentAccountInfo(final PaymentSettingsField field) {
        // Marks the row busy and redraws it before the request is sent; onExecutionFinished clears
        // the flag again.
        field.setIsExecuting(true);
        mAdapter.notifyDataSetChanged();

        FragmentResultListener<WrappedResultDto<Boolean>> resultListener = new FragmentResultListener<WrappedResultDto<Boolean>>(this) {
            @Override
            public void onExecutionFinished() {
                // Clears the busy flag once the request ends. This is skipped when the fragment is
                // detached, since its list is no longer shown.
                if (isAdded()) {
                    super.onExecutionFinished();
                    field.setIsExecuting(false);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(@NonNull WrappedResultDto<Boolean> wrappedResultDto) {
                if (isAdded()) {
                    // The row stays in the list but is marked as no longer existing. Its click
                    // listener becomes the add listener for the same type, so tapping the row
                    // starts the add flow again.
                    field.setIsExist(false);
                    View.OnClickListener itemClickListener = null;
                    String eventName = null;
                    switch (field.getType()) {
                        case PAY_PAL:
                            itemClickListener = mAddPayPalListener;
                            eventName = "payment_remove_paypal";
                            break;
                        case CREDIT_CARD:
                            itemClickListener = mAddCreditCardListener;
                            eventName = "payment_remove_cc";
                            break;
                        case SEPA:
                            itemClickListener = mAddSepaListener;
                            eventName = "payment_remove_sepa";
                            break;
                    }
                    // eventName stays null for a type not matched above, so no event is tracked.
                    // The listener is still replaced, with null in that case.
                    if (!TextUtils.isEmpty(eventName)) {
                        trackEvent(eventName);
                    }
                    mAdapter.putClickListener(field, itemClickListener);
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        // The delete endpoint is picked by field type, and the listener above handles the response
        // for all three.
        switch (field.getType()) {
            case PAY_PAL:
                executeRequest().deletePaypal(field.getId(), resultListener);
                break;
            case CREDIT_CARD:
                executeRequest().deleteCreditCard(field.getId(), resultListener);
                break;
            case SEPA:
                executeRequest().deleteSepa(field.getId(), resultListener);
                break;
        }
    }

    /**
     * Each of the three add listeners starts the matching flow in PaymentSettingsUtils, with a
     * callback from createOnSuccessListener. They are kept as fields so that a successful delete
     * can attach the same instance to the emptied row.
     */
    View.OnClickListener mAddCreditCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PaymentSettingsUtils.addCreditCardPaymentMethod(
                    PaymentSettingsFragment.this,
                    createOnSuccessListener(R.string.payment_method_creditcard, "payment_add_cc"));
        }
    };

    View.OnClickListener mAddPayPalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PaymentSettingsUtils.addPayPalPaymentMethod(
                    PaymentSettingsFragment.this,
                    createOnSuccessListener(R.string.payment_method_paypal, "payment_add_paypal"));
        }
    };

    View.OnClickListener mAddSepaListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PaymentSettingsUtils.addSepaPaymentMethod(
                    PaymentSettingsFragment.this,
                    createOnSuccessListener(R.string.payment_method_sepa, "payment_add_sepa"));
        }
    };

    /**
     * Builds the callback for an add flow: an error dialog on failure, and on success a tracking
     * event plus a dialog naming the method added. The returned URL is not read here. The result
     * comes while this fragment is still on the back stack under the web view, so only an
     * activity is required.
     */
    OnResultListener<String> createOnSuccessListener(@StringRes final int paymentAccountNameId, final String eventName) {
        return new OnResultListener<String>() {
            @Override
            public void onFailure(@NonNull ErrorInfo info) {
                if (getActivity() != null) {
                    Dialogs.showError(getActivity(), info);
                }
            }

            @Override
            public void onResult(@NonNull String url) {
                if (getActivity() != null) {
                    trackEvent(eventName);
                    // The dialog title puts the name of the added method into frm_account_added,
                    // and the body is a fixed message.
                    String message = getString(R.string.frm_account_added, getString(paymentAccountNameId));
                    String messageBody = getString(R.string.account_added_message);
                    Dialogs.showOkDialog(getActivity(), message, messageBody);
                }
            }
        };
    }
}
