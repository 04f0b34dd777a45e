/*
 * Builds the "get.idealbanks" call for the iDEAL bank list; it extends BaseRequest and sends only
 * the user agent.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.BanksResponse;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Request for getting available iDEAL banks list.
 */
public class GetIdealBanksRequest extends BaseRequest<BanksResponse> {
    public static final String JSON_PARAM_USER_AGENT = "userAgent";

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        // super is not called, so the user agent from Utils is the only parameter.
        params.addProperty(JSON_PARAM_USER_AGENT, Utils.getUserAgent());
    }

    @Override
    protected String getMethodName() {
        return "get.idealbanks";
    }
}
