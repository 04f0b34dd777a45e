/*
 * Queries the status of an order in the current session and parses the reply into
 * GetOrderResponse.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.GetOrderResponse;

/**
 * @see net.cytenix.alphacomm.network.responses.GetOrderResponse
 */
public class OrderStatusRequest extends SessionRequest<GetOrderResponse> {

    public static final String ORDER_ID = "orderId";

    private final long mOrderId;

    public OrderStatusRequest(long orderId) {
        mOrderId = orderId;
    }

    @Override
    protected String getMethodName() {
        return "order.status";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        super.fillParams(paramsObject);
        // An id of zero or below counts as absent, so new OrderStatusRequest(0) sends only the
        // session with no orderId key.
        if (mOrderId > 0) {
            paramsObject.addProperty(ORDER_ID, mOrderId);
        }
    }
}
