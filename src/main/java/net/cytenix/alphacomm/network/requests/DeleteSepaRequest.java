/*
 * Builds the "sepadirectdebit.delete" call, sending the bank account id as "sepaId" with the
 * session parameters.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

/**
 * Method request for deleting SEPA account bank from user's profile.
 */
public class DeleteSepaRequest extends SessionRequest<BooleanWrappedResponse> {

    public static final String JSON_SEPA_ID = "sepaId";

    private final String mId;

    public DeleteSepaRequest(long id) {
        // The id is converted to text once here, so it goes out as a JSON string: 42 becomes
        // "sepaId": "42".
        mId = Long.toString(id);
    }

    @Override
    protected String getMethodName() {
        return "sepadirectdebit.delete";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        super.fillParams(paramsObject);
        paramsObject.addProperty(JSON_SEPA_ID, mId);
    }
}
