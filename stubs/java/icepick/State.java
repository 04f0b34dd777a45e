/*
 * Stand-in for the icepick library (not served by the registry): the @State field marker. The
 * savers that read and write these fields are committed as BaseFragment$$Icepick and
 * LoginFragment$$Icepick, so no annotation processor runs on it.
 */
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field whose value is kept in the saved instance state.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
}
