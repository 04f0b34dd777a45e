/*
 * Routes fragment-bound results for SEPA requests: an error meaning the user has no SEPA account
 * yet goes to the subclass's onNoSepaAccount hook, and every other failure takes the shared
 * generic failure path.
 */
package net.cytenix.alphacomm.settings.payment;

import android.support.annotation.NonNull;

import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.SepasDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

public abstract class SepaResultListener extends FragmentResultListener<SepasDto> {
    public SepaResultListener(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onFailure(@NonNull ErrorInfo errorInfo) {
        BaseFragment fragment = getFragment();
        // Stop when the fragment is gone or detached, so neither the hook nor the default handling
        // touches a fragment without a UI.
        if (fragment == null || !fragment.isAdded()) return;

        // 910: the user has no SEPA account yet
        if (errorInfo.getCode() == ErrorCodes.NO_SEPA) {
            onNoSepaAccount();
        } else {
            super.onFailure(errorInfo);
        }
    }

    protected abstract void onNoSepaAccount();
}
