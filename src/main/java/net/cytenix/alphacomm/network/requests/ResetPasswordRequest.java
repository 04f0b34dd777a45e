/*
 * Sets a new password without a session, using a reset code. The three values go straight into
 * params, and the reply is a string-wrapped response.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.StringWrappedResponse;

/**
 * @see net.cytenix.alphacomm.network.responses.StringWrappedResponse
 */
public class ResetPasswordRequest extends BaseRequest<StringWrappedResponse> {

	private static final String JSON_USERNAME = "username";
	private static final String JSON_RESET_TOKEN = "resetKey";
	private static final String JSON_NEW_PASSWORD = "newPassword";

	private final String mCode;
	private final String mEmail;
	private final String mNewPassword;

	/**
	 * The code argument is sent under the key resetKey, and the email under username.
	 */
	public ResetPasswordRequest(String eMail, String code, String newPassword) {
		mEmail = eMail;
		mCode = code;
		mNewPassword = newPassword;
	}

	@Override
	protected void fillParams(@NonNull JsonObject paramsObject) {
		paramsObject.addProperty(JSON_USERNAME, mEmail);
		paramsObject.addProperty(JSON_RESET_TOKEN, mCode);
		paramsObject.addProperty(JSON_NEW_PASSWORD, mNewPassword);
	}

	@Override
	protected String getMethodName() {
		return "auth.resetPassword";
	}


}
