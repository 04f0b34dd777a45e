/*
 * Builds the "auth.delete" call, which sends the account password as "password" alongside the
 * session parameters for the backend to check.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.basic.BooleanResponse;

/**
 * Request for removing user's account from backend.
 */
public class DeleteAccountRequest extends SessionRequest<BooleanResponse> {
    public static final String JSON_PASSWORD = "password";

    private final String mPassword;

    /**
     * Construct delete account request.
     *
     * @param password password for verifying
     */
    public DeleteAccountRequest(@NonNull String password) {
        // Stored without validation; @NonNull is a lint annotation and does not stop a null at
        // runtime.
        mPassword = password;
    }

    @Override
    protected String getMethodName() {
        return "auth.delete";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        // Session parameters are added before the password key.
        super.fillParams(paramsObject);
        paramsObject.addProperty(JSON_PASSWORD, mPassword);
    }
}
