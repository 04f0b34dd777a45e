/*
 * Hosts one tab's navigation stack. Child fragments are swapped into a container inside this
 * fragment through its child FragmentManager, and each one can be recorded on the back stack under
 * its tag. Pop and clear requests that arrive while the fragment is not added are queued, saved
 * with the instance state and replayed in onViewCreated. Back presses and activity results go
 * first to the top child and then to the base class. Results that belong to another tab are
 * forwarded to the activity's current tab fragment.
 */
package net.cytenix.alphacomm.basic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;

public abstract class TabRootFragment extends BaseFragment implements IFragmentPresenter {

    /**
     * Bundle key under which the deferred operation queue is saved and restored.
     */
    private static final String OPERATIONS = "operations";

    /**
     * Operations requested while the fragment was not added, replayed once the view is created.
     */
    private final ArrayDeque<Operation> mDeferredOperations = new ArrayDeque<>();

    protected TabRootFragment() {}

    /**
     * Returns the ID of the child fragment container view
     *
     * @return the ID of the container
     */
    @IdRes
    public int getChildFragmentContainerId() {
        // Subclasses may override this to use another container; showFragment and onActivityResult
        // both find children by this id.
        return R.id.child_container;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class's content, if any, is placed inside the tab container layout rather than
        // being returned directly.
        final View content = super.onCreateView(inflater, container, savedInstanceState);

        final ViewGroup rootContainer = (ViewGroup) inflater.inflate(R.layout.f_tab_container, container, false);

        if (content != null) {
            // Index 0 makes the content the first child, ahead of whatever f_tab_container already
            // holds.
            rootContainer.addView(content, 0);
        }

        return rootContainer;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Operations saved before recreation come back from the bundle and are appended after any
        // already queued in this instance.
        if (savedInstanceState != null && savedInstanceState.containsKey(OPERATIONS)) {
            final ArrayDeque<Operation> operations = (ArrayDeque<Operation>) Utils.getSerializable(savedInstanceState, OPERATIONS);

            mDeferredOperations.addAll(operations);
        }

        // Replay runs in queue order, and the queue is then emptied so nothing runs twice; the
        // fragment is added at this point, so the calls act on the child manager instead of
        // queuing again.
        if (mDeferredOperations.size() > 0) {
            for (final Operation operation : mDeferredOperations) {
                switch (operation) {
                    case POP_FRAGMENT:
                        popFragment();
                        break;

                    case CLEAR_BACK_STACK:
                        clearBackStack();
                        break;
                }
            }

            mDeferredOperations.clear();
        }
    }

    @Override
    protected Fragment getTopLevelFragment() {
        return this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // ArrayDeque and the enum are both Serializable, so the pending queue survives recreation.
        outState.putSerializable(OPERATIONS, mDeferredOperations);
    }

    @Override
    public boolean showFragment(Fragment fragment) {
        // Both public variants share one private implementation; only the back-stack flag differs.
        return showFragment(fragment, true);
    }

    @Override
    public boolean showFragmentWithoutBackStack(Fragment fragment) {
        return showFragment(fragment, false);
    }

    /**
     * Returns true when the transaction is committed. The commit allows state loss, so it is not
     * rejected after onSaveInstanceState. Nothing is committed when the activity is gone or
     * finishing.
     */
    private boolean showFragment(Fragment fragment, boolean withBackStack) {
        boolean shown = false;

        if (getActivity() != null && !getActivity().isFinishing()) {
            hideKeyboard();

            final FragmentTransaction transaction = getChildFragmentManager()
                    .beginTransaction()
                    .replace(getChildFragmentContainerId(), fragment, getTagForFragment(fragment));

            if (withBackStack) {
                // The back stack entry is named with the same tag, and popBackStackTill compares
                // against that name.
                transaction.addToBackStack(getTagForFragment(fragment));
            }

            transaction.commitAllowingStateLoss();

            shown = true;
        }

        return shown;
    }

    @Override
    public boolean removeFragment(Fragment fragment) {
        boolean removed = false;

        if (getActivity() != null && !getActivity().isFinishing()) {
            hideKeyboard();

            // Not added to the back stack, so the commit returns no id to check.
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();

            removed = true;
        }

        return removed;
    }

    @Override
    public boolean popFragment() {
        boolean popped = false;

        if (!isAdded()) {
            // The fragment is not added yet, so the pop is recorded for onViewCreated and this
            // call returns false.
            mDeferredOperations.add(Operation.POP_FRAGMENT);
        } else {
            hideKeyboard();

            try {

                getChildFragmentManager()
                        .popBackStack();

                popped = true;
            } catch (IllegalStateException ex) {
                CLogger.logStackTrace(ex);
            }
        }

        return popped;
    }

