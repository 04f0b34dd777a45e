/*
 * Lets the user pick a payment method for an auto top-up, then submits the top-up to the server. A
 * row tap records the method name on the entry and asks PaymentSettingsUtils for an existing or
 * new stored payment of that kind. The id passed back becomes the entry's options. createAutoPopUp
 * then sends the entry and, on success, opens the details screen for it.
 */
package net.cytenix.alphacomm.autopopup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.dto.AutopopupOptionsDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.settings.payment.OnCreditCardSelectedListener;
import net.cytenix.alphacomm.settings.payment.OnPayPalSelectedListener;
import net.cytenix.alphacomm.settings.payment.OnSepaSelectedListener;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsUtils;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsAdapter;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;

public class AutoTopUpPaymentChooserFragment extends BaseFragment {
    /**
     * Held in a plain field rather than fragment arguments, so it survives recreation only through
     * onSaveInstanceState and onCreate below. The click handler changes it in place before it is
     * sent.
     */
    private AutoTopUp mAutoPopup;

    public static AutoTopUpPaymentChooserFragment newInstance(AutoTopUp autopopup) {
        final AutoTopUpPaymentChooserFragment fragment = new AutoTopUpPaymentChooserFragment();
        fragment.mAutoPopup = autopopup;

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved entry replaces the one set by newInstance, because that field is not kept when
        // the system recreates the fragment.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey(BundleContract.AUTO_POPUP)) {
            mAutoPopup = (AutoTopUp) savedInstanceState.getSerializable(BundleContract.AUTO_POPUP);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(BundleContract.AUTO_POPUP, mAutoPopup);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_methods;
    }

    @Override
    @Nullable
    protected String getActionBarTitle() {
        return getString(R.string.payment_methods);
    }

    @Override
    @Nullable
    protected String getAnalyticsScreenName() {
        return "screen_auto_topup_payment_method_choose";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ListView list = (ListView)view.findViewById(android.R.id.list);
        // The same array backs the adapter and the click handler, so a row position indexes
        // straight into paymentMethods.
        final PaymentMethodDto[] paymentMethods = PaymentMethodUtils.getAutoPopupPaymentMethods();
        final PaymentMethodsAdapter adapter = new PaymentMethodsAdapter(getActivity(), paymentMethods);

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while a request is running, so a second tap cannot start
                // another lookup or creation. The name is stored before the switch, so a name
                // matching no case still changes the entry but sends nothing.
                if (!isLoading()) {
                    final PaymentMethodDto clickedItem = paymentMethods[position];
                    mAutoPopup.setPayment(clickedItem.getName());

                    switch (clickedItem.getName()) {
                        // Three credit card variants share one flow; only the name stored on the
                        // entry tells them apart.
                        case PaymentMethodUtils.CREDITCARD:
                        case PaymentMethodUtils.CREDITCARD_DE:
                        case PaymentMethodUtils.CREDITCARD_CS2:
                            PaymentSettingsUtils.getOrCreateCreditCard(
                                    AutoTopUpPaymentChooserFragment.this,
                                    new OnCreditCardSelectedListener() {
                                        @Override
                                        public void onSelected(long creditCardId) {
                                            // The selection callback can return after the fragment
                                            // has left its activity. In that case no options are
                                            // set and nothing is sent; the PayPal and SEPA
                                            // branches guard the same way.
                                            if (getActivity() != null) {
                                                AutopopupOptionsDto optionsDto = new AutopopupOptionsDto(creditCardId);
                                                mAutoPopup.setOptions(optionsDto);
                                                createAutoPopUp();
                                            }
                                        }
                                    });
                            break;
                        case PaymentMethodUtils.PAYPAL:
                            PaymentSettingsUtils.getOrCreatePayPal(
                                    AutoTopUpPaymentChooserFragment.this,
                                    new OnPayPalSelectedListener() {
                                        @Override
                                        public void onSelected(long payPalId) {
                                            if (getActivity() != null) {
                                                // The PayPal id fills the same options constructor
                                                // as a card id; the payment kind is carried only by
                                                // the name stored on the entry before the switch.
                                                AutopopupOptionsDto optionsDto = new AutopopupOptionsDto(payPalId);
                                                mAutoPopup.setOptions(optionsDto);
                                                createAutoPopUp();
                                            }
                                        }
                                    });
                            break;
                        case PaymentMethodUtils.SEPA:
                            PaymentSettingsUtils.getOrCreateSepa(
                                    AutoTopUpPaymentChooserFragment.this,
                                    new OnSepaSelectedListener() {
                                        @Override
                                        public void onSelected(long sepaId) {
                                            if (getActivity() != null) {
                                                AutopopupOptionsDto optionsDto = new AutopopupOptionsDto(sepaId);
                                                mAutoPopup.setOptions(optionsDto);
                                                createAutoPopUp();
                                            }
                                        }
                                    });
                            break;
                    }
                }
            }
        });
    }

    /**
     * Sends the entry with the payment name and options already set by the click handler, so it is
     * called only from the selection callbacks. The wrapped Boolean is not read: any successful
     * response opens the details screen. No failure handling is defined here.
     */
    protected void createAutoPopUp() {
        executeRequest().createAutoPopUp(mAutoPopup, new FragmentResultListener<WrappedResultDto<Boolean>>(this) {
            @Override
            public void onSuccess(@NonNull WrappedResultDto<Boolean> booleanWrappedResultDto) {
                if (isAdded()) {
                    // The true flag is passed only on this path, after a successful creation; the
                    // list screen opens details without it.
                    final AutoTopUpDetailsFragment detailsFragment = AutoTopUpDetailsFragment.newInstance(mAutoPopup, true);
                    showFragmentIfPossible(detailsFragment);
                }
            }
        });
    }
}
