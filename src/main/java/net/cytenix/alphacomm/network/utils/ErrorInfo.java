/*
 * Describes a failed request: a status code fixed at construction, plus an optional server error
 * code, message and JSON data. ErrorCodes reads it to pick the message to show. The factory
 * methods build the app's local connection errors.
 */
package net.cytenix.alphacomm.network.utils;

import android.support.annotation.Nullable;

import com.google.gson.JsonElement;

public class ErrorInfo {

    private final int mStatusCode;

    /**
     * No method here sets this field or the message and data fields. Objects made by the
     * constructor or the factories therefore carry code 0 and a null message.
     */
    private int mCode;

    @Nullable
    private String mMessage;

    @Nullable
    private JsonElement mData;

    public ErrorInfo(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public int getCode() {
        return mCode;
    }

    @Nullable
    public String getMessage() {
        return mMessage;
    }

    /**
     * The local code goes into the status-code slot. With code 0, ErrorCodes then resolves it
     * through its status-code table.
     */
    public static ErrorInfo noInternetConnection() {
        return new ErrorInfo(ErrorCodes.NO_INTERNET_CONNECTION);
    }

    public static ErrorInfo unableToAddPaymentAccount() {
        return new ErrorInfo(ErrorCodes.UNABLE_TO_ADD_PAYMENT_ACCOUNT);
    }

    public static ErrorInfo unableToConnectToServer() {
        return new ErrorInfo(ErrorCodes.UNABLE_TO_CONNECT_TO_SERVER);
    }

    @Nullable
    public JsonElement getData() {
        return mData;
    }
}
