package net.cytenix.alphacomm.network.responses.basic;

import android.support.annotation.Nullable;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * A parsed server reply: a payload on success, an error on failure.
 */
public interface IResponse<E> {

    @Nullable
    E getPayload();

    @Nullable
    ErrorInfo getError();
}
