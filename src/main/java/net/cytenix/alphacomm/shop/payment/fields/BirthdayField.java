/*
 * Lets the user pick a birth date from a date picker dialog instead of typing it, shows the picked
 * date in the text field, and submits it as a yyyy-MM-dd string. mBirthday stays null until a date
 * is set, so validate reports an error in that case, and getValue expects validate to have passed
 * first.
 */
package net.cytenix.alphacomm.shop.payment.fields;

import android.app.DatePickerDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public class BirthdayField extends FieldInfo<EditText> {

    private static final String TAG = BirthdayField.class.getSimpleName();

    /**
     * Locale.US keeps the submitted format and digits fixed whatever the device locale; the text
     * shown to the user comes from ValuesFormatter instead.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private Calendar mBirthday;
    private DatePickerDialog mBirthdayDialog;

    public BirthdayField(String tag, ViewGroup parent, int resId) {
        super(tag, parent, resId);

        mBirthdayDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mBirthday = Calendar.getInstance();
                // clear() zeroes the time fields so that only the picked date remains. monthOfYear
                // is zero-based, as in Calendar: 5 March 1990 arrives as (1990, 2, 5), and
                // getValue then yields "1990-03-05".
                mBirthday.clear();
                mBirthday.set(year, monthOfYear, dayOfMonth);
                CLogger.v(TAG, "Birthday set: " + mBirthday);
                getView().setText(ValuesFormatter.formatDate(mBirthday.getTime()));
            }

        }, Constants.DEFAULT_BIRTHDAY_YEAR, Constants.DEFAULT_BIRTHDAY_MONTH, Constants.DEFAULT_BIRTHDAY_DAY_OF_MONTH);

        getView().setCursorVisible(false);
        // Tapping the field opens the date picker instead of the keyboard
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is requested on press and the dialog opens on release. Returning true
                // consumes the release, so no keyboard or cursor placement follows.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    getView().requestFocus();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mBirthdayDialog.show();
                    return true;
                }
                return false;
            }
        });

        // Set up focus listener for DoB
        getView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                // Opens the picker on any gain of focus, including focus that is reached without
                // touching the field.
                if (isFocused) {
                    mBirthdayDialog.show();
                }
            }
        });
    }

    @Override
    public boolean validate() {
        if (mBirthday == null) {
            getView().setError(getString(R.string.credit_card_data_birthday_error));
            return false;
        } else {
            getView().setError(null);
            return true;
        }
    }

    @Override
    public String getValue() {
        return DATE_FORMAT.format(mBirthday.getTime());
    }

}
