/*
 * Builds the "autotopup.delete" call, which names the auto top-up to remove by phone number, sent
 * as "msisdn" after the session parameters.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

/**
 * Method request for deleting auto top-up.
 */
public class DeleteAutotopUpRequest extends SessionRequest<BooleanWrappedResponse> {
    private static final String JSON_MSISDN = "msisdn";

    /**
     * Sent as a JSON string exactly as passed in, with no formatting applied.
     */
    private final String mMsisdn;

    public DeleteAutotopUpRequest(String msisdn) {
        mMsisdn = msisdn;
    }

    @Override
    protected String getMethodName() {
        return "autotopup.delete";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        super.fillParams(paramsObject);
        paramsObject.addProperty(JSON_MSISDN, mMsisdn);
    }
}
