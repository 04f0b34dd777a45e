package net.cytenix.alphacomm.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers for views, the soft keyboard and theme values.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Hides the soft keyboard of the activity's window. The focused view's token is used, or the
     * decor view's when nothing has focus.
     */
    public static void hideKeyboard(@NonNull Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view);
    }

    /**
     * Hides the soft keyboard of the window the view is attached to.
     */
    public static void hideKeyboard(@NonNull View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Enables or disables every given view; null entries are skipped.
     */
    public static void setEnabled(boolean isEnabled, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setEnabled(isEnabled);
            }
        }
    }

    /**
     * Resolves a theme attribute to a colour. References are followed, so both an inline colour
     * and a colour resource work; a colour state list file gives its default colour. Any other
     * resource type (e.g. a drawable) makes ContextCompat.getColor throw.
     */
    public static int getColorFromTheme(@NonNull Context context, @AttrRes int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return typedValue.data;
        }
        return ContextCompat.getColor(context, typedValue.resourceId);
    }
}
