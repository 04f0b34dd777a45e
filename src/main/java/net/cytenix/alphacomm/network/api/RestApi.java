/*
 * Implements the app's REST API as a thin layer over an injected request executor: each public
 * method builds one request object from its arguments and passes it, with the caller's listener,
 * to the executor, which delivers results through that listener. The only shared state is the
 * executor and a Gson instance, and the Gson is used only by the auto top-up create and update
 * requests to serialize their data. Login is the one call whose results are intercepted: a wrapper
 * listener forwards every callback, records a successful login with the auth manager and notifies
 * a registered parent fragment.
 */
package net.cytenix.alphacomm.network.api;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;

import java.util.UUID;

import net.cytenix.alphacomm.basic.RegisteredFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.dto.BanksDto;
import net.cytenix.alphacomm.network.dto.BannerInfoDto;
import net.cytenix.alphacomm.network.dto.CreditCardsDto;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.Msisdns;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrdersDto;
import net.cytenix.alphacomm.network.dto.PayPalAgreementsDto;
import net.cytenix.alphacomm.network.dto.PaymentListDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodFields;
import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.dto.SepasDto;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.IRequestExecutor;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.requests.AddAutoTopUpRequest;
import net.cytenix.alphacomm.network.requests.ChangePasswordRequest;
import net.cytenix.alphacomm.network.requests.ConfirmIdentityRequest;
import net.cytenix.alphacomm.network.requests.CreateOrderRequest;
import net.cytenix.alphacomm.network.requests.CreateSepaRequest;
import net.cytenix.alphacomm.network.requests.CreditCardCreateRequest;
import net.cytenix.alphacomm.network.requests.DeleteAccountRequest;
import net.cytenix.alphacomm.network.requests.DeleteAutotopUpRequest;
import net.cytenix.alphacomm.network.requests.DeleteCreditCardRequest;
import net.cytenix.alphacomm.network.requests.DeletePayPalRequest;
import net.cytenix.alphacomm.network.requests.DeleteSepaRequest;
import net.cytenix.alphacomm.network.requests.DiscountValidateRequest;
import net.cytenix.alphacomm.network.requests.ForgotPasswordRequest;
import net.cytenix.alphacomm.network.requests.GetAutoPopUpListRequest;
import net.cytenix.alphacomm.network.requests.GetAutoPopUpRequest;
import net.cytenix.alphacomm.network.requests.GetBannersInfoRequest;
import net.cytenix.alphacomm.network.requests.GetCreditCardRequest;
import net.cytenix.alphacomm.network.requests.GetFieldsForPaymentMethodRequest;
import net.cytenix.alphacomm.network.requests.GetIdealBanksRequest;
import net.cytenix.alphacomm.network.requests.GetOrdersRequest;
import net.cytenix.alphacomm.network.requests.GetPayPalRequest;
import net.cytenix.alphacomm.network.requests.GetPaymentListRequest;
import net.cytenix.alphacomm.network.requests.GetPaymentMethodsRequest;
import net.cytenix.alphacomm.network.requests.GetProductsRequest;
import net.cytenix.alphacomm.network.requests.GetReceiptRequest;
import net.cytenix.alphacomm.network.requests.GetRecentMsisdns;
import net.cytenix.alphacomm.network.requests.GetSepaRequest;
import net.cytenix.alphacomm.network.requests.LoginRequest;
import net.cytenix.alphacomm.network.requests.OrderStatusRequest;
import net.cytenix.alphacomm.network.requests.PayPalCreateRequestRequest;
import net.cytenix.alphacomm.network.requests.RegistrationRequest;
import net.cytenix.alphacomm.network.requests.ResetPasswordRequest;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * General REST API
 */
public class RestApi implements IRestApi {

    /** Executor which executes all requests */
    private final IRequestExecutor mExecutor;

    /**
     * Passed to the requests that must turn AutoTopUp data into JSON, so they all share this one
     * configured instance.
     */
    private final Gson mGson;

    /**
     * @param executor executor which will executes all requests
     * @param gson Gson instance
     */
    public RestApi(@NonNull IRequestExecutor executor, @NonNull Gson gson) {
        this.mExecutor = executor;
        this.mGson = gson;
    }

    /**
     * Cancels by the UUID that the executor's execute returns; only discountValidate and
     * getIdealbanks hand that UUID back to callers, so they are the requests a caller can cancel
     * through this API.
     */
    @Override
    public void cancel(UUID requestIdentifier) {
        mExecutor.cancel(requestIdentifier);
    }

    /**
     * Password-less login: the wrapper is built with isGuest true and saveFor90Days fixed to true,
     * so a successful login here is recorded with the auth manager as a guest saved for 90 days.
     */
    @Override
    public void login(String uid, String login, FragmentResultListener<LoginResult> listener) {
        ResultListener<LoginResult> listenerWrapper = new LoginResultListenerWrapper(login, true, true, listener);
        mExecutor.execute(new LoginRequest(uid, login), listenerWrapper);
    }

