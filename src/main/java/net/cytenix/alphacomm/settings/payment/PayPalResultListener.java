/*
 * Handles the result of a PayPal agreements request made for a fragment. The "no PayPal" error
 * code becomes a call to onNoPayPalAccount, and every other failure goes to the base listener.
 */
package net.cytenix.alphacomm.settings.payment;

import android.support.annotation.NonNull;

import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.PayPalAgreementsDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

public abstract class PayPalResultListener extends FragmentResultListener<PayPalAgreementsDto> {

    public PayPalResultListener(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onFailure(@NonNull ErrorInfo errorInfo) {
        BaseFragment fragment = getFragment();
        // If the fragment is gone or detached, the failure is dropped, so neither the hook nor the
        // base handling runs.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        if (errorInfo.getCode() == ErrorCodes.NO_PAY_PAL) {
            onNoPayPalAccount();
        } else {
            super.onFailure(errorInfo);
        }
    }

    protected abstract void onNoPayPalAccount();
}
