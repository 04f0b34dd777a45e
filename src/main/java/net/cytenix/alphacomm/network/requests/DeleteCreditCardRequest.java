/*
 * Builds the "creditcard.delete" call, identifying the card by its numeric id under "cardId" next
 * to the session parameters.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

/**
 * Method request for deleting credit card from user's account.
 */
public class DeleteCreditCardRequest extends SessionRequest<BooleanWrappedResponse> {

    private static final String JSON_CARD_ID = "cardId";

    private final long mId;

    public DeleteCreditCardRequest(long id) {
        mId = id;
    }

    @Override
    protected String getMethodName() {
        return "creditcard.delete";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        super.fillParams(paramsObject);
        // The long is added as a JSON number, so 42 becomes "cardId": 42, not a quoted string.
        paramsObject.addProperty(JSON_CARD_ID, mId);
    }
}
