package net.cytenix.alphacomm.utils;

import android.support.annotation.NonNull;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * Callback for an operation that ends with either a result or an error.
 */
public interface OnResultListener<T> {

    void onResult(@NonNull T result);

    void onFailure(@NonNull ErrorInfo errorInfo);
}
