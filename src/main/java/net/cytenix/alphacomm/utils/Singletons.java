/*
 * Process-wide registry for the REST API, request executor and auth manager, keyed by interface
 * class. Setters are instance methods on the lazily created singleton, while getters are static.
 * An instance must therefore be registered through getInstance().setX before the matching getX,
 * which otherwise returns null.
 */
package net.cytenix.alphacomm.utils;

import java.util.HashMap;
import java.util.Map;

import net.cytenix.alphacomm.auth.IAuthManager;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.network.executor.IRequestExecutor;

public class Singletons {

    /** Singleton instance. */
    private static volatile Singletons sSingletons;

    private Map<Class<?>, Object> mSingletons = new HashMap<>();

    private Singletons() {
    }

    /**
     * Double-checked locking. The volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static Singletons getInstance() {
        if (sSingletons == null) {
            synchronized (Singletons.class) {
                if (sSingletons == null) {
                    sSingletons = new Singletons();
                }
            }
        }
        return sSingletons;
    }

    private <T> void put(Class<T> clazz, T instance) {
        mSingletons.put(clazz, instance);
    }

    private <T> T get(Class<T> clazz) {
        // The cast is unchecked, but put ties each key class to a value of that type, so the
        // stored object matches T.
        return (T) mSingletons.get(clazz);
    }

    public static IRestApi getRestApi() {
        return getInstance().get(IRestApi.class);
    }

    public void setRestApi(IRestApi restApi) {
        put(IRestApi.class, restApi);
    }

    public static IRequestExecutor getRequestExecutor() {
        return getInstance().get(IRequestExecutor.class);
    }

    public void setRequestExecutor(IRequestExecutor requestExecutor) {
        put(IRequestExecutor.class, requestExecutor);
    }

    public static IAuthManager getAuthManager() {
        return getInstance().get(IAuthManager.class);
    }

    public void setAuthManager(IAuthManager authManager) {
        put(IAuthManager.class, authManager);
    }

}
