/*
 * Collects the e-mail, and when needed the password, of a user without a session, and logs them in
 * before the order moves on to payment methods. Login has two stages. Next first sends only the
 * e-mail. If the server replies that a password is required, that e-mail is remembered and the
 * password field, remain-logged-in option and forgot-password link appear; the next press sends
 * e-mail and password together. Editing the e-mail to anything else hides those fields again, and
 * the Next button tracks the validity of what is shown. The order is carried through unchanged and
 * restored from the saved bundle.
 */
package net.cytenix.alphacomm.shop.input;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.login.ForgotPasswordFragment;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.utils.DebugUtils;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesValidator;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

public class InputEmailFragment extends BaseFragment {
    private View mForgotPassword;
    private EditText mEmail;
    private View mNextButton;
    private EditText mPassword;
    private CheckBox mRemainLoggedIn;
    private View mRemainLoggedInLabel;
    /**
     * E-mail that the server said needs a password; stays null until such a reply arrives, and is
     * compared with the current text to decide whether the password field is shown.
     */
    private String mTypePasswordLogin;
    private Order mOrder;

    public static InputEmailFragment newInstance(Order order) {
        // Both the phone number and the product must already be set, since the following screens
        // work on a complete order; otherwise IllegalArgumentException is thrown.
        if (order.getPhoneNumber() == null || order.getProduct() == null) {
            throw new IllegalArgumentException("PhoneNumber and product should be non null");
        }

        InputEmailFragment fragment = new InputEmailFragment();
        fragment.mOrder = order;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_input_email;
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_enter_email";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order is not passed in arguments, so after recreation it is taken back from the
        // bundle written by onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("order")) {
            mOrder = (Order) savedInstanceState.getSerializable("order");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmail = (EditText) view.findViewById(R.id.email);
        mNextButton = view.findViewById(R.id.next);
        mPassword = (EditText) view.findViewById(R.id.password);
        mRemainLoggedInLabel = view.findViewById(R.id.remain_logged_in_label);
        mRemainLoggedIn = (CheckBox) view.findViewById(R.id.remain_logged_in);
        mForgotPassword = view.findViewById(R.id.forgot_password);

        if (DebugUtils.isDebugDevice(getActivity())) {
            mEmail.setText("i@mail.example");
            mPassword.setText("<password>");
        }

        initViews();
        updateNextButton();
    }

