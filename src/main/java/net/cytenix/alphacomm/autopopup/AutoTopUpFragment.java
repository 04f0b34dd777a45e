/*
 * Provides a form for creating a new auto-topup or editing an existing one from a phone number, an
 * amount and at least one charging condition (low balance, plan due, day of month). A null
 * mAutoTopUp means create mode. In edit mode the number and amount are prefilled and locked, the
 * product panel is hidden, and submit sends an update request. onViewCreated runs initViews to
 * wire listeners and prefill, then loadScreenData fetches providers to fill the product panel or
 * show a retry view. Each input change calls updateSubmitButton, and submit revalidates
 * everything; in create mode it passes a new AutoTopUp to the payment chooser.
 */
package net.cytenix.alphacomm.autopopup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.AutopopupEventsDto;
import net.cytenix.alphacomm.network.dto.CalendarDto;
import net.cytenix.alphacomm.network.dto.CalendarOptionsDto;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.shop.input.InputNumberInnerFragment;
import net.cytenix.alphacomm.shop.product.CategoryView;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.MimicsClickListener;
import net.cytenix.alphacomm.utils.OnDataChangedListener;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.view.NoInternetView;

import org.jetbrains.annotations.Contract;

public class AutoTopUpFragment extends BaseFragment {
    /**
     * Providers loaded from the network; they are kept across recreation through the
     * instance-state bundle.
     */
    private ProviderDto[] mProviders;
    /**
     * Null in create mode and non-null in edit mode; isEditMode reads only this.
     */
    @Nullable
    private AutoTopUp mAutoTopUp;

    private InputNumberInnerFragment mInputNumberFragment;
    private CategoryView mCategoryView;
    private CheckBox mPlanIsDueCheckBox;
    private CheckBox mCreditLessCheckBox;
    private Button mSubmit;
    private CheckBox mDayOfMonthCheckBox;
    private Spinner mDayOfMonthSpinner;
    private NoInternetView mTryAgainView;

    /**
     * On update success, this shows a toast and clears the whole back stack, rather than popping
     * only this screen.
     */
    private FragmentResultListener<WrappedResultDto<Boolean>> mUpdateResultListener
            = new FragmentResultListener<WrappedResultDto<Boolean>>(this) {
        @Override
        public void onSuccess(@NonNull WrappedResultDto<Boolean> result) {
            if (isAdded()) {
                Dialogs.showToast(getActivity(), R.string.auto_top_up_item_updated);
                clearBackStackIfPossible();
            }
        }
    };

    public static AutoTopUpFragment newInstance() {
        // Create mode: no auto-topup is passed in.
        return newInstance(null);
    }

    public static AutoTopUpFragment newInstance(@Nullable AutoTopUp autoTopUp) {
        AutoTopUpFragment fragment = new AutoTopUpFragment();
        fragment.mAutoTopUp = autoTopUp;
        return fragment;
    }

    @Override
    @Nullable
    protected String getActionBarTitle() {
        return getString(R.string.auto_topup);
    }

