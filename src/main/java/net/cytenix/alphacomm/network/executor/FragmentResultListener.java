/*
 * Ties a request's result to a fragment held only weakly, so a pending request does not keep a
 * closed fragment alive, and leaves the success callback to subclasses. When execution ends it
 * stops the fragment's loading state. On failure it shows an error dialog only while the fragment
 * is still added.
 */
package net.cytenix.alphacomm.network.executor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

public abstract class FragmentResultListener<E> implements ResultListener<E> {

    /**
     * Weak so that the fragment can be collected while a request is still running; get() then
     * returns null and every callback here does nothing.
     */
    @NonNull
    private WeakReference<BaseFragment> mFragment;


    public FragmentResultListener(BaseFragment fragment) {
        mFragment = new WeakReference<>(fragment);
    }


    @Nullable
    public BaseFragment getFragment() {
        return mFragment.get();
    }

    @Override
    public void onExecutionFinished() {
        BaseFragment fragment = mFragment.get();
        if (fragment != null) {
            fragment.stopLoading();
        }
    }

    @Override
    public void onFailure(@NonNull ErrorInfo errorInfo) {
        BaseFragment fragment = mFragment.get();
        // A fragment that is not added has no activity to show a dialog in, so the error is
        // dropped.
        if (fragment != null && fragment.isAdded()) {
            // 600: server session expired
            if (errorInfo.getCode() == ErrorCodes.SESSION_EXPIRED) {
                // For code 600 the user is logged out, and a fixed session-expired message
                // replaces the server's error. The logout may remove the fragment, so its activity
                // is read first.
                Context context = fragment.getActivity();
                fragment.notifyLogout();
                Dialogs.showError(context, R.string.err_600_session_expired);
            } else {
                // Any other code shows the server's own error info.
                Dialogs.showError(fragment.getActivity(), errorInfo);
            }
        }
    }
}
