/*
 * Builds the sessionless get.paymentmethods call, whose only parameter is the device user agent
 * from Utils. BaseRequest wraps it into the method/params/id body and parses the reply into
 * PaymentMethodsResponse through the generic type argument.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.PaymentMethodsResponse;
import net.cytenix.alphacomm.utils.Utils;

/**
 * @see net.cytenix.alphacomm.network.responses.PaymentMethodsResponse
 */
public class GetPaymentMethodsRequest extends BaseRequest<PaymentMethodsResponse> {

    public static final String JSON_PARAM_USER_AGENT = "userAgent";

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        paramsObject.addProperty(JSON_PARAM_USER_AGENT, Utils.getUserAgent());
    }

    @Override
    protected String getMethodName() {
        return "get.paymentmethods";
    }
}
