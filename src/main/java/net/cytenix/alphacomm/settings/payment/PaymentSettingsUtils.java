/*
 * Runs the web-based flows that add a credit card, PayPal account or SEPA mandate, and the
 * get-or-create lookups that return an id for one of them. Each add method asks the backend for a
 * page URL, and createFragmentResultListener opens it in a WebViewFragment. Its ResultReceiver
 * turns the page's outcome into onResult or onFailure on the caller's listener. The getOrCreate
 * methods hand the caller the first stored id; when none exists, they run the add flow and read
 * the id from the result URL, fetching again if the URL has no id.
 */
package net.cytenix.alphacomm.settings.payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.CreditCardDto;
import net.cytenix.alphacomm.network.dto.CreditCardsDto;
import net.cytenix.alphacomm.network.dto.PayPalAgreementDto;
import net.cytenix.alphacomm.network.dto.PayPalAgreementsDto;
import net.cytenix.alphacomm.network.dto.SepaDto;
import net.cytenix.alphacomm.network.dto.SepasDto;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.OnResultListener;
import net.cytenix.alphacomm.utils.Utils;

public class PaymentSettingsUtils {
    private static final String TAG = PaymentSettingsUtils.class.getSimpleName();

    /**
     * Query parameter names read from the URL that the add flow returns: paypalId for PayPal, and
     * aliasId for both credit cards and SEPA.
     */
    private static final String PAYPAL_ID = "paypalId";
    private static final String URL_ALIAS_ID = "aliasId";

    /**
     * Does nothing when the fragment is detached, so onSuccessListener is then never called. Only
     * the success deep link goes to the backend; both links are passed to the web view builder.
     */
    public static void addPayPalPaymentMethod(@NonNull final BaseFragment baseFragment, @NonNull OnResultListener<String> onSuccessListener) {
        if (baseFragment.isAdded()) {
            String successUrl = Constants.SUCCESS_DEEPLINK_URL;
            String failureUrl = Constants.FAILURE_DEEPLINK_URL;
            FragmentResultListener<UrlDto> listener =
                    createFragmentResultListener(baseFragment, R.string.add_paypal, successUrl, failureUrl, onSuccessListener);
            baseFragment.executeRequest().createPayPal(successUrl, listener);
        }
    }

    /**
     * Same flow as addPayPalPaymentMethod, with the credit card screen title and create endpoint.
     */
    public static void addCreditCardPaymentMethod(@NonNull final BaseFragment baseFragment,
                                                  @NonNull OnResultListener<String> onSuccessListener) {
        if (baseFragment.isAdded()) {
            String successUrl = Constants.SUCCESS_DEEPLINK_URL;
            String failureUrl = Constants.FAILURE_DEEPLINK_URL;
            FragmentResultListener<UrlDto> listener =
                    createFragmentResultListener(baseFragment, R.string.add_credit_card, successUrl, failureUrl, onSuccessListener);
            baseFragment.executeRequest().createCreditCard(successUrl, listener);
        }
    }

    /**
     * Same flow as addPayPalPaymentMethod, with the SEPA screen title and create endpoint.
     */
    public static void addSepaPaymentMethod(@NonNull final BaseFragment baseFragment, @NonNull OnResultListener<String> onSuccessListener) {
        if (baseFragment.isAdded()) {
            String successUrl = Constants.SUCCESS_DEEPLINK_URL;
            String failureUrl = Constants.FAILURE_DEEPLINK_URL;
            FragmentResultListener<UrlDto> listener =
                    createFragmentResultListener(baseFragment, R.string.add_sepa, successUrl, failureUrl, onSuccessListener);
            baseFragment.executeRequest().createSepa(successUrl, listener);
        }
    }

