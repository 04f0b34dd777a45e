package net.cytenix.alphacomm.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * Global class for all dialogs.
 */
public final class Dialogs {
    // private constructor to prevent instantiation
    private Dialogs() {
    }

    /**
     * The last shown dialog, weakly referenced.
     */
    public static WeakReference<AlertDialog> dialog;

    /**
     * Shows a new dialog with a list that should be chosen by the user.
     */
    public static void showListChooserDialog(
            @NonNull final Context context,
            @NonNull final List<? extends CharSequence> items,
            @Nullable final OnItemSelectedListener<CharSequence> onItemSelectedListener) {
        // Copies the list into an array in list order, so the index passed to the click handler
        // maps back to the same element. An empty list gives a dialog with only the title.
        showListChooserDialog(context, items.toArray(new CharSequence[items.size()]),
                onItemSelectedListener);
    }

    /**
     * Shows a new dialog with a list that should be chosen by the user.
     */
    public static void showListChooserDialog(
            @NonNull final Context context,
            @NonNull final CharSequence[] items,
            @Nullable final OnItemSelectedListener<CharSequence> onItemSelectedListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.choose_number);
        // The click index is a position in the items array, and the listener receives that exact
        // CharSequence. Picking an item closes the dialog as well.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is optional. Without one, picking an item only closes the dialog.
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(items[which]);
                }
            }
        });
        final AlertDialog alert = builder.create();
        // The static field holds the dialog weakly, so it does not keep the dialog or its context
        // alive once the dialog is closed. Every show method overwrites it, so it tracks only the
        // most recently shown dialog.
        dialog = new WeakReference<>(alert);
        alert.show();
    }

    /**
     * Shows a new OK/CANCEL dialog.
     *
     * @param context         App's context.
     * @param titleId         Dialog's title.
     * @param messageId       Dialog's message.
     * @param onOkClickListener listener that will be called when OK is clicked.
     */
    public static void showOkCancelDialog(
            @NonNull final Context context,
            @StringRes final int titleId,
            @StringRes final int messageId,
            @NonNull final DialogInterface.OnClickListener onOkClickListener) {
        // Both ids are resolved with the given context. An unknown id throws instead of showing a
        // dialog.
        showOkCancelDialog(
                context,
                context.getString(titleId),
                context.getString(messageId),
                onOkClickListener);
    }

    /**
     * Shows a new OK/CANCEL dialog.
     *
     * @param context         App's context.
     * @param title           Dialog's title.
     * @param message         Dialog's message.
     * @param onOkClickListener listener that will be called when OK is clicked.
     */
    public static void showOkCancelDialog(
            @NonNull final Context context,
            @NonNull final String title,
            @NonNull final String message,
            @NonNull final DialogInterface.OnClickListener onOkClickListener) {
        // The cancel callback is omitted, so CANCEL simply closes the dialog.
        showOkCancelDialog(context, title, message, onOkClickListener, null);
    }

    /**
     * Shows a new OK/CANCEL dialog.
     *
     * @param context               App's context.
     * @param title                 Dialog's title.
     * @param message               Dialog's message.
     * @param onOkClickListener       listener that will be called when OK is clicked.
     * @param onCancelClickListener listener that will be called when CANCEL is clicked.
     */
    public static void showOkCancelDialog(
            @NonNull final Context context,
            @NonNull final String title,
            @NonNull final String message,
            @NonNull final DialogInterface.OnClickListener onOkClickListener,
            @Nullable final DialogInterface.OnClickListener onCancelClickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the caller's callback runs. A dialog that the
                // callback opens becomes the tracked one, not this closed one.
                dialog.dismiss();
                onOkClickListener.onClick(dialog, which);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Dismissal happens even with no cancel listener. Closing the dialog with back or
                // an outside touch does not reach this listener, because it runs only for the
                // CANCEL button.
                if (onCancelClickListener != null) onCancelClickListener.onClick(dialog, which);
            }
        });
        final AlertDialog alert = builder.create();
        // The field is assigned before show(), so it already points at this dialog while it is on
        // screen.
        dialog = new WeakReference<>(alert);
        alert.show();
    }

    /**
     * Shows a new OK dialog.
     *
     * @param context Context.
     * @param titleId Dialog's title.
     */
    public static void showOkDialog(
            @NonNull final Context context,
            @StringRes final int titleId,
            @StringRes final int messageId) {
        showOkDialog(context, context.getString(titleId), context.getString(messageId));
    }

    /**
     * Shows a new OK dialog.
     *
     * @param context Context.
     * @param title   Dialog's title.
     */
    public static void showOkDialog(
            @NonNull final Context context,
            @NonNull final String title,
            @NonNull final String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK only closes the dialog and notifies nobody.
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        dialog = new WeakReference<>(alert);
        alert.show();
    }

    /**
     * Shows an error toast that uses {@link ErrorCodes} messages to print the
     * error message.
     *
     * @param context       {@link Context}.
     * @param errorInfo the error info that will be used in order to print the proper message.
     */
    public static void showError(
            @NonNull final Context context,
            @NonNull final ErrorInfo errorInfo) {
        // Errors are shown as toasts, so the tracked dialog field is left unchanged.
        final String errorMessage = ErrorCodes.getMessage(context, errorInfo);
        showError(context, errorMessage);
    }

    /**
     * Shows a new error toast.
     *
     * @param context   {@link Context}.
     * @param messageId Error's message.
     */
    public static void showError(
            @NonNull final Context context,
            @StringRes int messageId) {
        showError(context, context.getString(messageId));
    }

    /**
     * Shows a new error toast.
     *
     * @param context      {@link Context}.
     * @param errorMessage Error's message.
     */
    private static void showError(
            @NonNull final Context context,
            final String errorMessage) {
        showToast(context, errorMessage);
    }

    public static void showConfirmIdentityDialog(
            @NonNull final Context context,
            @NonNull final OnOkCancelListener onOkCancelListener) {
        // The subclass supplies only the request. Validation, loading state and result handling
        // stay in InputPasswordDialog.
        final InputPasswordDialog inputPasswordDialog = new InputPasswordDialog(context, R.string.password) {
            @Override
            protected void onExecuteRequest(String password, ResultListener<Boolean> resultListener) {
                Singletons.getRestApi().confirmIdentity(password, resultListener);
            }
        };
        inputPasswordDialog.setOnOkCancelListener(onOkCancelListener);
        // The field is assigned after show(), because InputPasswordDialog exposes its AlertDialog
        // only through show().
        final AlertDialog alert = inputPasswordDialog.show();
        dialog = new WeakReference<>(alert);
    }

    public static void showDeleteAccountDialog(
            @NonNull final Context context,
            @NonNull final OnOkCancelListener onOkCancelListener) {
        final InputPasswordDialog inputPasswordDialog = new InputPasswordDialog(context, R.string.delete_account) {
            @Override
            protected void onExecuteRequest(String password, ResultListener<Boolean> resultListener) {
                // The flow is the same as identity confirmation. onOk runs only when the server
                // returns true, and a false result is reported as onCancel.
                Singletons.getRestApi().deleteAccount(password, resultListener);
            }
        };
        inputPasswordDialog.setOnOkCancelListener(onOkCancelListener);
        final AlertDialog alert = inputPasswordDialog.show();
        dialog = new WeakReference<>(alert);
    }

    /**
     * Shows a new toast message.
     *
     * @param context    {@link Context}.
     * @param textResId Message's string resource id to show.
     */
    public static void showToast(Context context, @StringRes int textResId) {
        showToast(context, textResId, Toast.LENGTH_SHORT);
    }

    /**
     * Shows a new toast message.
     *
     * @param context {@link Context}.
     * @param text    Message's string to show.
     */
    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Shows a new toast message.
     *
     * @param context     {@link Context}.
     * @param textId     Message's string resource id to show.
     * @param showLength How long to display the message. Either {@link
     *                   Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     */
    private static void showToast(Context context, @StringRes int textId, int showLength) {
        showToast(context, context.getString(textId), showLength);
    }

    /**
     * Shows a new toast message.
     *
     * @param context     {@link Context}.
     * @param text        Message to show.
     * @param showLength  How long to display the message. Either {@link
     *                    Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     */
    private static void showToast(Context context, String text, int showLength) {
        final Toast toast = Toast.makeText(context, text, showLength);
        // Looks up the toast's default text view so long error messages wrap over several lines.
        // The null check covers a toast layout without that view id.
        TextView message = (TextView) toast.getView().findViewById(android.R.id.message);
        if (message != null) {
            message.setSingleLine(false);
        }
        toast.show();
    }

    /**
     * Dialog's listener when an item is selected.
     */
    public interface OnItemSelectedListener<E> {
        /**
         * The item passed is the element from the list or array shown, not its index.
         */
        void onItemSelected(E item);
    }

    /**
     * onOk runs only when the request succeeds with true. onCancel runs on the cancel button or
     * when the request succeeds with false.
     */
    public interface OnOkCancelListener {
        void onOk();

        void onCancel();
    }
}
