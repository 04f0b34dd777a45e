/*
 * Builds the parameterless "paypal.get" call for the stored PayPal account; SessionRequest
 * supplies all parameters.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.PayPalResponse;

/**
 * Request for getting configured user's PayPal account.
 */
public class GetPayPalRequest extends SessionRequest<PayPalResponse> {

    @Override
    protected String getMethodName() {
        return "paypal.get";
    }

}
