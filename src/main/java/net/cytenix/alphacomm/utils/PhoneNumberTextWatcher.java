/*
 * Formats phone numbers shown in views the user cannot edit, keeping the cursor position. The
 * constructor fixes the mode once: an enabled EditText turns formatting off, and any other
 * TextView turns it on. afterTextChanged then applies ValuesFormatter's custom format.
 */
package net.cytenix.alphacomm.utils;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;
import android.widget.TextView;

public class PhoneNumberTextWatcher extends PhoneNumberFormattingTextWatcher {

    private final boolean mIsEditText;
    private final boolean mWithFormatting;

    /**
     * True only while formatting writes into the text. The afterTextChanged call triggered by that
     * write then returns at once instead of recursing.
     */
    private boolean mSelfChange;

    public PhoneNumberTextWatcher(@NonNull TextView textView) {
        this.mIsEditText = (textView instanceof EditText) && textView.isEnabled();
        this.mWithFormatting = !mIsEditText;
    }

    @CallSuper
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mWithFormatting) {
        }
    }

    @CallSuper
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mWithFormatting) {
        }
    }

    @CallSuper
    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (!mSelfChange && mWithFormatting) {
            if (mIsEditText) {
                super.afterTextChanged(s);
            } else {
                // Mode for TextView to be able to copy from.
                mSelfChange = true;
                // Store current cursor position before text changed.
                int rememberedPos = Selection.getSelectionEnd(s);
                // Apply custom formatting to string.
                ValuesFormatter.formatPhoneNumberCustom(s);
                // getSelectionEnd returns -1 when the text has no selection; only a real position
                // is restored.
                if (rememberedPos >= 0) {
                    Selection.setSelection(s, rememberedPos);
                }

                mSelfChange = false;
            }
        }

    }

}
