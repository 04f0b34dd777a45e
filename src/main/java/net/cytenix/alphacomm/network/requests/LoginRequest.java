/*
 * Builds the sessionless auth.login call from a device id and user name, with or without a
 * password depending on which constructor is used. The flag set at construction decides whether
 * the password key appears in params, and isLogin returning true marks this request as a login.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.LoginResponse;

/**
 * @see net.cytenix.alphacomm.network.responses.LoginResponse
 */
public class LoginRequest extends BaseRequest<LoginResponse> {

    public static final String JSON_PARAM_USERNAME = "username";
    public static final String JSON_PARAM_PASSWORD = "password";

    private final String mDeviceId;
    private final String mEmail;
    private final String mPassword;
    private boolean mWithPassword;

    public LoginRequest(String deviceId, String email, String password) {
        mDeviceId = deviceId;
        mEmail = email;
        mPassword = password;
        mWithPassword = true;
    }

    public LoginRequest(String deviceId, String email) {
        mDeviceId = deviceId;
        mEmail = email;
        // In the password-less form, params hold only deviceId and username.
        mPassword = null;
        mWithPassword = false;
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        paramsObject.addProperty(BaseRequest.JSON_PARAM_DEVICE_ID, mDeviceId);
        paramsObject.addProperty(JSON_PARAM_USERNAME, mEmail);
        // The check uses the flag, not whether mPassword is null, so the three-argument
        // constructor with a null password still adds the key as a JSON null.
        if (mWithPassword) {
            paramsObject.addProperty(JSON_PARAM_PASSWORD, mPassword);
        }
    }

    @Override
    protected String getMethodName() {
        return "auth.login";
    }

    @Override
    public boolean isLogin() {
        return true;
    }
}
