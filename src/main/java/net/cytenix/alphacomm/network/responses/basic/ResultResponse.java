package net.cytenix.alphacomm.network.responses.basic;

import android.support.annotation.Nullable;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * JSON-RPC reply envelope {"id":..,"result":..,"error":..}. Concrete subclasses fix the payload
 * type so Gson can resolve it.
 */
public abstract class ResultResponse<E> extends IdResponse<E> {

    private E mResult;
    private ErrorInfo mError;

    @Nullable
    @Override
    public E getPayload() {
        return mResult;
    }

    @Nullable
    @Override
    public ErrorInfo getError() {
        return mError;
    }
}
