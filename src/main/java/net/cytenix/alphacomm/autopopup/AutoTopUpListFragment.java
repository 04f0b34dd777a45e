/*
 * Shows the user's auto top-up entries as a list, fetched from the server each time the fragment
 * resumes. The adapter's items are saved into the instance state bundle, so the list survives
 * recreation. onCreate rebuilds the adapter from saved items and onResume reattaches it and
 * requests the current MSISDN list. The response then creates the adapter, adds entries to it, or
 * clears it and shows the empty view. Each row's own data comes from a second request made through
 * mBalanceLoader, which the adapter receives when it is built.
 */
package net.cytenix.alphacomm.autopopup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.dto.Msisdns;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListenerStub;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.OnResultListener;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.view.NoDataView;

public class AutoTopUpListFragment extends BaseFragment {
    private NoDataView mNoDataView;
    private ListView mAutoTopUpItems;
    /**
     * Null until saved items are restored in onCreate or the first non-empty list response
     * arrives. Every use below checks for null except the row click handler, which can only fire
     * once this adapter has supplied rows.
     */
    @Nullable
    private AutoTopUpAdapter mAdapter;

    public static AutoTopUpListFragment newInstance() {
        return new AutoTopUpListFragment();
    }

    /**
     * Fetches one entry's data by its MSISDN for the adapter. The isAdded checks skip the request,
     * and drop a late response, once the fragment is detached, so in that case the adapter's
     * listener is never called.
     */
    protected AutoTopUpAdapter.IBalanceLoader mBalanceLoader = new AutoTopUpAdapter.IBalanceLoader() {
        @Override
        public void load(final AutoTopUp autoTopUp, final OnResultListener<AutoTopUpDto> listener) {
            if (isAdded()) executeRequest(false).getAutoPopUp(autoTopUp.getMsisdn(), new ResultListenerStub<AutoTopUpDto>() {
                @Override
                public void onSuccess(@NonNull AutoTopUpDto autoTopUpDto) {
                    if (isAdded()) listener.onResult(autoTopUpDto);
                }

                @Override
                public void onFailure(@NonNull ErrorInfo errorInfo) {
                    if (isAdded()) listener.onFailure(errorInfo);
                }
            });
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored items let the list reappear before the fresh request in loadScreenData returns.
        // The adapter is attached to the ListView later, in updateViews, because the views do not
        // exist yet here.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey(BundleContract.AUTO_POPUP_ITEMS)) {
            final List<AutoTopUp> autoTopUps = (List<AutoTopUp>) Utils.getSerializable(savedInstanceState, BundleContract.AUTO_POPUP_ITEMS);
            mAdapter = new AutoTopUpAdapter(getActivity(), autoTopUps, mBalanceLoader);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved before the first non-empty response, so a fragment recreated before
        // then starts with a null adapter and waits for the network.
        if (mAdapter != null) {
            final ArrayList<AutoTopUp> autoTopUps = mAdapter.getItems();
            outState.putSerializable(BundleContract.AUTO_POPUP_ITEMS, autoTopUps);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_autopopup_list;
    }

    @Override
    @Nullable
    protected String getActionBarTitle() {
        return getString(R.string.auto_topup);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_auto_topup_list";
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        // Empties the list on logout so the previous account's entries are not left on screen.
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNoDataView = (NoDataView) view.findViewById(R.id.no_data_view);
        mAutoTopUpItems = (ListView) view.findViewById(android.R.id.list);

        initViews(view);
    }

    private void initViews(View v) {
        mNoDataView.setText(R.string.no_auto_topup_items_yet);
        v.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AutoTopUpFragment fragment = AutoTopUpFragment.newInstance();
                showFragmentIfPossible(fragment);
            }
        });
        mAutoTopUpItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while a request is running, and a row whose data has not loaded
                // yet does nothing, so details only open for complete entries.
                if (!isLoading()) {
                    final AutoTopUp autoTopUp = mAdapter.getItem(position);
                    // if data could be loaded
                    if (autoTopUp.isLoaded()) {
                        final AutoTopUpDetailsFragment fragment = AutoTopUpDetailsFragment.newInstance(autoTopUp);
                        showFragmentIfPossible(fragment);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    /**
     * The request is only started here and its result arrives later, so the existing adapter is
     * attached right away to show saved or earlier entries in the meantime.
     */
    private void updateViews() {
        loadScreenData();
        if (mAdapter != null) {
            mAutoTopUpItems.setAdapter(mAdapter);
        }
    }

    /**
     * Hides the empty view until the answer is known. A null or zero-length MSISDN array shows it
     * and clears old entries. Any other array either builds the adapter on first load or is merged
     * in through addNew.
     */
    private void loadScreenData() {
        mNoDataView.setVisibility(View.GONE);
        executeRequest().getAutoPopUpList(new FragmentResultListener<Msisdns>(this) {
            @Override
            public void onSuccess(@NonNull Msisdns msisdns) {
                if (isAdded()) {
                    if (msisdns.getMsisdns() != null && msisdns.getMsisdns().length != 0) {
                        if (mAdapter == null) {
                            mAdapter = new AutoTopUpAdapter(getActivity(), msisdns.getMsisdns(), mBalanceLoader);
                            mAutoTopUpItems.setAdapter(mAdapter);
                        } else {
                            mAdapter.addNew(msisdns.getMsisdns());
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mNoDataView.setVisibility(View.VISIBLE);
                        if (mAdapter != null) {
                            mAdapter.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }
}
