package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.UrlResponse;

/**
 * Request for creating new order for user's account.
 */
public class CreateOrderRequest extends SessionRequest<UrlResponse> {
    public static final String JSON_PAYMENT = "payment";
    public static final String JSON_COUNTRY_CODE = "countryCode";
    public static final String JSON_IS_GIFT = "isGift";
    public static final String JSON_OPTIONS = "options";
    public static final String JSON_PRODUCTS = "products";
    public static final String JSON_PRODUCT = "product";
    public static final String JSON_MSISDN = "msisdn";
    public static final String JSON_DISCOUNT_PRODUCT = "discount";
    public static final String JSON_DISCOUNT_CODE = "discountCode";

    private final Order mOrder;

    /**
     * Construct new create order request.
     *
     * @param order order data
     */
    public CreateOrderRequest(@NonNull Order order) {
        mOrder = order;
    }

    /**
     * Fill request params.
     * Collects data from order then puts them to JSON.
     * Request consists of other nested structures which correspond to the request JSON structure.
     *
     * @param paramsObject {JsonObject} with request params.
     */
    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        // Session params come first.
        super.fillParams(paramsObject);
        // The order must have a payment method set; only its name is sent.
        paramsObject.addProperty(JSON_PAYMENT, mOrder.getPaymentMethod().getName());
        JsonObject product = new JsonObject();
        // The main product is always the first array entry and pairs the product name with the
        // phone number.
        product.addProperty(JSON_PRODUCT, mOrder.getProduct().getName());
        product.addProperty(JSON_MSISDN, mOrder.getPhoneNumber());
        JsonArray products = new JsonArray();
        products.add(product);

        // Adding the discount code as a separate product if it is present.
        if (mOrder.getDiscount() != null) {

            // A discount becomes a second product entry named by the literal "discount" and
            // carrying the code, e.g. [{product, msisdn}, {product: "discount", discountCode}].
            JsonObject discountProduct = new JsonObject();
            discountProduct.addProperty(JSON_PRODUCT, JSON_DISCOUNT_PRODUCT);
            discountProduct.addProperty(JSON_DISCOUNT_CODE, mOrder.getDiscount().getDiscountCode());
            products.add(discountProduct);
        }
        paramsObject.add(JSON_PRODUCTS, products);
        // The map must not be null. Every entry is copied as a string property of options.
        Map<String, String> optionsMap = mOrder.getPaymentMethodParams();
        JsonObject options = new JsonObject();
        for (Map.Entry<String, String> entry : optionsMap.entrySet()) {
            options.addProperty(entry.getKey(), entry.getValue());
        }
        // isGift and countryCode are added after the map entries, so they replace any map entries
        // with the same keys.
        options.addProperty(JSON_IS_GIFT, mOrder.isGift());
        options.addProperty(JSON_COUNTRY_CODE, mOrder.getCountryCode());
        paramsObject.add(JSON_OPTIONS, options);
    }

    @Override
    protected String getMethodName() {
        return "order.create";
    }
}
