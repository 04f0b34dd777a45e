/*
 * Builds the "discount.validate" call for a code. It extends BaseRequest rather than
 * SessionRequest and carries only the user agent and the code.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.DiscountValidateResponse;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Request for validation discount code.
 */
public class DiscountValidateRequest extends BaseRequest<DiscountValidateResponse> {
    public static final String JSON_PARAM_USER_AGENT = "userAgent";
    public static final String JSON_PARAM_DISCOUNT_CODE = "discountCode";

    private final String mDiscountCode;

    /**
     * Construct discount validation request.
     *
     * @param discountCode code to validate
     */
    public DiscountValidateRequest(String discountCode) {
        mDiscountCode = discountCode;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        // super.fillParams is not called, so only these two keys are set. The user agent is read
        // from Utils at the moment the parameters are filled.
        params.addProperty(JSON_PARAM_USER_AGENT, Utils.getUserAgent());
        // The code is sent as given; an empty or null value is not rejected here.
        params.addProperty(JSON_PARAM_DISCOUNT_CODE, mDiscountCode);
    }

    @Override
    protected String getMethodName() {
        return "discount.validate";
    }
}
