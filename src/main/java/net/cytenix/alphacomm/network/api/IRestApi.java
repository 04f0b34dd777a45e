/*
 * Declares the app's server calls; results come back through a listener typed with the delivered
 * data rather than through a return value. Only getIdealbanks and discountValidate return a UUID,
 * the type cancel accepts as a task id. Account calls cover regist, two login overloads, password
 * reset and change, identity confirmation and deleteAccount. The rest handle orders and receipts,
 * payment methods and their fields, saved cards, PayPal and SEPA entries, banners, providers and
 * automatic top-ups.
 */
package net.cytenix.alphacomm.network.api;

import java.util.UUID;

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
import net.cytenix.alphacomm.network.executor.ResultListener;

public interface IRestApi {
    UUID getIdealbanks(ResultListener<BanksDto> listener);

    UUID discountValidate(String code, ResultListener<DiscountValidationResultDto> listener);

    /**
     * The receipt arrives as a String inside WrappedResultDto, as do the replies of the password
     * calls.
     */
    void getReceipt(long orderId, ResultListener<WrappedResultDto<String>> listener);

    void recentMsisdns(ResultListener<Msisdns> listener);

    /**
     * Takes a UUID returned by getIdealbanks or discountValidate.
     */
    void cancel(UUID taskId);

    /**
     * Paged: maxOrders is the page size and page the page number counted from 1, e.g. maxOrders
     * 20 and page 3 for the third page of twenty.
     */
    void getOrders(int maxOrders, int page, ResultListener<OrdersDto> resultListener);

    void getPaymentMethods(ResultListener<PaymentMethods> resultListener);

    void getFieldsForPaymentMethod(String method, ResultListener<PaymentMethodFields> resultListener);

    void getProviders(ResultListener<ProviderDto[]> listener);

    void forgotPassword(String email, ResultListener<WrappedResultDto<String>> listener);

    void resetPassword(String login, String code, String newPass
            , ResultListener<WrappedResultDto<String>> listener);

    void changePassword(String oldPassword, String newPass, ResultListener<WrappedResultDto<String>> listener);

    /**
     * Both login overloads require a FragmentResultListener, not the plain ResultListener the
     * other calls take.
     */
    void login(String uid, String login, FragmentResultListener<LoginResult> listener);

    /**
     * RegistrationFragment calls this with saveFor90Days set to true, straight after a successful
     * regist.
     */
    void login(String uid, String login, String pass, boolean saveFor90Days, FragmentResultListener<LoginResult> listener);

    void getBannersInfo(ResultListener<BannerInfoDto[]> listener);

    void getPaymentList(ResultListener<PaymentListDto> listener);

    void getPayPal(ResultListener<PayPalAgreementsDto> listener);

    void getCreditCard(ResultListener<CreditCardsDto> listener);

    void getSepa(ResultListener<SepasDto> listener);

    /**
     * The three delete calls take a numeric entry id and report a Boolean inside WrappedResultDto.
     */
    void deleteCreditCard(long id, ResultListener<WrappedResultDto<Boolean>> listener);

    void deletePaypal(long id, ResultListener<WrappedResultDto<Boolean>> listener);

    void deleteSepa(long id, ResultListener<WrappedResultDto<Boolean>> listener);

    void createOrder(Order order, ResultListener<UrlDto> listener);

    /**
     * orderStatus looks up one order by id, while lastOrderStatus needs no id and delivers the
     * same OrderDto type.
     */
    void orderStatus(long orderId, ResultListener<OrderDto> listener);

    void lastOrderStatus(ResultListener<OrderDto> listener);

    /**
     * confirmIdentity and deleteAccount deliver a plain Boolean, unlike the wrapped Boolean of the
     * delete and top-up calls.
     */
    void confirmIdentity(String password, ResultListener<Boolean> listener);

    void getAutoPopUpList(ResultListener<Msisdns> listener);

    /**
     * Top-up entries are addressed by msisdn for get and delete, but passed as an AutoTopUp object
     * for update and create.
     */
    void getAutoPopUp(String msisdn, ResultListener<AutoTopUpDto> resultListener);

    void updateAutotopUp(AutoTopUp autoTopUp, ResultListener<WrappedResultDto<Boolean>> listener);

    void createAutoPopUp(AutoTopUp autoTopUp, ResultListener<WrappedResultDto<Boolean>> listener);

    void deleteAutoTopUp(String msisdn, ResultListener<WrappedResultDto<Boolean>> listener);

    /**
     * RegistrationFragment sends the uid from Utils.getUid with the email and password, then logs
     * in once this succeeds.
     */
    void regist(String uid, String email, String password, ResultListener<RegistrationInfo> listener);

    void deleteAccount(String password, ResultListener<Boolean> listener);

    /**
     * The create calls for card, PayPal and SEPA take a redirect URL and deliver a UrlDto, the
     * same result type as createOrder.
     */
    void createCreditCard(String redirectUrl, ResultListener<UrlDto> listener);

    void createPayPal(String redirectUrl, ResultListener<UrlDto> listener);

    void createSepa(String redirectUrl, ResultListener<UrlDto> listener);
}
