/*
 * Builds the "creditcard.create" call carrying one redirect parameter. CreateSepaRequest reuses
 * this fillParams and only swaps the method name.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.UrlResponse;

/**
 * Method request for adding credit card to user's account.
 */
public class CreditCardCreateRequest extends SessionRequest<UrlResponse> {
    private static final String JSON_REDIRECT = "redirect";

    /**
     * Passed on unchanged as the "redirect" parameter.
     */
    private final String mRedirect;

    public CreditCardCreateRequest(String redirect) {
        mRedirect = redirect;
    }

    @Override
    protected String getMethodName() {
        return "creditcard.create";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        // This super call is kept so subclasses inherit both the session parameters and the
        // redirect.
        super.fillParams(paramsObject);
        paramsObject.addProperty(JSON_REDIRECT, mRedirect);
    }
}
