/*
 * Builds the "autotopup.get" call, which asks for a single auto top-up keyed by the phone number
 * passed in.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.AutoTopUpResponse;

/**
 * Request for getting user's auto top-up by phone number.
 */
public class GetAutoPopUpRequest extends SessionRequest<AutoTopUpResponse> {
    private static final String JSON_MSISDN = "msisdn";

    private final String mPhoneNumber;

    public GetAutoPopUpRequest(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    @Override
    protected String getMethodName() {
        return "autotopup.get";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        super.fillParams(paramsObject);
        // The number goes out as "msisdn" after the session parameters, the same key
        // DeleteAutotopUpRequest uses.
        paramsObject.addProperty(JSON_MSISDN, mPhoneNumber);
    }
}
