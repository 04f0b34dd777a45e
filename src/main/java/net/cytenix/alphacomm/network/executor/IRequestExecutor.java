package net.cytenix.alphacomm.network.executor;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.UUID;

import net.cytenix.alphacomm.network.requests.base.IRequestDescriptor;
import net.cytenix.alphacomm.network.responses.basic.IResponse;

/**
 * Runs request descriptors and reports their payload or error to a listener.
 */
public interface IRequestExecutor {

    /**
     * Sets the context used for dialogs shown while a request runs.
     */
    void setUiContext(Context uiContext);

    boolean isRunning();

    /**
     * Returns an id for cancel(UUID), or null when no call was started.
     */
    @Nullable
    <Payload, Resp extends IResponse<Payload>> UUID execute(IRequestDescriptor<Resp> descriptor, ResultListener<Payload> resultListener);

    void cancel(UUID uuid);

    void shutdown();
}