    /**
     * Calls listener.onSelected with a credit card id: the first stored card if there is one,
     * otherwise the id of the card added through the web flow. If the flow is cancelled, an error
     * dialog shows instead and the listener is never called; this also happens when no id can be
     * found.
     */
    public static void getOrCreateCreditCard(@NonNull final BaseFragment baseFragment,
                                             @NonNull final OnCreditCardSelectedListener listener) {
        baseFragment.executeRequest().getCreditCard(new CreditCardResultListener(baseFragment) {
            @Override
            public void onSuccess(@NonNull CreditCardsDto creditCardsDto) {
                if (baseFragment.isAdded()) {
                    notifyCreditCardSelected(listener, creditCardsDto);
                }
            }

            @Override
            protected void onNoCreditCard() {
                if (baseFragment.isAdded()) {
                    addCreditCardPaymentMethod(baseFragment, new OnResultListener<String>() {
                        @Override
                        public void onFailure(@NonNull ErrorInfo info) {
                            // These inner callbacks check only for an activity, not isAdded,
                            // because the result comes back while the web view is on top.
                            if (baseFragment.getActivity() != null) {
                                Dialogs.showError(baseFragment.getActivity(), info);
                            }
                        }

                        @Override
                        public void onResult(@NonNull String url) {
                            if (baseFragment.getActivity() != null) {
                                // Takes the id carried in the returned URL under aliasId first;
                                // when it is present, no second request is needed.
                                Long aliasId = Utils.getUrlParameterLong(url, URL_ALIAS_ID);
                                if (aliasId != null) {
                                    listener.onSelected(aliasId);
                                } else {
                                    //Extra safety
                                    baseFragment.executeRequest().getCreditCard(new CreditCardResultListener(baseFragment) {
                                        @Override
                                        public void onSuccess(@NonNull CreditCardsDto creditCardsDto) {
                                            if (baseFragment.getActivity() != null) {
                                                notifyCreditCardSelected(listener, creditCardsDto);
                                            }
                                        }

                                        @Override
                                        protected void onNoCreditCard() {
                                            // An empty lookup right after a successful add is only
                                            // logged, and the listener is not called.
                                            CLogger.wtf(TAG, "How it is possible? Credit card unavailable after creation");
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }

            // Declared on the outer anonymous listener; the nested retry listener reaches it
            // through the enclosing instance. It takes cards[0], so with several cards the first
            // in the response wins. A null or empty array logs an error and leaves the listener
            // uncalled.
            protected void notifyCreditCardSelected(@NonNull OnCreditCardSelectedListener listener, @NonNull CreditCardsDto creditCardsDto) {
                if ((creditCardsDto.getCards() != null) && (creditCardsDto.getCards().length >= 1)) {
                    CreditCardDto dto = creditCardsDto.getCards()[0];
                    listener.onSelected(dto.getCardId());
                } else {
                    CLogger.e(TAG, "Creditcard info doesn't have credit cards");
                }
            }
        });
    }

    /**
     * PayPal version of getOrCreateCreditCard. Ids come from billing agreements, or from the
     * paypalId parameter of the result URL.
     */
    public static void getOrCreatePayPal(@NonNull final BaseFragment baseFragment,
                                         @NonNull final OnPayPalSelectedListener listener) {
        baseFragment.executeRequest().getPayPal(new PayPalResultListener(baseFragment) {
            @Override
            public void onSuccess(@NonNull PayPalAgreementsDto payPalAgreementsDto) {
                if (baseFragment.isAdded()) {
                    notifyPayPalSelected(listener, payPalAgreementsDto);
                }
            }

            @Override
            protected void onNoPayPalAccount() {
                if (baseFragment.isAdded()) {
                    addPayPalPaymentMethod(baseFragment, new OnResultListener<String>() {
                        @Override
                        public void onFailure(@NonNull ErrorInfo info) {
                            if (baseFragment.getActivity() != null) {
                                Dialogs.showError(baseFragment.getActivity(), info);
                            }
                        }

                        @Override
                        public void onResult(@NonNull String url) {
                            if (baseFragment.getActivity() != null) {
                                // The id comes from the paypalId parameter of the result URL; when
                                // it is absent, the agreements are fetched again below.
                                Long paypalId = Utils.getUrlParameterLong(url, PAYPAL_ID);
                                if (paypalId != null) {
                                    listener.onSelected(paypalId);
                                } else {
                                    //Extra safety
                                    baseFragment.executeRequest().getPayPal(new PayPalResultListener(baseFragment) {
                                        @Override
                                        public void onSuccess(@NonNull PayPalAgreementsDto payPalAgreementsDto) {
                                            if (baseFragment.getActivity() != null) {
                                                notifyPayPalSelected(listener, payPalAgreementsDto);
                                            }
                                        }

                                        @Override
                                        protected void onNoPayPalAccount() {
                                            CLogger.wtf(TAG, "How it is possible? PayPal account unavailable after creation");
                                        }
                                    });
                                }
                            }
                        }

                    });
                }
            }

            // The first billing agreement wins. A null or empty array logs an error, and the
            // listener is not called.
            protected void notifyPayPalSelected(@NonNull OnPayPalSelectedListener listener, @NonNull PayPalAgreementsDto payPalAgreementsDto) {
                if ((payPalAgreementsDto.getBillingAgreements() != null)
                        && (payPalAgreementsDto.getBillingAgreements().length >= 1)) {
                    PayPalAgreementDto dto = payPalAgreementsDto.getBillingAgreements()[0];
                    listener.onSelected(dto.getPaypalId());
                } else {
                    CLogger.e(TAG, "PayPals info doesn't have any payPal account");
                }
            }
        });
    }

    /**
     * SEPA version of getOrCreateCreditCard. Like credit cards, it reads aliasId from the result
     * URL.
     */
    public static void getOrCreateSepa(@NonNull final BaseFragment baseFragment, @NonNull final OnSepaSelectedListener listener) {
        baseFragment.executeRequest().getSepa(new SepaResultListener(baseFragment) {
            @Override
            public void onSuccess(@NonNull SepasDto sepasDto) {
                if (baseFragment.isAdded()) {
                    notifySepaSelected(listener, sepasDto);
                }
            }

            @Override
            protected void onNoSepaAccount() {
                if (baseFragment.isAdded()) {
                    addSepaPaymentMethod(baseFragment, new OnResultListener<String>() {
                        @Override
                        public void onFailure(@NonNull ErrorInfo info) {
                            if (baseFragment.getActivity() != null) {
                                Dialogs.showError(baseFragment.getActivity(), info);
                            }
                        }

                        @Override
                        public void onResult(@NonNull String url) {
                            if (baseFragment.getActivity() != null) {
                                Long aliasId = Utils.getUrlParameterLong(url, URL_ALIAS_ID);
                                if (aliasId != null) {
                                    listener.onSelected(aliasId);
                                } else {
                                    //Extra safety
                                    baseFragment.executeRequest().getSepa(new SepaResultListener(baseFragment) {
                                        @Override
                                        public void onSuccess(@NonNull SepasDto sepasDto) {
                                            if (baseFragment.getActivity() != null) {
                                                notifySepaSelected(listener, sepasDto);
                                            }
                                        }

                                        @Override
                                        protected void onNoSepaAccount() {
                                            CLogger.wtf(TAG, "How it is possible? Credit card unavailable after creation");
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }

            // Picks the first SEPA direct debit entry. With none, it logs an error and the
            // listener is not called.
            protected void notifySepaSelected(@NonNull OnSepaSelectedListener listener, @NonNull SepasDto sepasDto) {
                if ((sepasDto.getSepaDirectDebits() != null) && (sepasDto.getSepaDirectDebits().length >= 1)) {
                    SepaDto dto = sepasDto.getSepaDirectDebits()[0];
                    listener.onSelected(dto.getSepaId());
                } else {
                    CLogger.e(TAG, "Creditcard info doesn't have credit cards");
                }
            }
        });
    }

    /**
     * Builds the listener for the create request. Once the backend returns the page URL, it opens
     * a web view titled with screenTitleId and routes that view's result to onResultListener.
     */
    private static FragmentResultListener<UrlDto> createFragmentResultListener(@NonNull final BaseFragment baseFragment,
                                                                               @StringRes final int screenTitleId,
                                                                               @NonNull final String successUrl,
                                                                               @Nullable final String failureUrl,
                                                                               @NonNull final OnResultListener<String> onResultListener) {
        return new FragmentResultListener<UrlDto>(baseFragment) {
            @Override
            public void onSuccess(@NonNull UrlDto urlDto) {
                if (baseFragment.isAdded()) {
                    // new Handler() binds to the looper of the thread running onSuccess, so
                    // onReceiveResult is delivered on that thread.
                    ResultReceiver receiver = new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            super.onReceiveResult(resultCode, resultData);
                            // RESULT_OK with a non-empty DATA string passes it to onResult, and
                            // RESULT_CANCELED reports unableToAddPaymentAccount through onFailure.
                            // RESULT_OK with null or empty data calls neither, and so does any
                            // other code.
                            switch (resultCode) {
                                case Activity.RESULT_OK:
                                    String data = resultData.getString(BundleContract.DATA);
                                    if (!TextUtils.isEmpty(data)) {
                                        onResultListener.onResult(data);
                                    }
                                    break;
                                case Activity.RESULT_CANCELED:
                                    onResultListener.onFailure(ErrorInfo.unableToAddPaymentAccount());
                                    break;
                            }
                        }
                    };
                    String url = urlDto.getUrl();
                    // The title is resolved now, while the fragment is known to be attached.
                    String title = baseFragment.getString(screenTitleId);
                    WebViewFragment fragment = new WebViewFragment.Builder(url)
                            .successfulUrl(successUrl)
                            .failureUrl(failureUrl)
                            .resultReceiver(receiver)
                            .title(title)
                            .build();
                    baseFragment.showFragmentIfPossible(fragment);
                }
            }
        };
    }
}