    private void initViews() {
        mEmail.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
                if (s.length() > 0 && mTypePasswordLogin != null && mTypePasswordLogin.equals(s.toString())) {
                    setPasswordVisible();
                } else {
                    setPasswordInvisible();
                }
            }
        });
        mPassword.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        });

        TextView.OnEditorActionListener onNextEditorAction = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; while the password is visible the e-mail field's
                // action is Next, so pressing it there does not submit.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onNextPressed();
                    return true;
                }
                return false;
            }
        };
        mEmail.setOnEditorActionListener(onNextEditorAction);
        mPassword.setOnEditorActionListener(onNextEditorAction);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextPressed();
            }
        });

        // Start in the e-mail-only state; the call changes nothing if the password is already
        // hidden.
        setPasswordInvisible();
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgotPasswordFragment fragment = ForgotPasswordFragment.newInstance();
                showFragmentIfPossible(fragment);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("order", mOrder);
    }

    @Override
    public void startLoading() {
        super.startLoading();
        // Fields and Next are disabled while a request runs, so the input can't change or be sent
        // twice before the reply arrives.
        setUiControlsEnabled(false);
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        setUiControlsEnabled(true);
    }

    protected void setUiControlsEnabled(boolean isEnabled) {
        UiUtils.setEnabled(isEnabled, mEmail, mPassword, mNextButton);
    }

    protected void onNextPressed() {
        if (!isLogin()) {
            // The keyboard Done action reaches this even while the Next button is disabled, so the
            // e-mail is checked again before the e-mail-only login.
            if (!isValidEmail()) {
                mEmail.setError(getString(R.string.invalid_email));
            } else {
                executeRequest()
                        .login(
                                Utils.getUid(getActivity()),
                                getEmail(),
                                mLoginResultListener);
            }
        } else {
            // Password login; the remain-logged-in choice is sent along with the credentials.
            executeRequest().login(
                    Utils.getUid(getActivity()),
                    getEmail(),
                    getPassword(),
                    mRemainLoggedIn.isChecked(),
                    mLoginResultListener);
        }
    }

    protected boolean isLogin() {
        // Both conditions are needed: once the user edits the address and the password is hidden,
        // the remembered e-mail alone no longer means a password login.
        return mTypePasswordLogin != null && mPassword.getVisibility() == View.VISIBLE;
    }

    /**
     * One listener serves both login calls; it is bound to this fragment so its callbacks can
     * check isAdded and reach the views.
     */
    FragmentResultListener<LoginResult> mLoginResultListener =
            new FragmentResultListener<LoginResult>(this) {
                @Override
                public void onSuccess(@NonNull LoginResult data) {
                    if (InputEmailFragment.this.isAdded()) {
                        trackEvent("user_is_login", getEmail());
                        if (mRemainLoggedIn.isChecked()) {
                            trackEvent("option_90_days");
                        }
                        showPaymentMethodsAuthorized();
                    }
                }

                @Override
                public void onFailure(@NonNull ErrorInfo errorInfo) {
                    if (InputEmailFragment.this.isAdded()) {
                        // 502: the e-mail belongs to an account, so ask for its password
                        if (errorInfo.getCode() == ErrorCodes.PASSWORD_REQUIRE) {
                            mTypePasswordLogin = getEmail();
                            setPasswordVisible();
                        } else {
                            // Any other error is shown as a dialog, and the form stays as it is.
                            Dialogs.showError(InputEmailFragment.this.getActivity(), errorInfo);
                        }
                    }
                }
            };

    protected void showPaymentMethodsAuthorized() {
        Fragment fragment = PaymentMethodsFragment.newInstance(mOrder);
        showFragmentIfPossible(fragment);
    }

    protected String getEmail() {
        return mEmail.getText().toString();
    }

    protected boolean isValidEmail() {
        return ValuesValidator.isEmailValid(getEmail());
    }

    protected void updateNextButton() {
        // Next needs a valid e-mail, plus a valid password only while the password field is shown:
        // a valid e-mail with the password hidden enables it, and the same e-mail with a visible
        // invalid password does not.
        mNextButton.setEnabled(isValidEmail() && (mPassword.getVisibility() != View.VISIBLE || isPasswordValid()));
    }

    private boolean isPasswordValid() {
        return ValuesValidator.isPasswordValid(getPassword());
    }

    protected String getPassword() {
        return mPassword.getText().toString();
    }

    protected void setPasswordVisible() {
        // The guard keeps calls made on every keystroke from resetting the e-mail field's input
        // type and IME action again and again.
        if (mPassword.getVisibility() != View.VISIBLE) {
            mPassword.setVisibility(View.VISIBLE);

            mRemainLoggedInLabel.setVisibility(View.VISIBLE);
            mRemainLoggedIn.setVisibility(View.VISIBLE);
            mForgotPassword.setVisibility(View.VISIBLE);

            // input type is reset so the new IME action takes effect
            mEmail.setInputType(InputType.TYPE_NULL);
            // With a password still to come, the e-mail's keyboard action moves on instead of
            // finishing.
            mEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            updateNextButton();
        }
    }

    protected void setPasswordInvisible() {
        if (mPassword.getVisibility() != View.GONE) {
            mPassword.setVisibility(View.GONE);

            mRemainLoggedInLabel.setVisibility(View.GONE);
            mRemainLoggedIn.setVisibility(View.GONE);
            mForgotPassword.setVisibility(View.GONE);

            mEmail.setInputType(InputType.TYPE_NULL);
            // Without a password the e-mail is the last field, so its keyboard action is Done,
            // which onNextEditorAction treats as submit.
            mEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            updateNextButton();
        }
    }
}
