/*
 * Adds the current session from the auth manager to the params. Each subclass shown that overrides
 * fillParams calls super first, so the session key comes before its own keys.
 */
package net.cytenix.alphacomm.network.requests.base;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * Abstract base class for all JSON requests that require a session.
 */
public abstract class SessionRequest<E extends IResponse<?>> extends BaseRequest<E> {
    public static final String JSON_SESSION = "session";

    @Override
    @CallSuper
    protected void fillParams(@NonNull JsonObject paramsObject) {
        paramsObject.addProperty(JSON_SESSION, Singletons.getAuthManager().getSession());
    }

}
