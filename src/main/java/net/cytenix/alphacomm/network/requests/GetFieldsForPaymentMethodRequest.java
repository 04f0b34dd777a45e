/*
 * Builds the "get.requiredfields" call, which asks which fields a payment method needs, sending
 * the method's name as "payment" with the session parameters.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.GetFieldsForPaymentMethodResponse;

/**
 * Request for getting fields schema specific for payment method.
 */
public class GetFieldsForPaymentMethodRequest extends SessionRequest<GetFieldsForPaymentMethodResponse> {

    public static final String JSON_PARAM_PAYMENT = "payment";

    /**
     * Holds a payment method name, not the API method name returned by getMethodName.
     */
    private final String mMethodName;

    public GetFieldsForPaymentMethodRequest(String methodName) {
        mMethodName = methodName;
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        super.fillParams(paramsObject);
        paramsObject.addProperty(JSON_PARAM_PAYMENT, mMethodName);
    }

    @Override
    protected String getMethodName() {
        return "get.requiredfields";
    }
}
