/*
 * Screen for changing the account password. It has fields for the current password, the new
 * password and a confirmation. The submit button is enabled only while all three pass validation,
 * and it is re-checked after every edit. Submitting validates again, marks each bad field, and
 * only then sends a change-password request through executeRequest(). On success it shows a toast
 * and pops the back stack.
 */
package net.cytenix.alphacomm.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.utils.ValuesValidator;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

public class ChangePasswordFragment extends BaseFragment {

    private EditText mPassword;
    private EditText mNewPassword;
    private EditText mConfirmNewPassword;
    private View mSubmit;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_change_password;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.change_password);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_change_password";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPassword = (EditText) view.findViewById(R.id.password);
        mNewPassword = (EditText) view.findViewById(R.id.new_password);
        mConfirmNewPassword = (EditText) view.findViewById(R.id.new_password_confirm);
        mSubmit = view.findViewById(R.id.submit);

        // The listeners must be attached before the first button update, so the button's starting
        // state matches the fields' contents.
        initViews();

        // With empty fields this normally leaves the button disabled until the user types.
        updateSubmitButton();
    }

    private void initViews() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitPressed();
            }
        });

        // One watcher is shared by the current-password field and the confirmation field, because
        // both only need to re-check the button.
        TextWatcher updateSubmitTextWatcher = new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSubmitButton();
            }
        };
        mPassword.addTextChangedListener(updateSubmitTextWatcher);
        mConfirmNewPassword.addTextChangedListener(updateSubmitTextWatcher);

        // The keyboard's Done key goes through the same validated submit path as the button. So it
        // still shows field errors even while the button is disabled.
        mConfirmNewPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmitPressed();
                    handled = true;
                }
                return handled;
            }
        });

        // The new-password field gets its own watcher. Besides the button check, it shows the
        // confirmation field only while a new password has been typed. Hiding the field keeps its
        // text, so a stale confirmation still has to match.
        mNewPassword.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSubmitButton();
                mConfirmNewPassword.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * No request is sent unless validate() passes, so invalid input only updates the error markers
     * and focus.
     */
    protected void onSubmitPressed() {
        if (validate()) {
            executeRequest()
                    .changePassword(getPassword(), getNewPassword(), new FragmentResultListener<WrappedResultDto<String>>(this) {
                        @Override
                        public void onSuccess(@NonNull WrappedResultDto success) {
                            // The result can arrive after the fragment has been detached. Toasts
                            // and back-stack changes happen only while it is still added.
                            if (isAdded()) {
                                trackEvent("account_password_changed");
                                Dialogs.showToast(getActivity(), R.string.password_successfully_changed);
                                popBackStackIfPossible();
                            }
                        }
                    });
        }
    }

    protected void updateSubmitButton() {
        // Applies the same three rules as validate(), but without showing any errors, so typing
        // never flashes error text.
        boolean enabled = isPasswordValid() && isNewPasswordValid() && isNewPasswordConfirmValid();
        mSubmit.setEnabled(enabled);
    }

    /**
     * Every field is checked, so each one gets its error set or cleared. Focus goes to the first
     * failing field, in screen order. For example, if both new fields are bad, the new-password
     * field takes focus. The method returns true only when no field failed.
     */
    protected boolean validate() {
        View errorView = null;

        if (!isPasswordValid()) {
            mPassword.setError(getString(R.string.invalid_password));
            errorView = mPassword;
        } else {
            mPassword.setError(null);
        }
        if (!isNewPasswordValid()) {
            mNewPassword.setError(getString(R.string.invalid_password));
            if (errorView == null) {
                errorView = mNewPassword;
            }
        } else {
            mNewPassword.setError(null);
        }
        if (!isNewPasswordConfirmValid()) {
            mConfirmNewPassword.setError(getString(R.string.passwords_not_same));
            if (errorView == null) {
                errorView = mConfirmNewPassword;
            }
        } else {
            mConfirmNewPassword.setError(null);
        }

        if (errorView != null) {
            errorView.requestFocus();
        }

        return errorView == null;
    }

    private boolean isPasswordValid() {
        return ValuesValidator.isPasswordValid(getPassword());
    }

    private boolean isNewPasswordValid() {
        return ValuesValidator.isPasswordValid(getNewPassword());
    }

    /**
     * The confirmation must pass the password rule itself and also equal the new password exactly.
     */
    private boolean isNewPasswordConfirmValid() {
        return ValuesValidator.isPasswordValid(getNewPasswordConfirm())
                && getNewPassword().equals(getNewPasswordConfirm());
    }

    private String getPassword() {
        return mPassword.getText().toString();
    }

    private String getNewPassword() {
        return mNewPassword.getText().toString();
    }

    private String getNewPasswordConfirm() {
        return mConfirmNewPassword.getText().toString();
    }
}
