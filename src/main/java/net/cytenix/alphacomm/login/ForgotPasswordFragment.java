/*
 * Runs a two-step password reset screen. First the user enters an email, and submit requests a
 * reset code. Once that request succeeds, a hidden container with code, new password and
 * confirmation fields is shown, and submit sends all three to reset the password. The active step
 * is derived from the container's visibility. mEmailSent is kept in the saved-state bundle so
 * initViews can show the container again after recreation. Text watchers re-check whether submit
 * is enabled on every edit, and the Done action on the email and confirmation fields runs the same
 * onSubmit path as the button.
 */
package net.cytenix.alphacomm.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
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

public class ForgotPasswordFragment extends BaseFragment {

  private EditText mEmail;
  private View mSubmit;

  private View mInputCodeContainer;

  private EditText mCode;
  private EditText mNewPassword;
  private EditText mNewPasswordConfirm;

  /**
   * Becomes true only after the reset-code request succeeds. It is saved under "email_sent" and
   * read back in onCreate, so the code step survives recreation.
   */
  private boolean mEmailSent;

  public static ForgotPasswordFragment newInstance() {
    return new ForgotPasswordFragment();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.f_forget_password;
  }

  @Nullable
  @Override
  protected String getActionBarTitle() {
    return getString(R.string.reset_password);
  }