    /**
     * Password login: the wrapper gets isGuest false, and the caller's saveFor90Days flag reaches
     * the auth manager only if the login succeeds.
     */
    @Override
    public void login(String uid, String login, String password, boolean saveFor90Days, FragmentResultListener<LoginResult> listener) {
        ResultListener<LoginResult> listenerWrapper = new LoginResultListenerWrapper(login, false, saveFor90Days, listener);
        mExecutor.execute(new LoginRequest(uid, login, password), listenerWrapper);
    }

    /**
     * Unlike login, the registration result goes straight to the caller's listener, and nothing is
     * recorded with the auth manager here.
     */
    @Override
    public void regist(String uid, String username, String password, ResultListener<RegistrationInfo> listener) {
        mExecutor.execute(new RegistrationRequest(uid, username, password), listener);
    }

    @Override
    public void getPaymentMethods(ResultListener<PaymentMethods> listener) {
        mExecutor.execute(new GetPaymentMethodsRequest(), listener);
    }

    @Override
    public void getFieldsForPaymentMethod(String paymentMethod, ResultListener<PaymentMethodFields> listener) {
        mExecutor.execute(new GetFieldsForPaymentMethodRequest(paymentMethod), listener);
    }

    @Override
    public void createOrder(Order order, ResultListener<UrlDto> listener) {
        mExecutor.execute(new CreateOrderRequest(order), listener);
    }

    @Override
    public void recentMsisdns(ResultListener<Msisdns> listener) {
        mExecutor.execute(new GetRecentMsisdns(), listener);
    }

    @Override
    public void confirmIdentity(String password, ResultListener<Boolean> listener) {
        mExecutor.execute(new ConfirmIdentityRequest(password), listener);
    }

    /**
     * The request constructor takes the page first and the page size second, the reverse of this
     * method's parameters; for example getOrders(20, 3, l) builds GetOrdersRequest(3, 20).
     */
    @Override
    public void getOrders(int maxOrders, int page, ResultListener<OrdersDto> listener) {
        mExecutor.execute(new GetOrdersRequest(page, maxOrders), listener);
    }

    /**
     * Providers are loaded through GetProductsRequest, and the listener receives them as a
     * ProviderDto array.
     */
    @Override
    public void getProviders(ResultListener<ProviderDto[]> listener) {
        mExecutor.execute(new GetProductsRequest(), listener);
    }

    @Override
    public void deleteAccount(String password, ResultListener<Boolean> listener) {
        mExecutor.execute(new DeleteAccountRequest(password), listener);
    }

    @Override
    public void changePassword(String oldPassword, String newPassword, ResultListener<WrappedResultDto<String>> listener) {
        mExecutor.execute(new ChangePasswordRequest(oldPassword, newPassword), listener);
    }

    @Override
    public void forgotPassword(String email, ResultListener<WrappedResultDto<String>> listener) {
        mExecutor.execute(new ForgotPasswordRequest(email), listener);
    }

    @Override
    public void resetPassword(String email, String code, String password, ResultListener<WrappedResultDto<String>> listener) {
        mExecutor.execute(new ResetPasswordRequest(email, code, password), listener);
    }

    @Override
    public void getReceipt(long id, ResultListener<WrappedResultDto<String>> listener) {
        mExecutor.execute(new GetReceiptRequest(id), listener);
    }

    @Override
    public void getCreditCard(ResultListener<CreditCardsDto> listener) {
        mExecutor.execute(new GetCreditCardRequest(), listener);
    }

    @Override
    public void getPayPal(ResultListener<PayPalAgreementsDto> listener) {
        mExecutor.execute(new GetPayPalRequest(), listener);
    }

    @Override
    public void getSepa(ResultListener<SepasDto> listener) {
        mExecutor.execute(new GetSepaRequest(), listener);
    }

    @Override
    public void createCreditCard(String redirectUrl, ResultListener<UrlDto> listener) {
        mExecutor.execute(new CreditCardCreateRequest(redirectUrl), listener);
    }

    @Override
    public void createPayPal(String redirectUrl, ResultListener<UrlDto> listener) {
        mExecutor.execute(new PayPalCreateRequestRequest(redirectUrl), listener);
    }

    @Override
    public void createSepa(String redirectUrl, ResultListener<UrlDto> listener) {
        mExecutor.execute(new CreateSepaRequest(redirectUrl), listener);
    }

    @Override
    public void deletePaypal(long id, ResultListener<WrappedResultDto<Boolean>> listener) {
        mExecutor.execute(new DeletePayPalRequest(id), listener);
    }

    @Override
    public void deleteCreditCard(long id, ResultListener<WrappedResultDto<Boolean>> listener) {
        mExecutor.execute(new DeleteCreditCardRequest(id), listener);
    }

    @Override
    public void deleteSepa(long id, ResultListener<WrappedResultDto<Boolean>> listener) {
        mExecutor.execute(new DeleteSepaRequest(id), listener);
    }

