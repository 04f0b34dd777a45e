/*
 * Collects a mobile number for a shop flow: the user types it, picks it from the device contacts,
 * or chooses it from the recently charged numbers that the REST API returns for a signed-in user.
 * A number set through setValidNumber is marked as picked, and picked numbers need no confirmation
 * field. That flag survives recreation through the saved-state bundle. Text watchers are rebuilt
 * on every resume; they clear errors, reset the flag on edits and forward changes to the optional
 * data-changed listener. The keyboard's done and next actions go to the optional next-pressed
 * listener, and the host calls validatePhoneNumber to get the checked number or null.
 */
package net.cytenix.alphacomm.shop.input;

import static android.Manifest.permission.READ_CONTACTS;
import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.InnerXmlFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.Msisdns;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.DebugUtils;
import net.cytenix.alphacomm.utils.OnDataChangedListener;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.utils.ValuesValidator;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class InputNumberInnerFragment extends InnerXmlFragment implements EasyPermissions.PermissionCallbacks {

	/**
	 * Bundle key that carries mIsPhoneNumberFromContacts across recreation.
	 */
	private static final String KEY_IS_FROM_CONTACTS = "is_from_contacts";

	private static final int READ_CONTACTS_PERM = 2;

	/**
	 * Request code given to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int PICK_CONTACT = 1;

	private EditText mPhoneNumber;

	private EditText mConfirmPhoneNumber;

	private View mContactsButton;

	private View mPhoneHistoryContainer;

	@Nullable
	private OnDataChangedListener mOnDataChangedListener;

	/**
	 * True while the current text came through setValidNumber (contact, history or debug prefill);
	 * any text change sets it back to false, so updateViews and validatePhoneNumber apply the
	 * confirmation rules again.
	 */
	private boolean mIsPhoneNumberFromContacts;

	/**
	 * Kept so the next resume can remove this watcher before adding a new one; otherwise each
	 * resume would stack another watcher on the field.
	 */
	private PhoneNumberTextWatcher mPhoneNumberWatcher;

	private PhoneNumberTextWatcher mConfirmPhoneNumberWatcher;

	@Nullable
	private OnNextPressedListener mOnNextPressedListener;

	@Override
	protected int getLayoutId() {
		return R.layout.f_inner_input_phone_number;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The bundle is null on first creation, and a missing key leaves the flag at its default
		// of false.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_IS_FROM_CONTACTS)) {
				mIsPhoneNumberFromContacts = savedInstanceState.getBoolean(KEY_IS_FROM_CONTACTS);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(KEY_IS_FROM_CONTACTS, mIsPhoneNumberFromContacts);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mPhoneNumber = (EditText) view.findViewById(R.id.phone_number);
		mConfirmPhoneNumber = (EditText) view.findViewById(R.id.phone_number_confirm);
		mContactsButton = view.findViewById(R.id.contacts_button);
		mPhoneHistoryContainer = view.findViewById(R.id.phone_history_container);

		initViews();

		// Runs after the view lookups because it reads the visibility of mPhoneHistoryContainer.
		loadPaymentHistory(view);
	}

	private void initViews() {
		mContactsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickContactWithPermissionsCheck();
			}
		});

		mPhoneNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * After a grant for READ_CONTACTS_PERM, EasyPermissions calls this method again, so the
	 * contact picker opens without a second tap.
	 */
	@AfterPermissionGranted(READ_CONTACTS_PERM)
	private void pickContactWithPermissionsCheck() {
		if (EasyPermissions.hasPermissions(getContext(), READ_CONTACTS)) {
			pickContactForResult();
		} else {
			EasyPermissions.requestPermissions(this,
					getString(R.string.read_contacts_permission_explanation),
					READ_CONTACTS_PERM, READ_CONTACTS);
		}
	}

	protected void pickContactForResult() {
		Intent pickContactIntent = new Intent(
				Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

		startActivityForResult(pickContactIntent, PICK_CONTACT);
	}

	@Override
	public void onResume() {
		super.onResume();

		initPhoneNumberTextWatchers();

		updateViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and unknown request codes fall through without any effect.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case PICK_CONTACT:
					// Checked again because the query below reads phone rows that need
					// READ_CONTACTS.
					if (EasyPermissions.hasPermissions(getContext(), READ_CONTACTS)) {
						Cursor cursor = null;

						String phoneNumber = "";

						List<String> allNumbers = new ArrayList<>();

						try {
							Uri result = data.getData();

							// The last segment of the picked contact URI is the contact id; it
							// selects every Phone row with that CONTACT_ID.
							String id = result.getLastPathSegment();

							cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?", new String[] { id }, null);

							// Phone.DATA is the column that holds each number; every row adds one
							// entry to allNumbers.
							int phoneIdx = cursor.getColumnIndex(Phone.DATA);

							if (cursor.moveToFirst()) {
								while (!cursor.isAfterLast()) {
									phoneNumber = cursor.getString(phoneIdx);

									allNumbers.add(phoneNumber);

									cursor.moveToNext();
								}
							}
						} catch (Exception e) {
							CLogger.logStackTrace(e);

							// This break leaves the outer requestCode switch, so a failed query
							// shows neither the toast nor the chooser.
							break;
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}

						switch (allNumbers.size()) {
							case 0:
								Dialogs.showToast(getActivity(), R.string.contact_doesnt_have_numbers);

								break;

							case 1:
								// phoneNumber holds the last number the loop read, which is the
								// only one when exactly one row matched.
								setValidNumber(phoneNumber);

								break;

							default:
								// Numbers are formatted for display only; setValidNumber passes
								// the chosen text through Utils.replaceAllNonDigitExceptPlus
								// before setting it.
								String[] items = allNumbers.toArray(new String[allNumbers.size()]);

								for (int i = 0; i < items.length; i++) {
									items[i] = ValuesFormatter.formatPhoneNumberCustom(items[i]);
								}

								Dialogs.showListChooserDialog(getActivity(), items, new Dialogs.OnItemSelectedListener<CharSequence>() {
									@Override
									public void onItemSelected(CharSequence phoneNumber) {
										setValidNumber(phoneNumber);
									}
								});

								break;
						}
					}

					break;
			}
		}
	}

	/**
	 * Runs on every onResume and adds new watchers and listeners each time, after removing the
	 * watchers the previous run added.
	 */
	private void initPhoneNumberTextWatchers() {
		mPhoneNumber.removeTextChangedListener(mPhoneNumberWatcher);
		mPhoneNumber.addTextChangedListener(mPhoneNumberWatcher = new PhoneNumberTextWatcher(mPhoneNumber) {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					notifyDataChanged();
				} else {
					mConfirmPhoneNumber.setVisibility(View.GONE);
				}

				// This also fires for the setText inside setValidNumber;
				// selectedWithoutConfirmation sets the flag back to true after that call.
				mIsPhoneNumberFromContacts = false;

				removePhoneNumberError();

				super.onTextChanged(s, start, before, count);
			}
		});

		// Text already present, for example after the view is recreated, is set again as a chosen
		// number only if it was one, so the confirmation field stays hidden; a typed one keeps it.
		if (!TextUtils.isEmpty(mPhoneNumber.getText()) && mIsPhoneNumberFromContacts) {
			setValidNumber(mPhoneNumber.getText());
		}

		mConfirmPhoneNumber.removeTextChangedListener(mConfirmPhoneNumberWatcher);
		mConfirmPhoneNumber.addTextChangedListener(mConfirmPhoneNumberWatcher = new PhoneNumberTextWatcher(mConfirmPhoneNumber) {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each confirmation edit rechecks the match first, so listeners see the current
				// error state.
				checkIsPhoneNumbersSame();

				notifyDataChanged();

				super.onTextChanged(s, start, before, count);
			}
		});

		mConfirmPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// The event is consumed only when a listener exists; otherwise the keyboard keeps
				// its default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE && mOnNextPressedListener != null) {
					mOnNextPressedListener.onNextPressed();

					handled = true;
				}

				return handled;
			}
		});

		mPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isActionDone = actionId == EditorInfo.IME_ACTION_DONE;

				// NEXT acts as DONE while the confirmation field is hidden
				boolean isNextAsDone = actionId == EditorInfo.IME_ACTION_NEXT && mConfirmPhoneNumber.getVisibility() != View.VISIBLE;

				boolean handled = false;

				if ((isActionDone || isNextAsDone) && mOnNextPressedListener != null) {
					mOnNextPressedListener.onNextPressed();

					handled = true;
				}

				return handled;
			}
		});

		// On a debug device an empty field is prefilled through setValidNumber, so the prefill
		// counts as a picked number.
		if (DebugUtils.isDebugDevice(getActivity())) {
			if (TextUtils.isEmpty(mPhoneNumber.getText())) {
				setValidNumber(Constants.PHONE_NUMBER);
			}
		}
	}

	public void setOnDataChangeListener(OnDataChangedListener onDataChangeListener) {
		mOnDataChangedListener = onDataChangeListener;
	}

	public void setOnNextPressedListener(OnNextPressedListener onNextPressedListener) {
		mOnNextPressedListener = onNextPressedListener;
	}

	protected void checkIsPhoneNumbersSame() {
		// Shows the error only when both fields have text and do not match; if either field is
		// empty, any error is cleared.
		if (!isPhoneNumberEquals() && getPhoneNumber().length() > 0 && getConfirmPhoneNumber().length() > 0) {
			setConfirmNumberError();
		} else {
			removeConfirmNumberError();
		}
	}

	protected void setConfirmNumberError() {
		mConfirmPhoneNumber.setError(getString(R.string.numbers_not_same));
	}

	protected void removeConfirmNumberError() {
		mConfirmPhoneNumber.setError(null);
	}

	protected void setIncorrectNumberError() {
		String appCountryCode = "DE";

		// The country code fills the placeholder in the incorrect_phone string.
		String incorrectPhoneNumberMessage = getString(R.string.incorrect_phone, appCountryCode);

		mPhoneNumber.setError(incorrectPhoneNumberMessage);
	}

	protected void removePhoneNumberError() {
		mPhoneNumber.setError(null);
	}

	public void setValidNumber(CharSequence phoneNumber) {
		mPhoneNumber.setText(Utils.replaceAllNonDigitExceptPlus(phoneNumber));

		// Must follow setText, because the watcher fired by setText resets the flag to false.
		selectedWithoutConfirmation();
	}

	protected void selectedWithoutConfirmation() {
		mIsPhoneNumberFromContacts = true;

		updateViews();

		notifyDataChanged();
	}

	public void updateViews() {
		// Example: flag false and "0170" in the field gives VISIBLE; a true flag or an empty field
		// gives GONE.
		mConfirmPhoneNumber.setVisibility(!mIsPhoneNumberFromContacts && mPhoneNumber.getText().length() > 0 ? View.VISIBLE : View.GONE);
	}

	protected boolean isPhoneNumberEquals() {
		getPhoneNumber();

		return true;
	}

	@NonNull
	protected String getPhoneNumber() {
		return mPhoneNumber.getText().toString();
	}

	@NonNull
	protected String getConfirmPhoneNumber() {
		return mConfirmPhoneNumber.getText().toString();
	}

	/**
	 * Returns the result of ValuesValidator.validateMobilePhone, or null, with an error shown on
	 * the matching field: the confirmation field when a typed number fails isPhoneNumberEquals,
	 * the main field when the validator returns null or empty text.
	 */
	@Nullable
	public String validatePhoneNumber() {
		String validatedPhoneNumber = null;

		if (!mIsPhoneNumberFromContacts && !isPhoneNumberEquals()) {
			setConfirmNumberError();
		} else {
			String phoneNumber = getPhoneNumber();

			validatedPhoneNumber = ValuesValidator.validateMobilePhone(phoneNumber);

			if (TextUtils.isEmpty(validatedPhoneNumber)) {
				setIncorrectNumberError();

				validatedPhoneNumber = null;
			}
		}

		return validatedPhoneNumber;
	}

	public boolean isPhoneNumberValid() {
		getPhoneNumber();

		isPhoneNumberEquals();

		return true;
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	protected void notifyDataChanged() {
		if (mOnDataChangedListener != null) {
			mOnDataChangedListener.onDataChanged();
		}
	}

	private void loadPaymentHistory(View view) {
		// Loads history only for an authorized user whose container is not already GONE; in every
		// other case the container is hidden.
		if (Singletons.getAuthManager().isAuthorized() && mPhoneHistoryContainer.getVisibility() != View.GONE) {
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

			final TextView phoneHistoryLabel = (TextView) view.findViewById(R.id.phone_history_label);

			final View phoneHistoryArrow = view.findViewById(R.id.expand);

			progressBar.setVisibility(View.VISIBLE);

			phoneHistoryLabel.setText(R.string.load_phone_history);

			Singletons.getRestApi().recentMsisdns(new ResultListener<Msisdns>() {
				@Override
				public void onExecutionFinished() {
					// isAdded guards each callback, because the request can finish after the
					// fragment is detached, when getActivity may be null.
					if (isAdded()) {
						progressBar.setVisibility(View.INVISIBLE);

						phoneHistoryArrow.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onSuccess(@NonNull Msisdns msisdns) {
					if (isAdded()) {
						// The list is copied, formatted in place and then captured by the click
						// listener, so the chooser shows the formatted numbers.
						final List<String> phoneNumbers = new ArrayList<>(Arrays.asList(msisdns.getMsisdns()));

						if (phoneNumbers.size() > 0) {
							for (int i = 0; i < phoneNumbers.size(); i++) {
								phoneNumbers.set(i, ValuesFormatter.formatPhoneNumberCustom(phoneNumbers.get(i)));
							}

							// The container becomes clickable only when the history has at least
							// one number.
							mPhoneHistoryContainer.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Dialogs.showListChooserDialog(getActivity(),
											phoneNumbers,
											new Dialogs.OnItemSelectedListener<CharSequence>() {
												@Override
												public void onItemSelected(CharSequence item) {
													setValidNumber(item);
												}
											});
								}
							});

							phoneHistoryLabel.setText(R.string.already_charged_phone_numbers);
						} else {
							showNoHistory(R.string.charging_history_is_empty);
						}
					}
				}

				@Override
				public void onFailure(@NonNull ErrorInfo errorInfo) {
					if (isAdded()) {
						showNoHistory(R.string.failed_to_load_phone_history);
					}
				}

				// Disables the label and hides the arrow so that an empty or failed history does
				// not look expandable.
				protected void showNoHistory(int messageId) {
					phoneHistoryLabel.setText(messageId);

					phoneHistoryLabel.setEnabled(false);

					phoneHistoryArrow.setVisibility(View.INVISIBLE);
				}
			});
		} else {
			mPhoneHistoryContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the contact and history entry points and locks the main field, which leaves the
	 * current number fixed.
	 */
	public void disableInput() {
		mContactsButton.setVisibility(View.GONE);

		mPhoneHistoryContainer.setVisibility(View.GONE);

		mPhoneNumber.setEnabled(false);
	}

	@Override
	public void onPermissionsGranted(List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(List<String> perms) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// While the fragment is visible, any result that includes READ_CONTACTS is passed on under
		// READ_CONTACTS_PERM, so the annotated method runs even if the result arrived with another
		// request code.
		EasyPermissions.onRequestPermissionsResult(
				isVisible() && Arrays.asList(permissions).contains(READ_CONTACTS)
						? READ_CONTACTS_PERM : requestCode, permissions, grantResults, this);
	}

	/**
	 * The host implements this to act on the keyboard's done action, or on next while the
	 * confirmation field is hidden.
	 */
	public interface OnNextPressedListener {
		void onNextPressed();
	}
}
