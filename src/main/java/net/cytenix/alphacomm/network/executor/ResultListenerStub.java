package net.cytenix.alphacomm.network.executor;

import android.support.annotation.NonNull;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * Result listener that does nothing. Subclasses override only the callbacks they need.
 */
public class ResultListenerStub<E> implements ResultListener<E> {

    @Override
    public void onExecutionFinished() {
    }

    @Override
    public void onSuccess(@NonNull E result) {
    }

    @Override
    public void onFailure(@NonNull ErrorInfo errorInfo) {
    }
}