    @Override
    public void getBannersInfo(ResultListener<BannerInfoDto[]> listener) {
        mExecutor.execute(new GetBannersInfoRequest(), listener);
    }

    @Override
    public void getAutoPopUpList(ResultListener<Msisdns> listener) {
        mExecutor.execute(new GetAutoPopUpListRequest(), listener);
    }

    /**
     * Create and update take the same AutoTopUp and share the Gson instance; they differ only in
     * the request class, AddAutoTopUpRequest here.
     */
    @Override
    public void createAutoPopUp(AutoTopUp autopopup, ResultListener<WrappedResultDto<Boolean>> listener) {
        mExecutor.execute(new AddAutoTopUpRequest(autopopup, mGson), listener);
    }

    @Override
    public void getAutoPopUp(String msisdn, ResultListener<AutoTopUpDto> listener) {
        mExecutor.execute(new GetAutoPopUpRequest(msisdn), listener);
    }

    @Override
    public void deleteAutoTopUp(String msisdn, ResultListener<WrappedResultDto<Boolean>> listener) {
        mExecutor.execute(new DeleteAutotopUpRequest(msisdn), listener);
    }

    @Override
    public void updateAutotopUp(AutoTopUp autopopup, ResultListener<WrappedResultDto<Boolean>> listener) {
        // UpdateAutotopUpRequest lives in this package and uses the Gson to put the AutoTopUp's
        // events into its parameters.
        mExecutor.execute(new UpdateAutotopUpRequest(autopopup, mGson), listener);
    }

    @Override
    public void lastOrderStatus(ResultListener<OrderDto> listener) {
        // -1 requests the status of the most recent order
        orderStatus(-1L, listener);
    }

    @Override
    public void orderStatus(long orderId, ResultListener<OrderDto> listener) {
        mExecutor.execute(new OrderStatusRequest(orderId), listener);
    }

    @Override
    public void getPaymentList(ResultListener<PaymentListDto> listener) {
        mExecutor.execute(new GetPaymentListRequest(), listener);
    }

    /**
     * Returns the executor's UUID so the caller can later pass it to cancel while the validation
     * is still pending.
     */
    @Override
    public UUID discountValidate(String discountCode, ResultListener<DiscountValidationResultDto> listener) {
        return mExecutor.execute(new DiscountValidateRequest(discountCode), listener);
    }

    /**
     * Like discountValidate, this returns the request's UUID so the caller can cancel it.
     */
    @Override
    public UUID getIdealbanks(ResultListener<BanksDto> listener) {
        return mExecutor.execute(new GetIdealBanksRequest(), listener);
    }

    /**
     * Sits between the executor and the caller's listener for both login overloads, adding side
     * effects on success while passing every callback through.
     */
    class LoginResultListenerWrapper implements ResultListener<LoginResult> {
        private final String mLogin;

        private final FragmentResultListener<LoginResult> mLoginResultListener;

        /**
         * True only for the password-less login overload; passed to the auth manager unchanged.
         */
        private final boolean mIsGuest;
        private final boolean mIsSaveFor90Days;

        LoginResultListenerWrapper(@NonNull String login, boolean isGuest, boolean isSaveFor90Days, @NonNull FragmentResultListener<LoginResult> loginResponseListener) {
            this.mLogin = login;
            this.mLoginResultListener = loginResponseListener;
            this.mIsGuest = isGuest;
            this.mIsSaveFor90Days = isSaveFor90Days;
        }

        /**
         * Forwarded unchanged, so the caller sees the same finish signal as for any other request.
         */
        @Override
        public void onExecutionFinished() {
            mLoginResultListener.onExecutionFinished();
        }

        /**
         * Order matters: the caller's listener sees the result first, then the auth manager stores
         * the login, and only after that is a parent fragment told of the success.
         */
        @Override
        public void onSuccess(@NonNull LoginResult result) {
            mLoginResultListener.onSuccess(result);
            Singletons.getAuthManager().login(mLogin, mIsGuest, mIsSaveFor90Days, result);
            // May be null; the auth manager is still updated, and only the fragment notification
            // is skipped.
            Fragment fragment = mLoginResultListener.getFragment();
            if (fragment != null) {
                // Only the immediate parent is checked, and only if it is a RegisteredFragment
                // does it get onLoginSuccess; the listener's own fragment is never notified this
                // way.
                if (fragment.getParentFragment() != null) {
                    if (fragment.getParentFragment() instanceof RegisteredFragment) {
                        ((RegisteredFragment)fragment.getParentFragment()).onLoginSuccess();
                    }
                }
            }
        }

        /**
         * Failures are forwarded unchanged, and the auth manager is not called, so a failed login
         * leaves its state as it was.
         */
        @Override
        public void onFailure(@NonNull ErrorInfo info) {
            mLoginResultListener.onFailure(info);
        }
    }
}
