/*
 * Restores a login from a token by sending the current session, the device id and the token to
 * auth.token, and parses a LoginResponse. isRestoreSession returns true for this request.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.LoginResponse;

public class LoginWithToken extends SessionRequest<LoginResponse> {

    private static final String JSON_TOKEN = "token";

    private final String mDeviceId;
    private final String mToken;

    public LoginWithToken(String deviceId, String token) {
        mDeviceId = deviceId;
        mToken = token;
    }

    @Override
    protected String getMethodName() {
        return "auth.token";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        // The session goes in first via super, then deviceId and token are added beside it.
        super.fillParams(paramsObject);
        paramsObject.addProperty(BaseRequest.JSON_PARAM_DEVICE_ID, mDeviceId);
        paramsObject.addProperty(JSON_TOKEN, mToken);
    }
    @Override
    public boolean isRestoreSession() {
        return true;
    }
}
