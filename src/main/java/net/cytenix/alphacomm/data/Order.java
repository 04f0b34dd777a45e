/*
 * Carries one purchase between screens and across a trip out of the app: product, provider,
 * number, payment choices, gift and auto-top-up flags, discount and service costs. save stores the
 * whole object in shared preferences under one key and returns an "<id>_<id length>" token for a
 * deeplink. restoreFromDeeplink reads the object back and accepts it only when the id parsed from
 * the link's tail matches the stored id. fillWith copies a server OrderDto into the object and
 * derives the discount and service costs from its non-core lines. Because a single key is used,
 * each save replaces any order saved before.
 */
package net.cytenix.alphacomm.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.cytenix.alphacomm.analytics.IAnalyticsTracker;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderProductDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;

public class Order implements Serializable {

    private static final String TAG = Order.class.getSimpleName();
    /**
     * Separates the id from its digit count in the token; getOrderInfoFromDeepLink splits the link
     * on it.
     */
    private static final String ID_LENGTH_SEPARATOR_SYMBOL = "_";
    /**
     * Product name of a non-core line that fillWith turns into mDiscount.
     */
    private static final String DISCOUNT_PRODUCT_NAME = "discount";
    /**
     * Product name of a non-core line that fillWith turns into mServiceCosts.
     */
    private static final String SERVICE_COSTS_PRODUCT_NAME = "service";

    /**
     * Zero means not yet saved; save assigns the current time in milliseconds on its first call.
     */
    private long mId;
    private PaymentMethodDto mPaymentMethod;

    private PaymentMethodDto[] mAllPaymentMethod;

    private ProductDto mProduct;
    private ProviderDto mProviderDto;
    private String mPhoneNumber;
    /**
     * The setter stores a copy, but the getter hands out this map itself, so changes made through
     * the getter do reach the order.
     */
    private HashMap<String, String> mPaymentMethodParams;
    private boolean mIsGift;
    private String mCountryCode;
    private boolean mIsAutoTopUp;
    private String mDelivery;
    @Nullable private DiscountValidationResultDto mDiscount;
    @Nullable private ServiceCosts mServiceCosts;
    private boolean mIsDeliveryScreenShown;

    /**
     * Leaves the id at zero and the remaining fields unset until setters or fillWith supply them.
     */
    public Order(@NonNull ProductDto product, @NonNull ProviderDto provider) {
        mProduct = product;
        mProviderDto = provider;
    }

    public Order(OrderDto orderDto) {
        fillWith(orderDto);
    }

    public PaymentMethodDto getPaymentMethod() {
        return mPaymentMethod;
    }

    public void setPaymentMethod(PaymentMethodDto paymentMethod) {
        mPaymentMethod = paymentMethod;
    }

    public ProductDto getProduct() {
        return mProduct;
    }

    public void setProduct(ProductDto product) {
        mProduct = product;
    }

