/*
 * Builds the session request that updates an auto top-up: it names the remote method
 * autotopup.update and fills the params object with the AutoTopUp's msisdn and its events, which
 * the supplied Gson serializes to a JSON tree.
 */
package net.cytenix.alphacomm.network.api;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

public class UpdateAutotopUpRequest extends SessionRequest<BooleanWrappedResponse> {

    private static final String JSON_MSISDN = "msisdn";

    private static final String JSON_EVENTS = "events";

    private final Gson mGson;

    private final AutoTopUp mAutoPopUp;

    public UpdateAutotopUpRequest(@NonNull AutoTopUp autopopup, @NonNull Gson gson) {
        mAutoPopUp = autopopup;
        mGson = gson;
    }

    @Override
    protected String getMethodName() {
        return "autotopup.update";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        // The base class's parameters go in first, then the two keys; events are added as a JSON
        // tree rather than as a string, so they stay nested structures.
        super.fillParams(paramsObject);
        paramsObject.addProperty(JSON_MSISDN, mAutoPopUp.getMsisdn());
        paramsObject.add(JSON_EVENTS, mGson.toJsonTree(mAutoPopUp.getEvents()));
    }
}
