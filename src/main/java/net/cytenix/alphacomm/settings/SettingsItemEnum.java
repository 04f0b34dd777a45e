/*
 * The fixed set of settings entries. Each has an icon and a label resource, plus an optional text
 * override. The adapter's order follows the declaration order here.
 */
package net.cytenix.alphacomm.settings;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import net.cytenix.alphacomm.R;

public enum SettingsItemEnum {
    E_MAIL(
            R.drawable.ic_email,
            R.string.email
    ),
    CHANGE_PASSWORD(
            R.drawable.ic_password,
            R.string.change_password
    ),
    AUTO_TOP_UP(
            R.drawable.ic_auto_topup,
            R.string.auto_topup
    ),
    PAYMENT_SETTINGS(
            R.drawable.ic_payment_settings,
            R.string.payment_settings
    ),
    LOGOUT(
            R.drawable.ic_logout,
            R.string.logout
    ),
    DELETE_ACCOUNT(
            R.drawable.ic_delete_account,
            R.string.delete_account
    );

    /**
     * Enum constants are shared across the whole app, so an override set here applies wherever
     * that item is shown.
     */
    private String mText;

    @DrawableRes
    private final int mIconId;
    @StringRes
    private final int mTextId;

    SettingsItemEnum(@DrawableRes int iconId, @StringRes int textId) {
        mIconId = iconId;
        mTextId = textId;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getIconId() {
        return mIconId;
    }

    /**
     * The override is returned when set. Otherwise the label resource is resolved with the given
     * context.
     */
    public String getText(@NonNull Context context) {
        return mText == null ? context.getString(mTextId) : mText;
    }
}
