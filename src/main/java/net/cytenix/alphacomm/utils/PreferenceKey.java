/*
 * Groups seven string key constants in an annotation type. SOURCE retention drops the annotation
 * from compiled classes, while the constants stay usable as PreferenceKey.SESSION and so on.
 */
package net.cytenix.alphacomm.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PreferenceKey {

    String SESSION = "session";

    String IS_GUEST = "is_guest";

    String TOKEN = "token";

    String LOCALE = "locale";

    String ORDER = "order";

    String USER_NAME = "login";

    String IS_SAVE_FOR_90_DAYS = "is_save_for_90_days";

}