    @Override
    @Nullable
    protected String getAnalyticsScreenName() {
        return "screen_auto_topup_create";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_autotopup_create;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BundleContract.PROVIDERS)) {
                mProviders = Utils.readParcelableArray(savedInstanceState, BundleContract.PROVIDERS,
                        ProviderDto[].class);
            }
            if (savedInstanceState.containsKey(BundleContract.AUTO_POPUP)) {
                mAutoTopUp = (AutoTopUp) savedInstanceState.getSerializable(BundleContract.AUTO_POPUP);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null fields are not written, so a recreated create-mode screen keeps mAutoTopUp null and
        // stays in create mode.
        if (mProviders != null) {
            outState.putParcelableArray(BundleContract.PROVIDERS, mProviders);
        }
        if (mAutoTopUp != null) {
            outState.putSerializable(BundleContract.AUTO_POPUP, mAutoTopUp);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTryAgainView = (NoInternetView) view.findViewById(R.id.no_internet_container);
        mCreditLessCheckBox = (CheckBox) view.findViewById(R.id.once_the_credit_less_than);
        mPlanIsDueCheckBox = (CheckBox) view.findViewById(R.id.when_plan_is_due);
        mDayOfMonthCheckBox = (CheckBox) view.findViewById(R.id.day_of_month);
        mDayOfMonthSpinner = (Spinner) view.findViewById(R.id.day_of_month_spinner);
        mSubmit = (Button) view.findViewById(R.id.submit);
        mCategoryView = (CategoryView) view.findViewById(R.id.product_panel);
        // The number input is a child fragment found by id; initViews dereferences it right away,
        // so the layout must contain it under R.id.input_number.
        mInputNumberFragment = (InputNumberInnerFragment) getChildFragmentManager()
                .findFragmentById(R.id.input_number);
        initViews(view);
        // initViews runs first, so the retry listener and edit-mode prefill are in place before
        // the providers request is made.
        loadScreenData(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the submit button's enabled state in line with the current inputs each time the
        // screen resumes, including inputs that no listener has reported yet.
        updateSubmitButton();
    }

    /* internal operations */

    private void initViews(View view) {
        mTryAgainView.setOnTryAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the fragment's current root view rather than the one captured when
                // the view was first created.
                loadScreenData(getView());
            }
        });
        mCategoryView.getCustomAmountView().hideDoneButton();

        TextView onceCreditLessThan
                = (TextView) view.findViewById(R.id.once_the_credit_less_than_label);
        String formattedMinAmount = ValuesFormatter.formatMoneyInt(getActivity(), Constants.AUTO_POPUP_AUTO_CHARGE_AMOUNT).toString();
        onceCreditLessThan.setText(getString(R.string.frm_once_the_credit_less_than,
                formattedMinAmount));
        // Each label gets a MimicsClickListener bound to its checkbox; the day-of-month option has
        // two label parts, and both are bound to the same checkbox.
        onceCreditLessThan.setOnClickListener(new MimicsClickListener(mCreditLessCheckBox));

        view.findViewById(R.id.when_plan_is_due_label)
                .setOnClickListener(new MimicsClickListener(mPlanIsDueCheckBox));

        view.findViewById(R.id.day_of_month_label_part_1)
                .setOnClickListener(new MimicsClickListener(mDayOfMonthCheckBox));
        view.findViewById(R.id.day_of_month_label_part_2)
                .setOnClickListener(new MimicsClickListener(mDayOfMonthCheckBox));

        // Has the same effect as the shared listener below: any condition toggle re-evaluates the
        // submit button.
        mDayOfMonthCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmitButton();
            }
        });

        CompoundButton.OnCheckedChangeListener onUpdateChangeListener
                = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmitButton();
            }
        };

        mPlanIsDueCheckBox.setOnCheckedChangeListener(onUpdateChangeListener);
        mCreditLessCheckBox.setOnCheckedChangeListener(onUpdateChangeListener);

        // Builds the spinner items "1." up to "N.", where N is AUTO_POPUP_DAY_OF_MONTH. Spinner
        // position p stands for day p+1, the mapping that validateEvents and the edit prefill both
        // use.
        String[] days = new String[Constants.AUTO_POPUP_DAY_OF_MONTH];
        for (int i = 0; i < days.length; i++) {
            days[i] = Integer.toString(i + 1) + ".";
        }
        ArrayAdapter<String> adapter
                = new ArrayAdapter<>(getActivity(), R.layout.i_spinner, days);
        adapter.setDropDownViewResource(R.layout.i_drop_down);
        mDayOfMonthSpinner.setAdapter(adapter);

        OnDataChangedListener onDataChangeListener = new OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                updateSubmitButton();
            }
        };
        // Edits to the phone number and to the custom amount also re-evaluate the submit button.
        mInputNumberFragment.setOnDataChangeListener(onDataChangeListener);
        mCategoryView.getCustomAmountView().setOnDataChangeListener(onDataChangeListener);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitPressed();
            }
        });

        // In edit mode, prefill the form with the existing auto-topup
        if (isEditMode() && mAutoTopUp != null) {
            // In edit mode the number and amount are locked; only the conditions can be changed.
            mInputNumberFragment.disableInput();
            mCategoryView.getCustomAmountView().disableInput();

            ((TextView) view.findViewById(R.id.auto_topup_title))
                    .setText(R.string.phone_number_for_recharging);
            ((TextView) view.findViewById(R.id.title)).setText(R.string.recharge_amount);

            if (!TextUtils.isEmpty(mAutoTopUp.getPayment())) {
                String paymentMethodName =
                        PaymentMethodUtils.getPaymentMethodTitle(getActivity(), mAutoTopUp.getPayment());
                view.findViewById(R.id.payment_method_container).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.payment_method_name)).setText(paymentMethodName);
            }

            mInputNumberFragment.setValidNumber(mAutoTopUp.getMsisdn());
            // A zero price leaves the amount field at its default instead of prefilling 0.
            if (mAutoTopUp.getPrice().signum() != 0) {
                mCategoryView.getCustomAmountView().setAmount(mAutoTopUp.getPrice());
            }

            if (mAutoTopUp.getEvents() != null) {
                AutopopupEventsDto events = mAutoTopUp.getEvents();
                mPlanIsDueCheckBox.setChecked(events.isMrcCharging());
                mCreditLessCheckBox.setChecked(events.isLowBalance());

                if (events.getCalendar() != null && events.getCalendar().getOptions() != null) {
                    mDayOfMonthCheckBox.setChecked(events.getCalendar().getOptions().isEnabled());
                    // The stored day is 1-based: dom 5 selects position 4, and a dom of 0 or less
                    // keeps the spinner's default selection.
                    if (events.getCalendar().getOptions().getDom() > 0) {
                        mDayOfMonthSpinner.setSelection(
                                events.getCalendar().getOptions().getDom() - 1);
                    }
                }
            }

            mSubmit.setText(R.string.update);
        }
    }

    protected void onSubmitPressed() {
        // All three validations run before the combined check, so each can flag its own input; a
        // null from any of them stops submission.
        String phoneNumber = mInputNumberFragment.validatePhoneNumber();
        BigDecimal amount = mCategoryView.getCustomAmountView().validate();
        AutopopupEventsDto events = validateEvents();

        if (amount != null && phoneNumber != null && events != null) {
            if (mAutoTopUp == null) { // create screen
                // Create mode does not send a request here; the new AutoTopUp is passed on to the
                // payment chooser screen.
                AutoTopUp autopopup = new AutoTopUp(phoneNumber, amount, events);
                AutoTopUpPaymentChooserFragment fragment =
                        AutoTopUpPaymentChooserFragment.newInstance(autopopup);
                showFragmentIfPossible(fragment);
            } else { // update screen
                // Edit mode writes the validated values into the existing auto-topup and sends it
                // as an update; the result goes to mUpdateResultListener.
                mAutoTopUp.fill(phoneNumber, amount, events);
                executeRequest().updateAutotopUp(mAutoTopUp, mUpdateResultListener);
            }
        }
    }

    @Nullable
    private AutopopupEventsDto validateEvents() {
        final boolean lowBalance = mCreditLessCheckBox.isChecked();
        final boolean mrcCharging = mPlanIsDueCheckBox.isChecked();
        // The day is the spinner position plus one, so position 0 gives day 1. The options are
        // built even when the checkbox is off, in which case they carry enabled false.
        final CalendarOptionsDto options = new CalendarOptionsDto(mDayOfMonthCheckBox.isChecked(),
                mDayOfMonthSpinner.getSelectedItemPosition() + 1);

        AutopopupEventsDto eventsDto = null;
        // At least one condition is required. For example, with only day-of-month checked at
        // position 9, the result is events(false, false, calendar enabled with dom 10). With none
        // checked, a toast is shown and null is returned.
        if (lowBalance || mrcCharging || options.isEnabled()) {
            eventsDto = new AutopopupEventsDto(lowBalance, mrcCharging, new CalendarDto(options));
        } else {
            Dialogs.showToast(getActivity(), R.string.select_event_for_charging);
        }
        return eventsDto;
    }

    private void loadScreenData(View rootView) {
        // Makes the root visible before the request, undoing the GONE set by an earlier failure
        // when the user retries.
        rootView.setVisibility(View.VISIBLE);

        executeRequest().getProviders(new FragmentResultListener<ProviderDto[]>(this) {
            @Override
            public void onSuccess(@NonNull ProviderDto[] providers) {
                if (isAdded()) {
                    mProviders = providers;
                    onProvidersLoaded();
                }
            }

            @Override
            public void onFailure(@NonNull ErrorInfo errorInfo) {
                if (isAdded()) {
                    // The base failure handling runs only while the fragment is added, and before
                    // the retry view is shown.
                    super.onFailure(errorInfo);
                    onProvidersLoadFailed(errorInfo);
                }
            }
        });
    }

    protected void onProvidersLoaded() {
        // The response can arrive after the view has been destroyed, so the view work is skipped
        // in that case.
        if (isAdded() && getView() != null) {
            initProductPanel(mProviders);
            getView().setVisibility(View.VISIBLE);
        }
    }

    protected void onProvidersLoadFailed(ErrorInfo errorInfo) {
        if (isAdded() && getView() != null) {
            mTryAgainView.onDataLoadingFailed(errorInfo);
            // Hands the error to the retry view and hides the root view; loadScreenData makes the
            // root visible again on retry.
            getView().setVisibility(View.GONE);
        }
    }

    private void initProductPanel(ProviderDto[] providers) {
        // In edit mode the amount is prefilled and locked, so the product picker is hidden.
        if (isEditMode()) {
            mCategoryView.setVisibility(View.GONE);
        } else {
            // Only the first category of the first provider is shown. With no providers or no
            // categories, setData is skipped, but the selection listener is still attached.
            if (providers.length > 0 && providers[0].getCategories() != null
                    && providers[0].getCategories().length > 0) {
                mCategoryView.setData(providers[0].getCategories()[0], providers[0], true);
            }
            mCategoryView.setOnProductSelectedListener(new CategoryView.OnProductSelectedListener() {
                @Override
                public void onProductSelected(ProductDto product, CategoryDto category,
                                              ProviderDto provider) {
                    // Picking a product copies its price into the custom amount field, which then
                    // drives validation and submit.
                    mCategoryView.getCustomAmountView().setAmount(product.getPrice());
                }
            });
        }
    }

    @Contract(pure = true)
    private boolean isEditMode() {
        return mAutoTopUp != null;
    }

    protected void updateSubmitButton() {
        boolean isPhoneNumberValid = mInputNumberFragment.isPhoneNumberValid();
        boolean isProductValid = mCategoryView.getCustomAmountView().isAmountCorrect();
        boolean isConditionSelected =
                mCreditLessCheckBox.isChecked() || mPlanIsDueCheckBox.isChecked()
                        || mDayOfMonthCheckBox.isChecked();

        // Submit is enabled only when the number is valid, the amount is correct and at least one
        // of the three conditions is checked.
        mSubmit.setEnabled(isPhoneNumberValid && isProductValid && isConditionSelected);
    }

}
