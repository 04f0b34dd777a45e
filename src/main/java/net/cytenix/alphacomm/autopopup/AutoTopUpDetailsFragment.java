/*
 * Shows a read-only summary of one auto-topup and lets the user delete or edit it. The summary
 * covers the phone number, the payment method, the amount and which charging conditions are on.
 * The auto-topup and the delivery-mode flag are set by newInstance, written to the instance-state
 * bundle, restored in onCreate, and then read by initViews once the view exists. In delivery mode
 * the screen acts as a confirmation: the remove button is hidden, and both submit and back return
 * to the auto-topup list. Otherwise submit opens the edit form, and remove asks for confirmation
 * before sending a delete request.
 */
package net.cytenix.alphacomm.autopopup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public class AutoTopUpDetailsFragment extends BaseFragment {
    private AutoTopUp mAutoTopUp;
    private boolean mDeliveryMode;    // indicates that it is a post-delivery screen

    /**
     * On a successful delete, this pops the screen and shows a toast; the Boolean payload of the
     * result is not inspected. The isAdded check skips UI work when the response arrives after the
     * fragment has been detached.
     */
    private ResultListener<WrappedResultDto<Boolean>> mAutoPopupDeleteListener
            = new FragmentResultListener<WrappedResultDto<Boolean>>(this) {
        @Override
        public void onSuccess(@NonNull WrappedResultDto<Boolean> result) {
            if (isAdded()) {
                popBackStackIfPossible();
                Dialogs.showToast(getActivity(), R.string.autotopup_deleted);
            }
        }
    };

    /**
     * Creates new instance of AutoTopUp details screen.
     * <p>
     * If you want to show AutoTopUp details screen as a confirmation view after adding item to
     * auto-topups list, call {@link #newInstance(AutoTopUp, boolean)}.
     *
     * @param autoTopUp auto-topup which details should be displayed
     */
    public static AutoTopUpDetailsFragment newInstance(@NonNull AutoTopUp autoTopUp) {
        // Delegates with deliveryMode false, so the screen gets its normal view/edit/remove
        // behaviour.
        return newInstance(autoTopUp, false);
    }

    /**
     * Creates new instance of AutoTopUp details screen.
     *
     * @param autoTopUp    auto-topup which details should be displayed
     * @param deliveryMode indicates whether or not we should display this screen
     *                     as a result of successful auto-topup creation operation
     */
    public static AutoTopUpDetailsFragment newInstance(@NonNull AutoTopUp autoTopUp, boolean deliveryMode) {
        AutoTopUpDetailsFragment fragment = new AutoTopUpDetailsFragment();
        // The fields are assigned directly rather than through an arguments bundle, so after
        // recreation they come back only through the onSaveInstanceState/onCreate pair below.
        fragment.mAutoTopUp = autoTopUp;
        fragment.mDeliveryMode = deliveryMode;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_autotopup_details;
    }

    @Override
    @Nullable
    protected String getActionBarTitle() {
        return getString(R.string.auto_topup_details);
    }

    @Override
    @Nullable
    protected String getAnalyticsScreenName() {
        return "screen_auto_topup_details";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the keys written by onSaveInstanceState; a missing key leaves the field unchanged.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BundleContract.AUTO_POPUP)) {
                mAutoTopUp = (AutoTopUp) savedInstanceState.getSerializable(BundleContract.AUTO_POPUP);
            }
            if (savedInstanceState.containsKey(BundleContract.DELIVERY_MODE)) {
                mDeliveryMode = savedInstanceState.getBoolean(BundleContract.DELIVERY_MODE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BundleContract.AUTO_POPUP, mAutoTopUp);
        outState.putBoolean(BundleContract.DELIVERY_MODE, mDeliveryMode);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public boolean onBackPressed() {
        boolean handled;
        // In delivery mode the back press is consumed and leads back to the list, instead of the
        // base class's default back handling.
        if (mDeliveryMode) {
            finishAutoTopupFlow();
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    private void initViews(View view) {
        TextView phoneNumber = (TextView) view.findViewById(R.id.phone_number);
        // The watcher is attached before setText, so the msisdn goes through it as it is set.
        phoneNumber.addTextChangedListener(new PhoneNumberTextWatcher(phoneNumber));
        phoneNumber.setText(mAutoTopUp.getMsisdn());

        // With an empty payment value, the payment method view keeps whatever text the layout
        // gives it.
        if (!TextUtils.isEmpty(mAutoTopUp.getPayment())) {
            String paymentMethodName =
                    PaymentMethodUtils.getPaymentMethodTitle(getActivity(), mAutoTopUp.getPayment());
            ((TextView) view.findViewById(R.id.payment_method_name)).setText(paymentMethodName);
        }

        // The price goes through formatMoneyInt and is inserted into the charge-explanation
        // template.
        String amount = ValuesFormatter.formatMoneyInt(getActivity(), mAutoTopUp.getPrice())
                .toString();
        ((TextView) view.findViewById(R.id.amount_text)).setText(
                getString(R.string.frm_when_we_will_charge_your_credit, amount));

        // Remove

        View removeButton = view.findViewById(R.id.remove);
        if (mDeliveryMode) {
            removeButton.setVisibility(View.GONE);
        } else {
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialogs.showOkCancelDialog(getActivity(),
                            R.string.delete_autotopup_title, R.string.delete_autotopup_message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The delete is keyed by msisdn only; its result is handled by
                                    // mAutoPopupDeleteListener.
                                    executeRequest().deleteAutoTopUp(mAutoTopUp.getMsisdn(),
                                            mAutoPopupDeleteListener);
                                }
                            });
                }
            });
        }

        // Submit

        Button actionButton = (Button) view.findViewById(R.id.submit);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeliveryMode) { // triggered after delivery
                    finishAutoTopupFlow();
                } else { // triggered by user
                    AutoTopUpFragment fragment = AutoTopUpFragment.newInstance(mAutoTopUp);
                    showFragmentIfPossible(fragment);
                }
            }
        });
        // The label matches what the click handler above does in each mode.
        actionButton.setText(mDeliveryMode ? R.string.go_to_home : R.string.edit);

        initChargeConditionsView(view);
    }

    protected void finishAutoTopupFlow() {
        if (isAdded()) {
            // Pops back to the back-stack entry named after AutoTopUpListFragment's simple class
            // name; the call is skipped when the fragment is not added.
            popBackStackIfPossible(AutoTopUpListFragment.class.getSimpleName());
        }
    }

    private void initChargeConditionsView(View view) {
        // Each of the three condition rows is shown only when its flag is set; null events hide
        // all three.
        boolean lowBalance = mAutoTopUp.getEvents() != null && mAutoTopUp.getEvents().
                isLowBalance();
        view.findViewById(R.id.once_the_credit_less_than_container).setVisibility(
                lowBalance ? View.VISIBLE : View.GONE);
        if (lowBalance) {
            // The low-balance text uses the fixed threshold constant, not a value stored in the
            // auto-topup.
            String lowBalanceMessage = getString(R.string.frm_once_the_credit_less_than,
                    ValuesFormatter.formatMoneyInt(getActivity(), Constants.AUTO_POPUP_AUTO_CHARGE_AMOUNT));
            ((TextView) view.findViewById(R.id.once_the_credit_less_than))
                    .setText(lowBalanceMessage);
        }

        boolean mrcCharging = mAutoTopUp.getEvents() != null && mAutoTopUp.getEvents()
                .isMrcCharging();
        // This row only toggles visibility and has no dynamic text.
        view.findViewById(R.id.when_plan_is_due_container).setVisibility(
                mrcCharging ? View.VISIBLE : View.GONE);

        // Every link of the events-calendar-options chain is null-checked; for example, a calendar
        // with null options hides the row instead of throwing.
        boolean dayOfMonthEnabled = mAutoTopUp.getEvents() != null &&
                mAutoTopUp.getEvents().getCalendar() != null &&
                mAutoTopUp.getEvents().getCalendar().getOptions() != null &&
                mAutoTopUp.getEvents().getCalendar().getOptions().isEnabled();
        view.findViewById(R.id.day_of_month_container).setVisibility(
                dayOfMonthEnabled ? View.VISIBLE : View.GONE);
        if (dayOfMonthEnabled) {
            // The stored day of month is inserted as is; for example, dom 15 produces the template
            // with 15.
            String dayOfMonthMessage = getString(R.string.frm_on_day_of_month,
                    mAutoTopUp.getEvents().getCalendar().getOptions().getDom());
            ((TextView) view.findViewById(R.id.day_of_month)).setText(dayOfMonthMessage);
        }
    }

}
