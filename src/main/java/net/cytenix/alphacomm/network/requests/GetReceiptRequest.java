/*
 * Asks the server to resend the receipt of one order. As a SessionRequest it sends the current
 * session together with the order id and expects a string-wrapped reply.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.StringWrappedResponse;

/**
 * @see net.cytenix.alphacomm.network.responses.StringWrappedResponse
 */
public class GetReceiptRequest extends SessionRequest<StringWrappedResponse> {

    private static final String JSON_ORDER_ID = "orderId";

    private final long mOrderId;

    public GetReceiptRequest(long orderId) {
        mOrderId = orderId;
    }

    @Override
    protected String getMethodName() {
        return "order.resendReceipt";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        // The super call adds the session key first; without it the order id would go out with no
        // session.
        super.fillParams(paramsObject);
        paramsObject.addProperty(JSON_ORDER_ID, mOrderId);
    }
}
