package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.basic.BooleanResponse;

/**
 * Case that we need to check user's password we use confirm identity request.
 */
public class ConfirmIdentityRequest extends SessionRequest<BooleanResponse> {

    public static final String JSON_PASSWORD = "password";

    private final String mPassword;

    /**
     * Construct confirm identity request.
     *
     * @param password password that will be checked on backend
     */
    public ConfirmIdentityRequest(String password) {
        // Stored as given. A null value is sent as JSON null.
        mPassword = password;
    }

    @Override
    protected String getMethodName() {
        // Backend method name; the response is a boolean.
        return "auth.confirmidentity";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        super.fillParams(paramsObject);
        // Session params come first, then the password.
        paramsObject.addProperty(JSON_PASSWORD, mPassword);
    }
}
