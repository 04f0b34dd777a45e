/*
 * Settings screen for signed-in users. It lists settings items through SettingsAdapter and maps
 * each tap to a sub-screen or a confirmation dialog. A request to open auto top-up is kept in a
 * flag until the view exists, and is then carried out in onViewCreated. A successful login
 * refreshes the list so the e-mail row shows the new user name.
 */
package net.cytenix.alphacomm.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.autopopup.AutoTopUpListFragment;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.RegisteredFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsFragment;

public class SettingsFragment extends RegisteredFragment {

    private SettingsAdapter mSettingsAdapter;
    private ListView mSettingsListView;

    /**
     * Set by navigateToAutoTopUp and cleared once the auto top-up screen has been shown. It lets a
     * request made before the view exists be carried out later.
     */
    private boolean isAutoTopUp = false;

    private final SettingsAdapter.OnSettingsItemClickListener
            mOnSettingsItemClickListener = new SettingsAdapter.OnSettingsItemClickListener() {
        @Override
        public void onItemClick(SettingsItemEnum settingsItemEnum) {
            BaseFragment fragmentToShow;
            switch (settingsItemEnum) {
                case CHANGE_PASSWORD:
                    fragmentToShow = ChangePasswordFragment.newInstance();
                    showFragmentIfPossible(fragmentToShow);
                    break;
                case AUTO_TOP_UP:
                    showAutoTopUpFragment();
                    break;
                case PAYMENT_SETTINGS:
                    trackEvent("account_payment_settings");
                    fragmentToShow = PaymentSettingsFragment.newInstance();
                    showFragmentIfPossible(fragmentToShow);
                    break;
                case LOGOUT:
                    // Logout happens inside the dialog callback, not straight from the tap.
                    String message = getString(R.string.are_you_sure_want_to_logout);
                    String title = getString(R.string.logout);
                    Dialogs.showOkCancelDialog(getActivity(), title, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            trackEvent("account_log_off");
                            notifyLogout();
                        }
                    });
                    break;
                case DELETE_ACCOUNT:
                    // The toast and logout run only in onOk, and only while the fragment is still
                    // added. Cancelling does nothing.
                    Dialogs.showDeleteAccountDialog(getActivity(), new Dialogs.OnOkCancelListener() {
                        @Override
                        public void onOk() {
                            if (isAdded()) {
                                trackEvent("account_delete");
                                Dialogs.showToast(getActivity(), R.string.account_successfully_removed);
                                notifyLogout();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.f_settings;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.settings);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_settings";
    }

    /**
     * Clears the back stack and only sets the flag. The screen itself opens on the next
     * onViewCreated.
     */
    @Override
    public void navigateToAutoTopUp() {
        clearBackStackIfPossible();
        isAutoTopUp = true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSettingsListView = (ListView) view.findViewById(android.R.id.list);

        initViews();

        if (isAutoTopUp) {
            showAutoTopUpFragment();
        }
    }

    private void initViews() {
        // The adapter is created only when the list has none, and the same instance is kept for
        // onLoginSuccess.
        if (mSettingsListView.getAdapter() == null) {
            mSettingsListView.setAdapter(
                    mSettingsAdapter = new SettingsAdapter(getActivity(), mOnSettingsItemClickListener)
            );
        }
    }

    protected void showAutoTopUpFragment() {
        BaseFragment fragmentToShow = AutoTopUpListFragment.newInstance();
        showFragmentIfPossible(fragmentToShow);
        // Clearing the flag here makes sure a later recreation of the view does not open the
        // screen again.
        isAutoTopUp = false;
    }

    /**
     * The header text, event name and analytics screen name used for this screen's login step.
     */
    @Override
    protected String getLoginScreenMessage() {
        return getString(R.string.login_header_settings);
    }

    @Override
    protected String getLoginEventName() {
        return "user_login_history";
    }

    @Override
    protected String getLoginAnalyticsScreenName() {
        return "screen_login_settings";
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // The adapter may not exist yet if login finishes before the view is created. In that case
        // the e-mail row is filled when the adapter is built.
        if (mSettingsAdapter != null) {
            mSettingsAdapter.notifyDataSetChanged();
        }
    }

}
