package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.cytenix.alphacomm.network.gson.GsonFactory;

/**
 * Wraps one private preferences file. Objects are stored as JSON strings through GsonFactory.
 */
public class SharedPreferenceHelper {

    private final SharedPreferences mSharedPreferences;

    public SharedPreferenceHelper(Context application) {
        // Every instance uses this file name; changing it makes earlier stored values unreachable.
        mSharedPreferences = application.getSharedPreferences(
            "net.cytenix.alphacomm.lycamobile_de", Context.MODE_PRIVATE);
    }

    /**
     * Writes {@link String} value into the {@link SharedPreferences}.
     *
     * @param key Unique key.
     * @param value {@link String} to be set to the {@link SharedPreferences}.
     */
    public void writeString(@NonNull String key, @NonNull String value) {
        // apply() writes to disk asynchronously, but reads in the same process see the new value
        // right away.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * @return {@link String} stored in {@link SharedPreferences} with given unique {@code key}.
     *         <code>null</code> if no object has been stored so far.
     */
    @Nullable
    public String getString(@NonNull String key) {
        return mSharedPreferences.getString(key, null);
    }

    /**
     * Writes {@link Boolean} value into the {@link SharedPreferences}.
     *
     * @param key Unique key.
     * @param value {@link Boolean} to be set to the {@link SharedPreferences}.
     */
    public void writeBoolean(@NonNull String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * @return {@link Boolean} stored in {@link SharedPreferences} with given unique {@code key}.
     *         {@code false} if no object has been stored so far.
     */
    public boolean getBoolean(@NonNull String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    /**
     * @return Object stored in {@link SharedPreferences} with given unique {@code key}.
     *         <code>null</code> if no object has been stored so far.
     */
    @Nullable
    public <T> T get(@NonNull String key, @NonNull Class<T> clazz) {
        final String json = mSharedPreferences.getString(key, null);
        // Returns null when the key is absent. Gson throws if the stored string is not valid JSON
        // for clazz.
        return (json != null) ? GsonFactory.create().fromJson(json, clazz) : null;
    }

    /**
     * @return Object stored in {@link SharedPreferences} with given unique {@code key}.
     *         {@code defaultValue} if no object has been stored so far.
     */
    @NonNull
    public <T> T get(@NonNull String key, @NonNull Class<T> clazz, @NonNull T defaultValue) {
        final T result = get(key, clazz);
        // The default is also returned when the stored JSON decodes to null, e.g. the text "null".
        return (result != null) ? result : defaultValue;
    }

    /**
     * Writes values into the {@link SharedPreferences}.
     *
     * @param key Unique key.
     * @param object Value to be set to the {@link SharedPreferences}.
     */
    public <T> void write(@NonNull String key, @NonNull T object) {
        final String json = GsonFactory.create().toJson(object);
        mSharedPreferences.edit().putString(key, json).apply();
    }

    /**
     * Clears values from {@link SharedPreferences}.
     */
    public void clear(String... keys) {
        // All removals go into one apply(); with no keys, an empty edit is applied.
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

}
