/*
 * Builds the "paypal.delete" call, sending the account id as "paypalId" together with the session
 * parameters.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

/**
 * Request for deleting PayPal account from user's account.
 */
public class DeletePayPalRequest extends SessionRequest<BooleanWrappedResponse> {

    private static final String JSON_PAYPAL_ID = "paypalId";

    private final long mId;

    public DeletePayPalRequest(long id) {
        mId = id;
    }

    @Override
    protected String getMethodName() {
        return "paypal.delete";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        super.fillParams(paramsObject);
        // Sent as a JSON number, unlike DeleteSepaRequest, which sends its id as text.
        paramsObject.addProperty(JSON_PAYPAL_ID, mId);
    }
}
