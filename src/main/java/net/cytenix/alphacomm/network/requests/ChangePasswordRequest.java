/*
 * Builds the "auth.changePassword" call, sending the old and new password under the keys
 * oldpassword and newpassword on top of the session parameters.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.StringWrappedResponse;

/**
 * Request for changing user's password.
 */
public class ChangePasswordRequest extends SessionRequest<StringWrappedResponse> {
    /**
     * These are public, so other code can reuse these exact all-lowercase key names.
     */
    public static final String JSON_OLD_PASSWORD = "oldpassword";
    public static final String JSON_NEW_PASSWORD = "newpassword";

    private final String mOldPassword;
    private final String mNewPassword;

    /**
     * Construct new change password request.
     *
     * @param oldPassword old user's password
     * @param newPassword new user's password
     */
    public ChangePasswordRequest(String oldPassword, String newPassword) {
        // Both values are stored as given; neither is checked here for null or emptiness.
        mOldPassword = oldPassword;
        mNewPassword = newPassword;
    }

    @Override
    protected String getMethodName() {
        return "auth.changePassword";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        // Parent parameters go in first, then the two password keys are added to the same object.
        super.fillParams(paramsObject);
        paramsObject.addProperty(JSON_OLD_PASSWORD, mOldPassword);
        paramsObject.addProperty(JSON_NEW_PASSWORD, mNewPassword);
    }
}
