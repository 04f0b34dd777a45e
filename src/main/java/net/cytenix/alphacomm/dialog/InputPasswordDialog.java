/*
 * Builds a non-cancelable password prompt on top of an AlertDialog, checks the typed password
 * locally, then passes it to the subclass's onExecuteRequest together with a listener that reports
 * back. While the request runs, a progress bar is shown and the field and buttons are disabled. On
 * success the dialog closes and the boolean result is forwarded to the optional OnOkCancelListener
 * as onOk or onCancel. A bad local password or an invalid-credentials failure marks the field with
 * an error, and other failures become a toast. The constructor only builds the dialog; show() must
 * be called to display it.
 */
package net.cytenix.alphacomm.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.ValuesValidator;

public abstract class InputPasswordDialog {
    private final Context mContext;
    private final AlertDialog mAlertDialog;

    private EditText mPasswordEditText;
    private ProgressBar mProgressBar;
    @Nullable
    private Dialogs.OnOkCancelListener mOnOkCancelListener;
    /**
     * Both buttons stay null until the show listener assigns them, so code that reaches them
     * through setUiControlsEnabled is meant to run only after show().
     */
    private Button mPositiveButton;
    private Button mNeutralButton;

    public InputPasswordDialog(Context context, @StringRes int titleResId) {
        mContext = context;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View content = inflater.inflate(R.layout.d_input_password, null);

        // With cancel disabled, back presses and outside taps do not close the dialog; it closes
        // only through the neutral button or a successful request.
        builder.setCancelable(false);
        final String title = context.getString(titleResId);
        final int alphacommColor = ContextCompat.getColor(context, R.color.alphacom_color);
        final SpannableStringBuilder titleSpannable = new SpannableStringBuilder(title);
        // The span runs from index 0 to the title's length, so the whole title is drawn in the app
        // color.
        titleSpannable.setSpan(new ForegroundColorSpan(alphacommColor), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(titleSpannable);
        builder.setMessage(getString(R.string.this_action_requires_password));
        builder.setView(content);
        mProgressBar = (ProgressBar) content.findViewById(R.id.progress_bar);
        mPasswordEditText = (EditText) content.findViewById(R.id.password);
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Done action submits; any other action returns false and
                // keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onPasswordSelected();
                    handled = true;
                }
                return handled;
            }
        });
        // Null listeners are placeholders; the real click handlers are attached in onShow.
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.setNeutralButton(getString(R.string.cancel), null);

        mAlertDialog = builder.create();
        // Buttons are wired up on show so that clicks don't auto-dismiss the dialog
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mPositiveButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                mPositiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPasswordSelected();
                    }
                });
                mNeutralButton = mAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                mNeutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is told about the cancel before the dialog is dismissed.
                        if (mOnOkCancelListener != null) {
                            mOnOkCancelListener.onCancel();
                        }
                        mAlertDialog.dismiss();
                    }
                });
            }
        });
    }

    public AlertDialog show() {
        mAlertDialog.show();
        return mAlertDialog;
    }

    protected abstract void onExecuteRequest(String password, ResultListener<Boolean> resultListener);

    public void setOnOkCancelListener(@Nullable final Dialogs.OnOkCancelListener onOkCancelListener) {
        mOnOkCancelListener = onOkCancelListener;
    }

    protected void onPasswordSelected() {
        // Invalid input never reaches onExecuteRequest, so no request is made and the loading
        // state is not entered.
        if (!isPasswordValid()) {
            setInvalidPasswordError();
        } else {
            startLoading();
            // getPassword returns the live field text, so toString takes a snapshot before the
            // request starts.
            onExecuteRequest(getPassword().toString(), new ResultListener<Boolean>() {
                @Override
                public void onExecutionFinished() {
                    // The isShowing checks let a response that arrives after the user cancelled be
                    // ignored, so the UI is not touched and the listener is not called a second
                    // time.
                    if (mAlertDialog.isShowing()) {
                        stopLoading();
                    }
                }

                @Override
                public void onSuccess(@NonNull final Boolean isConfirmed) {
                    // The dialog is dismissed before the listener runs; a false result is reported
                    // as onCancel, not as an error.
                    if (mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                        if (mOnOkCancelListener != null) {
                            if (isConfirmed) {
                                mOnOkCancelListener.onOk();
                            } else {
                                mOnOkCancelListener.onCancel();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull final ErrorInfo errorInfo) {
                    // On failure the dialog stays open so the user can retry; controls come back
                    // only through onExecutionFinished.
                    if (mAlertDialog.isShowing()) {
                        // 501: the server rejected the password
                        if (errorInfo.getCode() == ErrorCodes.INVALID_CREDENTIALS) {
                            setInvalidPasswordError();
                        } else {
                            Dialogs.showError(mContext, errorInfo);
                        }
                    }
                }
            });
        }
    }

    protected void setInvalidPasswordError() {
        mPasswordEditText.setError(getString(R.string.invalid_password));
        // Focus moves to the field so the error is shown where the user retypes the password.
        mPasswordEditText.requestFocus();
    }

    protected void stopLoading() {
        mProgressBar.setVisibility(View.GONE);
        setUiControlsEnabled(true);
    }

    protected void startLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        setUiControlsEnabled(false);
    }

    protected void setUiControlsEnabled(boolean isEnabled) {
        // Cancel is disabled along with OK and the field, so the user cannot close the dialog
        // while a request is running.
        UiUtils.setEnabled(isEnabled,
                mNeutralButton,
                mPositiveButton,
                mPasswordEditText);
    }

    protected String getString(int resId) {
        return mContext.getString(resId);
    }

    protected boolean isPasswordValid() {
        return ValuesValidator.isPasswordValid(getPassword());
    }

    @NonNull
    protected CharSequence getPassword() {
        return mPasswordEditText.getText();
    }
}