  @Nullable
  @Override
  protected String getAnalyticsScreenName() {
    return "screen_forgot_password";
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // On first creation there is no bundle, so the flag stays false and the screen starts at the
    // email step.
    if (savedInstanceState != null) {
      mEmailSent = savedInstanceState.getBoolean("email_sent");
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mEmail = (EditText) view.findViewById(R.id.email);
    mSubmit = view.findViewById(R.id.submit);
    mInputCodeContainer = view.findViewById(R.id.input_code_container);
    mCode = (EditText) view.findViewById(R.id.code);
    mNewPassword = (EditText) view.findViewById(R.id.new_password);
    mNewPasswordConfirm = (EditText) view.findViewById(R.id.new_password_confirm);

    // initViews must run after every lookup above, because it attaches listeners to these views
    // and may call showInputCodeContainer, which touches mCode.
    initViews();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putBoolean("email_sent", mEmailSent);
  }

  private void initViews() {
    mSubmit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSubmit();
      }
    });

    // One watcher instance is shared by the email, code and confirmation fields, since each only
    // needs the submit button re-evaluated.
    TextWatcherStub updateSubmitTextWatcher = new TextWatcherStub() {
      @Override
      public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        updateSubmitButton();
      }
    };

    // Only IME_ACTION_DONE is consumed. Other actions return false so the keyboard's default
    // handling still runs.
    TextView.OnEditorActionListener onSubmitTextEditor = new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          onSubmit();
          handled = true;
        }
        return handled;
      }
    };

    mEmail.addTextChangedListener(updateSubmitTextWatcher);
    mCode.addTextChangedListener(updateSubmitTextWatcher);
    mNewPasswordConfirm.addTextChangedListener(updateSubmitTextWatcher);

    mEmail.setOnEditorActionListener(onSubmitTextEditor);
    mNewPasswordConfirm.setOnEditorActionListener(onSubmitTextEditor);

    // The new password field gets its own watcher, because it also hides the confirmation field
    // while the password is empty. For example, clearing the password sets the confirmation to
    // GONE.
    mNewPassword.addTextChangedListener(new TextWatcherStub() {
      @Override
      public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        updateSubmitButton();
        mNewPasswordConfirm.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
      }
    });

    // This runs before updateSubmitButton below, so the button is judged by the code-step rules
    // when the flag was restored.
    if (mEmailSent) {
      showInputCodeContainer();
    }

    updateSubmitButton();
  }

  /**
   * In the email step, an invalid address only sets an error. In the code step, all three fields
   * are checked so each error is shown or cleared. Focus goes to the first invalid field in the
   * order code, password, confirmation, and the request is sent only when none is invalid.
   */
  protected void onSubmit() {
    if (isEmailStep()) {
      if (isEmailValid()) {
        sendEmail(getEmail());
      } else {
        mEmail.setError(getString(R.string.invalid_email));
      }
    } else {
      // Holds the first invalid field found. Later checks do not replace it.
      View error = null;

      if (!isCodeValid()) {
        mCode.setError(getString(R.string.invalid_code));
        error = mCode;
      } else {
        mCode.setError(null);
      }

      if (!isNewPasswordValid()) {
        mNewPassword.setError(getString(R.string.invalid_password));
        if (error == null) {
          error = mNewPassword;
        }
      } else {
        mNewPassword.setError(null);
      }

      if (!isNewPasswordConfirmValid()) {
        mNewPasswordConfirm.setError(getString(R.string.passwords_not_same));
        if (error == null) {
          error = mNewPasswordConfirm;
        }
      } else {
        mNewPasswordConfirm.setError(null);
      }

      if (error != null) {
        error.requestFocus();
      } else {
        sendCode(getEmail(), getCode(), getNewPassword());
      }
    }
  }

  private void sendCode(String eMail, String code, String newPassword) {
    executeRequest()
        .resetPassword(eMail, code, newPassword, new FragmentResultListener<WrappedResultDto<String>>(this) {
          @Override
          public void onSuccess(@NonNull WrappedResultDto wrappedResultDto) {
            // The response can arrive after the fragment has been removed. In that case
            // getActivity() is null, so the toast and back-stack pop are skipped.
            if (isAdded()) {
              Dialogs.showToast(getActivity(), R.string.password_successfully_changed);
              popBackStackIfPossible();
            }
          }
        });
  }

  private void sendEmail(@NonNull String eMail) {
    executeRequest().forgotPassword(eMail, new FragmentResultListener<WrappedResultDto<String>>(this) {
      @Override
      public void onSuccess(@NonNull WrappedResultDto wrappedResultDto) {
        if (isAdded()) {
          // The flag is set before the container is shown, so a later onSaveInstanceState records
          // the code step.
          mEmailSent = true;
          showInputCodeContainer();
        }
      }
    });
  }

  private void showInputCodeContainer() {
    mInputCodeContainer.setVisibility(View.VISIBLE);

    // Disabling the field keeps the address fixed, so sendCode passes the same address the code
    // was requested for.
    mEmail.setEnabled(false);
    mCode.requestFocus();
  }

  /**
   * The container becomes visible only through showInputCodeContainer, so visibility alone tells
   * which step is active.
   */
  private boolean isEmailStep() {
    return mInputCodeContainer.getVisibility() != View.VISIBLE;
  }

  /**
   * Uses the same checks as onSubmit but shows no errors. It only toggles whether the button can
   * be pressed.
   */
  private void updateSubmitButton() {
    if (isEmailStep()) {
      mSubmit.setEnabled(isEmailValid());
    } else {
      mSubmit.setEnabled(isCodeValid() && isNewPasswordValid() && isNewPasswordConfirmValid());
    }
  }

  protected String getEmail() {
    return mEmail.getText().toString();
  }

  protected boolean isEmailValid() {
    return ValuesValidator.isEmailValid(getEmail());
  }

  protected String getCode() {
    return mCode.getText().toString();
  }

  protected boolean isCodeValid() {
    return ValuesValidator.isForgotPasswordCodeValid(getCode());
  }

  protected String getNewPassword() {
    return mNewPassword.getText().toString();
  }

  protected boolean isNewPasswordValid() {
    return ValuesValidator.isPasswordValid(getNewPassword());
  }

  protected String getNewPasswordConfirm() {
    return mNewPasswordConfirm.getText().toString();
  }

  /**
   * If the validator rejects the new password, the confirmation also counts as invalid, even when
   * both texts are identical.
   */
  protected boolean isNewPasswordConfirmValid() {
    return isNewPasswordValid() && getNewPasswordConfirm().equals(getNewPassword());
  }

}
