/*
 * Builds the "get.paymentlist" call for the available payment methods, adding nothing beyond what
 * SessionRequest supplies.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.PaymentListResponse;

/**
 * Request for getting available payment methods.
 */
public class GetPaymentListRequest extends SessionRequest<PaymentListResponse> {
    @Override
    protected String getMethodName() {
        return "get.paymentlist";
    }
}
