/*
 * Builds the sessionless auth.register call that creates a user from a device id, user name and
 * password. Besides these it sends the phone locale from Utils and two empty arrays for details
 * and settings, so the params object always has six keys.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.RegistrationResponse;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Request registration of a new user.
 *
 * @see net.cytenix.alphacomm.network.responses.RegistrationResponse
 */
public class RegistrationRequest extends BaseRequest<RegistrationResponse> {

	public static final String JSON_AUTH_DEVICE_ID = "deviceId";
	public static final String JSON_AUTH_USERNAME = "username";
	public static final String JSON_AUTH_PASSWORD = "password";
	public static final String JSON_AUTH_LOCALE = "locale";
	public static final String JSON_AUTH_DETAILS = "details";
	public static final String JSON_AUTH_SETTINGS = "settings";


	private final String mUid;
	private final String mUserName;
	private final String mPassword;

	/**
	 * The parameters are annotated non-null but not checked; a null would be written as a JSON
	 * null by addProperty.
	 */
	public RegistrationRequest(@NonNull String uid, @NonNull String userName, @NonNull String password) {
		mUid = uid;
		mUserName = userName;
		mPassword = password;
	}

	@Override
	protected void fillParams(@NonNull JsonObject paramsObject) {
		// The key is deviceId, the same string as BaseRequest.JSON_PARAM_DEVICE_ID.
		paramsObject.addProperty(JSON_AUTH_DEVICE_ID, mUid);
		paramsObject.addProperty(JSON_AUTH_USERNAME, mUserName);
		paramsObject.addProperty(JSON_AUTH_PASSWORD, mPassword);
		paramsObject.addProperty(JSON_AUTH_LOCALE, Utils.getPhoneLocaleCapitals());
		// Details and settings are sent as empty arrays rather than omitted, so params end with
		// "details":[],"settings":[].
		JsonArray details = new JsonArray();
		paramsObject.add(JSON_AUTH_DETAILS, details);
		JsonArray settings = new JsonArray();
		paramsObject.add(JSON_AUTH_SETTINGS, settings);
	}

	@Override
	protected String getMethodName() {
		return "auth.register";
	}
}
