/*
 * Stand-in for the icepick library (not served by the registry): the base class of the committed
 * $$Icepick savers and the Bundle helper they call.
 */
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Holder of the saver base class and the key helper used by the $$Icepick classes.
 */
public class Injector {

    /**
     * Base of every $$Icepick saver. Both methods do nothing, so the top of a saver chain ends
     * here.
     */
    public static class Object<T> {

        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    /**
     * Reads and writes Bundle entries under the key {@code keyPrefix + name}.
     */
    public static class Helper {

        private final String mKeyPrefix;

        public Helper(String keyPrefix) {
            mKeyPrefix = keyPrefix;
        }

        public CharSequence getCharSequence(Bundle state, String name) {
            return state.getCharSequence(mKeyPrefix + name);
        }

        public void putCharSequence(Bundle state, String name, CharSequence value) {
            state.putCharSequence(mKeyPrefix + name, value);
        }

        public boolean getBoolean(Bundle state, String name) {
            return state.getBoolean(mKeyPrefix + name);
        }

        public void putBoolean(Bundle state, String name, boolean value) {
            state.putBoolean(mKeyPrefix + name, value);
        }

        public String getString(Bundle state, String name) {
            return state.getString(mKeyPrefix + name);
        }

        public void putString(Bundle state, String name, String value) {
            state.putString(mKeyPrefix + name, value);
        }

        public Parcelable getParcelable(Bundle state, String name) {
            return state.getParcelable(mKeyPrefix + name);
        }

        public void putParcelable(Bundle state, String name, Parcelable value) {
            state.putParcelable(mKeyPrefix + name, value);
        }
    }
}
