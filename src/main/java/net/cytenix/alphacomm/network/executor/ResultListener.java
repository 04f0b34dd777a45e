package net.cytenix.alphacomm.network.executor;

import android.support.annotation.NonNull;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * Receives the outcome of one request. onExecutionFinished comes first, then exactly one of
 * onSuccess or onFailure.
 */
public interface ResultListener<E> {

    void onExecutionFinished();

    void onSuccess(@NonNull E result);

    void onFailure(@NonNull ErrorInfo errorInfo);
}