    @Override
    public boolean clearBackStack() {
        boolean cleared = false;

        if (!isAdded()) {
            // Deferred in the same way as popFragment, and replayed in onViewCreated.
            mDeferredOperations.add(Operation.CLEAR_BACK_STACK);
        } else {
            hideKeyboard();

            try {
                getChildFragmentManager()
                        .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                cleared = true;
            } catch (IllegalArgumentException | IllegalStateException ex) {
                CLogger.logStackTrace(ex);
            }
        }

        return cleared;
    }

    @Override
    public boolean popBackStackTill(String name) {
        boolean popped = false;

        if (isAdded()) {
            hideKeyboard();

            // The count is read once; because popBackStack is asynchronous, the entries at lower
            // indices stay readable while the loop runs.
            final int fragmentsCount = getChildFragmentManager().getBackStackEntryCount();

            // Walk the backstack from top and pop all entries, until the fragment with the tag
            //   matching in 'name' is found.

            for (int i = fragmentsCount - 1; i >= 0; i--) {
                final FragmentManager.BackStackEntry entry = getChildFragmentManager()
                        .getBackStackEntryAt(i);

                // Example: entries A, B, C from the bottom and name B. C is popped at i=2, B
                // matches at i=1 and the loop stops, leaving A and B. If nothing matches, every
                // entry is popped and true is still returned. name must not be null, because
                // equals is called on it.
                if (name.equals(entry.getName())) {
                    // Found the fragment
                    break;
                } else {
                    try {
                        // Each pop is inclusive by entry id, so it removes that entry and any
                        // entries above it.
                        getChildFragmentManager()
                                .popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (IllegalArgumentException ex) {
                        CLogger.logStackTrace(ex);

                        // Returns false on the first failure; pops already scheduled are not
                        // undone.
                        return popped;
                    }
                }
            }

            popped = true;
        }

        return popped;
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = true;

        final int backStackSize = getChildFragmentManager().getBackStackEntryCount();

        // With children on the back stack, the top child may consume the press; otherwise the
        // stack is popped. Either way the press counts as handled, and only an empty stack falls
        // through to the base class.
        if (backStackSize > 0) {
            final Fragment fragment = getTopFragment();

            if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).onBackPressed()) {
                getChildFragmentManager().popBackStack();
            }
        } else {
            handled = super.onBackPressed();
        }

        return handled;
    }

    @Nullable
    @Override
    public Fragment getTopFragment() {
        Fragment fragment = null;

        if (!isAdded()) {
            return null;
        }

        final int backStackSize = getChildFragmentManager().getBackStackEntryCount();

        if (backStackSize > 0) {
            // We have at least one fragment on backstack

            for (int i = getChildFragmentManager().getFragments().size() - 1; i >= 0; i--) {
                // getFragments can hold null slots, so the scan runs from the end and takes the
                // last non-null child. With an empty back stack the result is null even if a child
                // is shown.
                final Fragment f = getChildFragmentManager().getFragments().get(i);
                
                if (f != null) {
                    // Found the top most fragment
                    fragment = f;
                    break;
                }
            }
        }

        return fragment;
    }

    @Override
    public boolean executePendingTransactions() {
        if (!isAdded()) {
            return false;
        } else {
            // Returns false when not added; otherwise it returns whether the child manager had
            // pending transactions to run.
            return getChildFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // If the activity reports another tab as current, that tab receives the result and this
        // fragment does nothing more.
        if (getActivity() instanceof BaseActivity) {
            final BaseActivity baseActivity = (BaseActivity) getActivity();
            final TabRootFragment selectedFragment = baseActivity.getCurrentTabFragment();

            if ((selectedFragment != null) && !this.equals(selectedFragment)) {
                selectedFragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }

        // Pass on the result to the current child fragment for processing
        final Fragment currentFragment = getChildFragmentManager().findFragmentById(getChildFragmentContainerId());

        // Only the child currently in the container receives the result; when there is none, the
        // base class handles it.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void hideKeyboard() {
        // isAdded is checked first so getActivity is not null when isFinishing is called on it.
        if (isAdded() && !getActivity().isFinishing()) {
            UiUtils.hideKeyboard(getActivity());
        }
    }

    /**
     * Deferred requests; onViewCreated maps each value to popFragment or clearBackStack.
     */
    private enum Operation {
        POP_FRAGMENT,
        CLEAR_BACK_STACK
    }
}