    public ProviderDto getProviderDto() {
        return mProviderDto;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public boolean isGift() {
        return mIsGift;
    }

    public void setAsGift(boolean isGift) {
        mIsGift = isGift;
    }

    public Map<String, String> getPaymentMethodParams() {
        return mPaymentMethodParams;
    }

    public void setPaymentMethodParams(Map<String, String> paymentMethodParams) {
        // Copying keeps later changes to the caller's map out of the order; a null map makes the
        // HashMap constructor throw NullPointerException.
        mPaymentMethodParams = new HashMap<>(paymentMethodParams);
    }

    public PaymentMethodDto[] getAllPaymentMethods() {
        return mAllPaymentMethod;
    }

    public void setAllPaymentMethod(PaymentMethodDto[] allPaymentMethod) {
        mAllPaymentMethod = allPaymentMethod;
    }

    public void setCountryCode(String country) {
        mCountryCode = country;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public boolean isAutoTopUp() {
        return mIsAutoTopUp;
    }

    public String getDelivery() {
        return mDelivery;
    }

    public void setDelivery(String delivery) {
        mDelivery = delivery;
    }

    public void setDiscount(@Nullable DiscountValidationResultDto discount) {
        mDiscount = discount;
    }

    @Nullable
    public DiscountValidationResultDto getDiscount() {
        return mDiscount;
    }

    @Nullable
    public ServiceCosts getServiceCosts() {
        return mServiceCosts;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public boolean isDeliveryScreenShown() {
        return mIsDeliveryScreenShown;
    }

    public void setIsDeliveryScreenShown(boolean deliveryScreenShown) {
        mIsDeliveryScreenShown = deliveryScreenShown;
    }

    public String save(Context context) {
        // The id is assigned only once, so saving again keeps the same id and returns the same
        // token.
        if (getId() == 0) {
            long id = System.currentTimeMillis();
            setId(id);
        }

        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(context);
        // Writes under the fixed key "order", overwriting any order saved earlier.
        preferenceHelper.write("order", this);

        String idStr = Long.toString(getId());
        // For id 123456 the token is "123456_6"; the length lets the parser find where the id
        // starts even when the link before it ends in digits.
        return idStr + ID_LENGTH_SEPARATOR_SYMBOL + idStr.length();
    }

    @Nullable
    public static String removeOrderInfoFromDeeplink(String deepLink) {
        String orderIdStr = getOrderInfoFromDeepLink(deepLink);
        if (TextUtils.isEmpty(orderIdStr)) return null;
        // Cuts the link at the last occurrence of the id, dropping the id and its "_length" tail:
        // "pay?o=123456_6" becomes "pay?o=".
        int index = deepLink.lastIndexOf(orderIdStr);
        return deepLink.substring(0, index);
    }

    /**
     * Each failure is logged, reported to the tracker and answered with null, and the saved order
     * stays in preferences either way.
     */
    public static Order restoreFromDeeplink(Context ctx, @NonNull IAnalyticsTracker tracker, String deepLink) {
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(ctx);
        Order order = preferenceHelper.get("order", Order.class);
        if (order == null) {
            CLogger.e(TAG, "Trying to restore order, but it wasn't saved");
            tracker.trackEvent("in_app_error_order_not_saved");
            return null;
        }
        String orderIdStr = getOrderInfoFromDeepLink(deepLink);
        if (orderIdStr == null) {
            CLogger.e(TAG, "Impossible to get order info from deepLink");
            tracker.trackEvent("in_app_error_invalid_order_deeplink");
            return null;
        }
        // Cannot throw here, because getOrderInfoFromDeepLink has already checked that this string
        // parses as a long.
        long receivedId = Long.parseLong(orderIdStr);

        // Matching ids show that the link belongs to the order saved last, not to an earlier or
        // different one.
        boolean isIdEquals = receivedId == order.getId();
        if (!isIdEquals) {
            CLogger.w(TAG, "Order id is incorrect in deeplink: actual=" + receivedId + ", expected(saved)=" + order.getId());
            tracker.trackEvent("in_app_error_invalid_order_id", "expected(saved)=" + order.getId());
            return null;
        }
        return order;
    }

    /**
     * Extracts the order id from a deeplink ending in "&lt;id&gt;_&lt;id length&gt;".
     */
    @Nullable
    private static String getOrderInfoFromDeepLink(String deepLink) {
        // split drops trailing empty parts, so "abc_" gives one part and is rejected just like a
        // link with no separator.
        String[] splitStr = deepLink.split(ID_LENGTH_SEPARATOR_SYMBOL);
        if (splitStr.length < 2) return null;
        String idLengthStr = splitStr[splitStr.length - 1];
        int idLength;
        try {
            idLength = Integer.parseInt(idLengthStr);
        } catch (NumberFormatException e) {
            return null;
        }
        // Counted back from the end of the link: for "x?o=123456_6" (12 chars), start = 12 - 6 - 1
        // - 1 = 4, and the substring from 4 to 10 is "123456".
        int idStrStartPosition = deepLink.length() - idLength - ID_LENGTH_SEPARATOR_SYMBOL.length() - idLengthStr.length();
        // A negative length, or one longer than the link, leaves no id to read.
        if (idLength < 0 || idStrStartPosition < 0) return null;
        int idStrEndPosition = idStrStartPosition + idLength;
        String idStr = deepLink.substring(idStrStartPosition, idStrEndPosition);

        try {
            // Rejects a length field that points at non-digits: "ab_2" gives start 0 and the id
            // "ab", which fails to parse. Digit strings beyond the long range fail here as well.
            Long.parseLong(idStr);
        } catch (NumberFormatException e) {
            return null;
        }

        return idStr;
    }

    public void fillWith(OrderDto orderDto) {
        CLogger.v(TAG, "Order: " + this + ", will be filled with: " + orderDto);
        // Payment method and gift flag are copied before the core-product check, so they are set
        // even when the DTO has no core product.
        mPaymentMethod = new PaymentMethodDto(orderDto.getPaymentMethod());
        mIsGift = orderDto.isGift();
        // Without a core product, the product, number, delivery, discount and service costs keep
        // their previous values.
        if (orderDto.getCoreProduct() == null) {
            CLogger.v(TAG, "Order was successfully filled with data. Result: " + this);
            return;
        }
        mProduct = new ProductDto(orderDto.getCoreProduct());
        mPhoneNumber = orderDto.getMsisdn();
        // Auto top-up is inferred from the product name alone: "prepaid-auto-15" gives true, while
        // "automatic" and a null name give false.
        mIsAutoTopUp =
                mProduct.getName() != null && (mProduct.getName().contains("-auto") ||
                        mProduct.getName().contains("auto-"));
        mPaymentMethod = new PaymentMethodDto(orderDto.getPaymentMethod());
        mDelivery = orderDto.getCoreProduct().getDelivery();

        OrderProductDto[] nonCoreProducts = orderDto.getNonCoreProducts();
        // With no extra lines, the discount and service costs stay as they were before this call.
        if (nonCoreProducts == null || nonCoreProducts.length <= 0) {
            CLogger.v(TAG, "Order was successfully filled with data. Result: " + this);
            return;
        }

        for (OrderProductDto orderProductDto : nonCoreProducts) {
            // Lines without a product name are skipped, and names matching neither constant fall
            // through the switch unchanged.
            if (TextUtils.isEmpty(orderProductDto.getProduct())) {
                continue;
            }
            switch (orderProductDto.getProduct()) {
                case DISCOUNT_PRODUCT_NAME:
                    // A discount validated in this app is kept: it carries the code that "try
                    // again" sends with the new order, and the server's line has only a title.
                    if (mDiscount != null) {
                        break;
                    }
                    String title = orderProductDto.getTitle();
                    // Stored as a positive whole number: an amount of -5.50 truncates to -5 and
                    // becomes 5.
                    int discount = Math.abs(orderProductDto.getAmount().intValue());
                    mDiscount = DiscountValidationResultDto.fromTitle(title, discount);
                    break;
                case SERVICE_COSTS_PRODUCT_NAME:
                    String serviceTitle = orderProductDto.getTitle();
                    // The fractional part is dropped, so 1.99 becomes 1; a later service line in
                    // the same DTO replaces an earlier one.
                    int serviceCosts = orderProductDto.getAmount().intValue();
                    mServiceCosts = new ServiceCosts(serviceTitle, serviceCosts);
                    break;
            }
        }
        CLogger.v(TAG, "Order was successfully filled with data. Result: " + this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mId=" + mId +
                ", mPaymentMethod=" + mPaymentMethod +
                ", mAllPaymentMethod=" + Arrays.toString(mAllPaymentMethod) +
                ", mProduct=" + mProduct +
                ", mProviderDto=" + mProviderDto +
                ", mPhoneNumber='" + mPhoneNumber + '\'' +
                ", mPaymentMethodParams=" + mPaymentMethodParams +
                ", mIsGift=" + mIsGift +
                ", mCountryCode='" + mCountryCode + '\'' +
                ", mIsAutoTopUp=" + mIsAutoTopUp +
                ", mDelivery='" + mDelivery + '\'' +
                ", mDiscount=" + mDiscount +
                ", mServiceCosts=" + mServiceCosts +
                ", mIsDeliveryScreenShown=" + mIsDeliveryScreenShown +
                '}';
    }
}
