/*
 * Registration screen: the user enters an email, a password and its confirmation. Each edit
 * re-runs validation, which enables or disables the submit button and shows or clears the mismatch
 * error. Submitting, by button or the keyboard's Done action, validates again, stores the email
 * and password in fields and calls regist. On success the listener immediately calls login with
 * those stored credentials and true for saveFor90Days, then tracks the event name given to
 * newInstance and shows a confirmation dialog. While a request runs, the loading callbacks disable
 * every input and the button.
 */
package net.cytenix.alphacomm.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesValidator;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

public class RegistrationFragment extends BaseFragment {
    private EditText mEmail;
    private EditText mPassword;
    private EditText mConfirmPassword;
    private Button mSubmit;


    /**
     * Analytics event name, tracked only after registration and the follow-up login have both
     * succeeded.
     */
    private String mRegisterEventName;
    /**
     * Pre-fills the email field when non-empty; onSubmit overwrites it with the entered email so
     * the follow-up login uses that value.
     */
    private String mLogin;
    /**
     * Password captured at submit and read by the success listener for the follow-up login.
     */
    private String mPass;

    public static RegistrationFragment newInstance(String registerEventName) {
        return newInstance(null, registerEventName);
    }

    /**
     * Sets the fields directly on the new instance; login may be null, and TextUtils.isEmpty then
     * leaves the email field empty.
     */
    public static RegistrationFragment newInstance(@Nullable String login, String registerEventName) {
        RegistrationFragment fragment = new RegistrationFragment();
        fragment.mLogin = login;
        fragment.mRegisterEventName = registerEventName;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_registr;
    }

    @Override
    @Nullable
    protected String getActionBarTitle() {
        return getString(R.string.registration);
    }

    @Override
    @Nullable
    protected String getAnalyticsScreenName() {
        return "screen_registration";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmail = (EditText) view.findViewById(R.id.email);
        mPassword = (EditText) view.findViewById(R.id.password);
        mConfirmPassword = (EditText) view.findViewById(R.id.confirm_password);
        mSubmit = (Button) view.findViewById(R.id.submit);

        initViews();
        // Runs once after the watchers are attached so the button starts in the right state, e.g.
        // disabled for an empty form or for a pre-filled email with no password yet.
        updateSubmitButtonAvailability();
    }

    private void initViews() {
        if (!TextUtils.isEmpty(mLogin)) {
            mEmail.setText(mLogin);
        }

        mEmail.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButtonAvailability();
            }
        });

        mPassword.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButtonAvailability();
                updatePasswordNotSameError();
                // The confirmation field shows only while the password has text; hiding it keeps
                // its contents, which are still compared.
                if (editable.length() > 0) {
                    mConfirmPassword.setVisibility(View.VISIBLE);
                } else {
                    mConfirmPassword.setVisibility(View.GONE);
                }
            }
        });

        mConfirmPassword.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButtonAvailability();
                updatePasswordNotSameError();
            }
        });

        mConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done on the confirmation field submits even when the button is disabled, because
                // onSubmit repeats every check and reports each failure.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmit();
                    handled = true;
                }
                return handled;
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    protected void updatePasswordNotSameError() {
        // While typing, the mismatch error is suppressed if either field is empty, e.g. password
        // "abc" with confirmation "" shows nothing; onSubmit shows the error for that same input
        // because arePasswordsSame returns false.
        if (arePasswordsSame() || getPassword().length() == 0 || getConfirmPassword().length() == 0) {
            mConfirmPassword.setError(null);
        } else {
            setPasswordsNotSameError();
        }
    }

    protected void onSubmit() {
        // All three checks run instead of stopping at the first failure, so every invalid field
        // gets its error at once.
        boolean hasErrors = false;
        if (!isEmailValid()) {
            mEmail.setError(getString(R.string.invalid_email));
            hasErrors = true;
        }

        if (!isPasswordValid()) {
            mPassword.setError(getString(R.string.invalid_password));
            hasErrors = true;
        }

        if (!arePasswordsSame()) {
            setPasswordsNotSameError();
            hasErrors = true;
        }

        if (!hasErrors) {
            UiUtils.hideKeyboard(getActivity());
            // Saved before the request so the success listener logs in with exactly the values
            // that were submitted.
            mLogin = getEmail();
            mPass = getPassword();
            executeRequest().regist(Utils.getUid(getActivity()), getEmail(), getPassword(), mLoginResultListener);
        }
    }

    private void setPasswordsNotSameError() {
        mConfirmPassword.setError(getString(R.string.passwords_not_same));
    }

    protected boolean arePasswordsSame() {
        boolean isPasswordsEquals = getPassword().equals(getConfirmPassword());
        // Two empty strings are equal but count as not the same here, so an empty confirmation
        // always fails: "" and "" give false, "abc" and "abc" give true.
        return isPasswordsEquals && getPassword().length() > 0 && getConfirmPassword().length() > 0;
    }

    private void updateSubmitButtonAvailability() {
        // Enabled only when ValuesValidator accepts the email and password and the confirmation
        // matches a non-empty password.
        mSubmit.setEnabled(isEmailValid() && isPasswordValid() && arePasswordsSame());
    }

    private boolean isEmailValid() {
        return ValuesValidator.isEmailValid(getEmail());
    }

    private String getEmail() {
        return mEmail.getText().toString();
    }

    private boolean isPasswordValid() {
        return ValuesValidator.isPasswordValid(getPassword());
    }

    protected String getPassword() {
        return mPassword.getText().toString();
    }

    private String getConfirmPassword() {
        return mConfirmPassword.getText().toString();
    }

    // After a successful registration, log in with the same credentials
    ResultListener<RegistrationInfo> mLoginResultListener = new FragmentResultListener<RegistrationInfo>(RegistrationFragment.this) {
        @Override
        public void onSuccess(@NonNull RegistrationInfo registrationInfo) {
            // isAdded prevents calling getActivity after the fragment has left its activity before
            // the response arrives; the nested listener repeats the guard for the login response.
            if (isAdded()) {
                executeRequest().login(Utils.getUid(getActivity()),
                        mLogin, mPass, true, new FragmentResultListener<LoginResult>(RegistrationFragment.this) {
                            @Override
                            public void onSuccess(@NonNull LoginResult loginResult) {
                                if (isAdded()) {
                                    trackEvent(mRegisterEventName);
                                    Dialogs.showOkDialog(getActivity(), R.string.registration, R.string.registration_successful_message);
                                    notifyLogout();
                                }
                            }
                        });
            }
        }
    };

    @Override
    public void startLoading() {
        super.startLoading();
        // Locks the fields and the button during a request; stopLoading unlocks all four, and the
        // next edit recomputes the button state.
        setUiControlsEnabled(false);
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        setUiControlsEnabled(true);
    }

    protected void setUiControlsEnabled(boolean isEnabled) {
        UiUtils.setEnabled(isEnabled, mEmail, mPassword, mConfirmPassword, mSubmit);
    }
}
