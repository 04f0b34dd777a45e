/*
 * Sends the "autotopup.create" call with the payment, phone number and amount of an AutoTopUp as
 * flat parameters. Its options and events go as nested JSON built by the Gson passed in.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

/**
 * Add auto top-up request
 * Expected response: {Boolean}
 */
public class AddAutoTopUpRequest extends SessionRequest<BooleanWrappedResponse> {

    private static final String JSON_PAYMENT = "payment";
    private static final String JSON_MSISDN = "msisdn";
    private static final String JSON_AMOUNT = "amount";
    private static final String JSON_OPTIONS = "options";
    private static final String JSON_EVENTS = "events";

    /**
     * Its getters are read when fillParams runs, not at construction.
     */
    private final AutoTopUp mAutoPopUp;

    /**
     * Used only to turn options and events into JSON trees, so its adapters and naming strategy
     * decide their field names, for example with the instance from GsonFactory.create().
     */
    private final Gson mGson;

    public AddAutoTopUpRequest(@NonNull AutoTopUp autoTopUp, @NonNull Gson gson) {
        mAutoPopUp = autoTopUp;
        mGson = gson;
    }

    @Override
    protected String getMethodName() {
        return "autotopup.create";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        // Lets SessionRequest add its own parameters before the auto top-up fields.
        super.fillParams(paramsObject);
        paramsObject.addProperty(JSON_PAYMENT, mAutoPopUp.getPayment());
        paramsObject.addProperty(JSON_MSISDN, mAutoPopUp.getMsisdn());
        paramsObject.addProperty(JSON_AMOUNT, mAutoPopUp.getAmount());

        // Gson's toJsonTree turns a null value into JsonNull, so a missing options or events value
        // is sent as JSON null.
        paramsObject.add(JSON_OPTIONS, mGson.toJsonTree(mAutoPopUp.getOptions()));
        paramsObject.add(JSON_EVENTS, mGson.toJsonTree(mAutoPopUp.getEvents()));
    }
}
