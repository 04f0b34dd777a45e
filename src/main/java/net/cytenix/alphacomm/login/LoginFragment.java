/*
 * Runs a login screen configured through its Builder. The builder's values are copied onto @State
 * fields, which persist across recreation. Submit is enabled only when both the email and the
 * password pass ValuesValidator. A valid submit hides the keyboard, remembers the email and sends
 * a login request with the device uid and the remain-logged-in choice. On success it tracks
 * analytics, reports RESULT_OK to an optional ResultReceiver and pops the back stack.
 * onDestroyView reports RESULT_CANCELED if nothing was sent, so each instance sends at most one
 * result. Links open the registration and forgot-password screens.
 */
package net.cytenix.alphacomm.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import icepick.State;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.utils.MimicsClickListener;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesValidator;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

public class LoginFragment extends BaseFragment {

  private EditText mEmail;
  private EditText mPassword;
  private Button mSubmit;
  private View mRegister;
  private View mForgotPassword;

  private CheckBox mRemainLoggedIn;

  /**
   * When non-empty, this text replaces the login_header text in initViews.
   */
  @Nullable
  @State
  String mLoginMessage;

  /**
   * Returned as the analytics screen name. It may be null.
   */
  @Nullable
  @State
  String mLoginAnalyticsScreenName;
  /**
   * Pre-fills the email field. onSubmit overwrites it with the submitted email, so restored state
   * keeps the last address tried.
   */
  @State
  String mLogin;
  /**
   * Passed to trackEvent together with mLogin after a successful login.
   */
  @State
  String mLoginEventName;

  @State
  ResultReceiver mResultReceiver;
  @State
  boolean mWasLoggedIn;

  /**
   * Not persisted. It is set before either send, so a success followed by onDestroyView does not
   * also report RESULT_CANCELED.
   */
  private boolean mResultWasSent;

  /**
   * Private, so Builder.build is the only way to create a configured instance.
   */
  private static LoginFragment newInstance(@NonNull Builder builder) {
    LoginFragment fragment = new LoginFragment();

    fragment.mResultReceiver = builder.resultReceiver;
    fragment.mWasLoggedIn = builder.wasLoggedIn;
    fragment.mLogin = builder.login;
    fragment.mLoginMessage = builder.loginMessage;
    fragment.mLoginEventName = builder.loginEvent;
    fragment.mLoginAnalyticsScreenName = builder.analyticsScreenName;

    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.f_login;
  }

  @Nullable
  @Override
  protected String getActionBarTitle() {
    return getString(R.string.login);
  }

  @Nullable
  @Override
  protected String getAnalyticsScreenName() {
    return mLoginAnalyticsScreenName;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mEmail = (EditText) view.findViewById(R.id.email);
    mPassword = (EditText) view.findViewById(R.id.password);
    mSubmit = (Button) view.findViewById(R.id.submit);
    mRegister = view.findViewById(R.id.register);
    mForgotPassword = view.findViewById(R.id.forgot_password);
    mRemainLoggedIn = (CheckBox) view.findViewById(R.id.remain_logged_in);

    initViews(view);

    // Called after initViews so the button reflects an email pre-filled from mLogin.
    updateSubmitButtonAvailability();
  }

