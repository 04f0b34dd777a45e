/*
 * Builds the "auth.forgotPassword" call from an email. It extends BaseRequest, so it sends just
 * that one parameter.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.StringWrappedResponse;

/**
 * Request for restoring password.
 */
public class ForgotPasswordRequest extends BaseRequest<StringWrappedResponse> {
    public static final String JSON_USERNAME = "username";

    private final String mEmail;

    /**
     * Construct request for restoring user's password.
     *
     * @param email user's email
     */
    public ForgotPasswordRequest(String email) {
        mEmail = email;
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        // The email goes under the key "username", not "email"; super is not called here.
        paramsObject.addProperty(JSON_USERNAME, mEmail);
    }

    @Override
    protected String getMethodName() {
        return "auth.forgotPassword";
    }
}
