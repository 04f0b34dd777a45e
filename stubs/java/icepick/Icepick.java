/*
 * Stand-in for the icepick library (not served by the registry): finds the committed $$Icepick
 * saver of a target's class, or of its nearest superclass that has one, and runs it.
 */
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves and restores the @State fields of a target through its $$Icepick class. A class without
 * its own saver uses the one of its nearest superclass (ShopFragment uses BaseFragment$$Icepick);
 * with none at all, nothing happens. The saver found for each class is cached.
 */
public final class Icepick {

    private static final String SUFFIX = "$$Icepick";

    private static final Injector.Object<Object> NO_SAVER = new Injector.Object<>();

    private static final Map<Class<?>, Injector.Object<Object>> sSavers = new HashMap<>();

    private Icepick() {
    }

    public static void saveInstanceState(Object target, Bundle state) {
        getSaver(target.getClass()).save(target, state);
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        getSaver(target.getClass()).restore(target, state);
    }

    private static synchronized Injector.Object<Object> getSaver(Class<?> targetClass) {
        Injector.Object<Object> saver = sSavers.get(targetClass);
        if (saver == null) {
            saver = findSaver(targetClass);
            sSavers.put(targetClass, saver);
        }
        return saver;
    }

    @SuppressWarnings("unchecked")
    private static Injector.Object<Object> findSaver(Class<?> targetClass) {
        for (Class<?> cls = targetClass; cls != null; cls = cls.getSuperclass()) {
            try {
                Class<?> saverClass = Class.forName(cls.getName() + SUFFIX, true, cls.getClassLoader());
                return (Injector.Object<Object>) saverClass.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // No saver for this class: try its superclass.
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create " + cls.getName() + SUFFIX, e);
            }
        }
        return NO_SAVER;
    }
}