  private void initViews(View view) {
    // TextUtils.isEmpty treats null and "" alike, so an unset builder value leaves the field
    // untouched.
    if (!TextUtils.isEmpty(mLogin)) {
      mEmail.setText(mLogin);
    }

    if (!TextUtils.isEmpty(mLoginMessage)) {
      TextView text = (TextView) view.findViewById(R.id.login_header);
      text.setText(mLoginMessage);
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
      }
    });

    mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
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

    mRegister.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        RegistrationFragment registrationFragment = RegistrationFragment.newInstance("register");
        showFragmentIfPossible(registrationFragment);
      }
    });

    mForgotPassword.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ForgotPasswordFragment forgotPassFrag = ForgotPasswordFragment.newInstance();
        showFragmentIfPossible(forgotPassFrag);
      }
    });

    View remainLoggedInText = view.findViewById(R.id.remain_logged_in_label);
    CheckBox remainLoggedIn = (CheckBox) view.findViewById(R.id.remain_logged_in);
    remainLoggedInText.setOnClickListener(new MimicsClickListener(remainLoggedIn));
  }

  /**
   * Both checks run independently, so an invalid email and an invalid password show their errors
   * at the same time.
   */
  protected void onSubmit() {
    boolean hasErrors = false;

    if (!isEmailValid()) {
      mEmail.setError(getString(R.string.invalid_email));
      hasErrors = true;
    }

    if (!isPasswordValid()) {
      mPassword.setError(getString(R.string.invalid_password));
      hasErrors = true;
    }

    if (!hasErrors) {
      UiUtils.hideKeyboard(getActivity());
      // Stored before the request, so the success callback tracks the submitted email rather than
      // whatever is in the field later.
      mLogin = getEmail();
      executeRequest().login(Utils.getUid(getActivity()), mLogin, getPassword(), mRemainLoggedIn.isChecked(),
              mLoginResultListener);
    }
  }

  private void updateSubmitButtonAvailability() {
    mSubmit.setEnabled(isEmailValid() && isPasswordValid());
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

  /**
   * Created with the fragment itself, so every login request reports back through this one
   * listener.
   */
  FragmentResultListener<LoginResult> mLoginResultListener = new FragmentResultListener<LoginResult>(this) {
    @Override
    public void onSuccess(@NonNull LoginResult loginResponse) {
      // Skips everything if the response arrives after the fragment was removed.
      if (isAdded()) {
        trackEvent(mLoginEventName, mLogin);
        if (mRemainLoggedIn.isChecked()) {
          trackEvent("option_90_days");
        }

        // The flag is set before sending, so onDestroyView, triggered by the pop below, will not
        // send a second result.
        if (mResultReceiver != null) {
          mResultWasSent = true;
          mResultReceiver.send(Activity.RESULT_OK, new Bundle());
        }
        popBackStackIfPossible();
      }
    }
  };

  @Override
  public void startLoading() {
    super.startLoading();
    // Locks email, password and submit while a request is loading. stopLoading re-enables them.
    setUiControlsEnabled(false);
  }

  @Override
  public void stopLoading() {
    super.stopLoading();
    setUiControlsEnabled(true);
  }

  protected void setUiControlsEnabled(boolean isEnabled) {
    UiUtils.setEnabled(isEnabled, mEmail, mPassword, mSubmit);
  }

  @Override
  public boolean onBackPressed() {
    if (mWasLoggedIn) {
    }
    return super.onBackPressed();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Covers leaving the screen without a successful login, for example by back navigation, by
    // reporting a cancel once.
    if (mResultReceiver != null && !mResultWasSent) {
      mResultWasSent = true;
      mResultReceiver.send(Activity.RESULT_CANCELED, new Bundle());
    }
  }

  /**
   * Its fields are read directly by newInstance. Any setter left uncalled leaves null for strings
   * and false for wasLoggedIn.
   */
  public static class Builder {
    ResultReceiver resultReceiver;
    @Nullable
    String loginMessage;
    String loginEvent;
    String login;
    @Nullable
    String analyticsScreenName;
    boolean wasLoggedIn;

    public Builder resultReceiver(ResultReceiver resultReceiver) {
      this.resultReceiver = resultReceiver;
      return this;
    }

    public Builder wasLoggedIn(boolean wasLogined) {
      this.wasLoggedIn = wasLogined;
      return this;
    }

    public Builder login(String login) {
      this.login = login;
      return this;
    }

    public Builder loginMessage(@Nullable String loginMessage) {
      this.loginMessage = loginMessage;
      return this;
    }

    public Builder loginAnalyticsEvent(String loginEvent) {
      this.loginEvent = loginEvent;
      return this;
    }

    public Builder analyticsScreenName(String analyticsScreenName) {
      this.analyticsScreenName = analyticsScreenName;
      return this;
    }

    public LoginFragment build() {
      return LoginFragment.newInstance(this);
    }
  }
}
