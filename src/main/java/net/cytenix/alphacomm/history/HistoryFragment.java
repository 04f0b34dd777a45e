/*
 * Shows the signed-in user's order history as a paged list with a "load more" footer, an
 * empty-data view and a retry view. loadScreenData sends two requests, one for an order page and
 * one for providers. Both success callbacks call onSuccessDataLoaded, which builds the adapter
 * only once both arrays are set, so the order they finish in does not matter. On a restore,
 * providers come back in onCreate and orders in onViewCreated. updateViews then reattaches the
 * existing adapter and, when authorised, checkNewData prepends orders newer than the current top.
 * Logging out drops the adapter so the next update loads from scratch.
 */
package net.cytenix.alphacomm.history;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.RegisteredFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrdersDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.BundleContract;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.view.LoadMoreView;
import net.cytenix.alphacomm.view.NoDataView;
import net.cytenix.alphacomm.view.NoInternetView;

public class HistoryFragment extends RegisteredFragment {

    private static final int INITIAL_PAGE_INDEX = 1;

    private ListView mHistoryListView;
    private LoadMoreView mLoadMoreFooter;
    private NoDataView mNoDataText;
    private NoInternetView mNoInternetView;
    private HistoryAdapter mHistoryAdapter;
    /**
     * Latest order page, or the adapter's items, waiting to be turned into a new adapter by
     * onSuccessDataLoaded.
     */
    private OrderDto[] mOrdersDto;
    /**
     * Needed to build any adapter. While it is null, onSuccessDataLoaded does nothing.
     */
    private ProviderDto[] mProviders;

    @Override
    protected int getLayoutId() {
        return R.layout.f_history;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.payment_history);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_transaction_history";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(BundleContract.PROVIDERS)) {
            mProviders = Utils.readParcelableArray(savedInstanceState, BundleContract.PROVIDERS, ProviderDto[].class);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHistoryListView = (ListView) view.findViewById(R.id.history);
        mNoInternetView = (NoInternetView) view.findViewById(R.id.no_internet_container);
        mNoDataText = (NoDataView) view.findViewById(R.id.no_data_view);
        mLoadMoreFooter = (LoadMoreView) LayoutInflater.from(getActivity()).inflate(R.layout.v_load_more_button,
                null);
        initViews();

        // Runs only when the fragment instance has no adapter yet, for example after process
        // recreation. An adapter that survived in this instance is reused by updateViews instead.
        if (savedInstanceState != null && mHistoryAdapter == null && savedInstanceState.containsKey(BundleContract.ORDERS)) {
            List<OrderDto> orders = (List<OrderDto>) Utils.getSerializable(savedInstanceState, BundleContract.ORDERS);
            mHistoryAdapter = new HistoryAdapter(getActivity(), orders, mProviders);
        }

        updateViews();
    }

    @Override
    public boolean clearBackStack() {
        if (isViewCreated()) {
            updateViews();
        }
        return super.clearBackStack();
    }

    /**
     * An adapter with no ListView attached (after a restore or a recreated view) is copied into
     * mOrdersDto and rebuilt through onSuccessDataLoaded. With no adapter at all, a full load
     * starts, but only for an authorised user.
     */
    protected void updateViews() {
        if (mHistoryAdapter != null) {
            if(mHistoryListView.getAdapter() == null) {
                mOrdersDto = mHistoryAdapter.getAll().toArray(new OrderDto[mHistoryAdapter.getCount()]);
                onSuccessDataLoaded();
            }

            if (isAuthorized()) {
                checkNewData();
            }
        } else {
            if (isAuthorized()) {
                loadScreenData();
            }
        }
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        if (isViewCreated()) {
            updateViews();
        }
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        if (mHistoryAdapter != null) {
            // clear already notifies observers; the adapter is then set to null, so updateViews
            // treats the next sign-in as a first load.
            mHistoryAdapter.clear();
            mHistoryAdapter.notifyDataSetChanged();
            mHistoryAdapter = null;
        }
    }

    @Override
    protected String getLoginScreenMessage() {
        return getString(R.string.login_header_history);
    }

    @Override
    protected String getLoginEventName() {
        return "user_login_transactions";
    }

    @Override
    protected String getLoginAnalyticsScreenName() {
        return "screen_login_transaction_history";
    }

    /**
     * Always asks for the first page, because it is compared with the top of the current list in
     * onNewOrdersCheck.
     */
    private void checkNewData() {
        executeRequest().getOrders(Constants.HISTORY_PAGE_SIZE, INITIAL_PAGE_INDEX,
            new FragmentResultListener<OrdersDto>(this) {
                @Override
                public void onSuccess(@NonNull OrdersDto ordersDto) {
                    if (isAdded()) {
                        onNewOrdersCheck(ordersDto.getOrders());
                    }
                }
            });
    }

    /**
     * Finds the current first order's id in the fresh first page. Everything before it is new. For
     * example, a match at index 2 prepends new orders 0 and 1. With no match, or an empty list,
     * the whole list is replaced by the fresh page.
     */
    protected void onNewOrdersCheck(OrderDto[] newOrders) {
        if (mHistoryAdapter != null) {
            List<OrderDto> existingOrders = mHistoryAdapter.getAll();
            if(existingOrders.size() == 0) {
                mOrdersDto = newOrders;
                onSuccessDataLoaded();
            } else if (existingOrders.size() == 0) {
                mHistoryAdapter.addItems(newOrders);
            } else {
                OrderDto existingFirst = existingOrders.get(0);

                for (int i = 0; i < newOrders.length; i++) {
                    OrderDto newOrder = newOrders[i];

                    if(newOrder.getOrderId() == existingFirst.getOrderId()) {
                        OrderDto[] itemsToAdd = new OrderDto[i];
                        System.arraycopy(newOrders, 0, itemsToAdd, 0, i);
                        mHistoryAdapter.addItemsToStart(itemsToAdd);
                        return;
                    }
                }

                mOrdersDto = newOrders;
                onSuccessDataLoaded();
            }
        } else {
            mOrdersDto = newOrders;
            onSuccessDataLoaded();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mHistoryAdapter != null) {
            // Read back as a List in onViewCreated, while providers are read back in onCreate.
            outState.putSerializable(BundleContract.ORDERS, (Serializable) mHistoryAdapter.getAll());
        }
        if (mProviders != null) {
            outState.putParcelableArray(BundleContract.PROVIDERS, mProviders);
        }
    }

    private void initViews() {
        mNoDataText.setText(R.string.no_payment_history_yet);
        mNoInternetView.setOnTryAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreenData();
            }
        });
        mLoadMoreFooter.setOnLoadMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreData();
            }
        });
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to adapter items; the footer row is added as not
                // selectable.
                OrderDto order = mHistoryAdapter.getItem(position);
                if (order.getCoreProduct() == null) {
                    Dialogs.showToast(getActivity(), R.string.no_products_found);
                } else {
                    trackEvent("history_item_details", "orderId_" + order.getOrderId());
                    // newInstance throws IllegalArgumentException for orders without a payment
                    // method or product list.
                    HistoryItemFragment fragment = HistoryItemFragment.newInstance(order);
                    showFragmentIfPossible(fragment);
                }
            }
        });
    }

    /**
     * Requests the page after the loaded items and merges the result in onSuccessDataUpdated. A
     * failure is handed to the footer so it can stop its spinner and show the error.
     */
    protected void loadMoreData() {
        Singletons.getRestApi().getOrders(Constants.HISTORY_PAGE_SIZE, getPageToLoad(),
            new FragmentResultListener<OrdersDto>(this) {
                @Override
                public void onSuccess(@NonNull OrdersDto ordersDto) {
                    if (isAdded()) {
                        onSuccessDataUpdated(ordersDto);
                    }
                }

                @Override
                public void onFailure(@NonNull ErrorInfo errorInfo) {
                    if (isAdded()) {
                        super.onFailure(errorInfo);
                        onDataUpdateFailure(errorInfo);
                    }
                }
            });
    }

    private int getPageToLoad() {
        // Pages are 1-based. With a page size of 20, 45 loaded orders give 45 / 20 = 2, so page 3
        // is requested. With no adapter, page 1 is requested.
        return (mHistoryAdapter == null ? 0 : mHistoryAdapter.getCount()) / Constants.HISTORY_PAGE_SIZE + 1;
    }

    private void onDataUpdateFailure(ErrorInfo errorInfo) {
        mLoadMoreFooter.stopLoading(errorInfo);
    }

    /**
     * Drops orders already in the list, matched by equals, so shifted page boundaries do not
     * duplicate rows. A page shorter than the page size means the end was reached, so the footer
     * is removed.
     */
    private void onSuccessDataUpdated(OrdersDto ordersDto) {
        mLoadMoreFooter.stopLoading();
        List<OrderDto> existingOrders = mHistoryAdapter.getAll();
        List<OrderDto> itemsToAdd = new ArrayList<>();
        for (OrderDto newOrder : ordersDto.getOrders()) {
            if (!existingOrders.contains(newOrder)) {
                itemsToAdd.add(newOrder);
            }
        }

        mHistoryAdapter.addItems(itemsToAdd);

        if (ordersDto.getOrders().length < Constants.HISTORY_PAGE_SIZE) {
            mHistoryListView.removeFooterView(mLoadMoreFooter);
        }
    }

    private boolean isViewCreated() {
        // The ListView is assigned in onViewCreated, so a non-null reference marks a created view.
        return mHistoryListView != null;
    }

    protected void loadScreenData() {
        // Puts the retry view into its loading state until a result or onDataLoadedFailure
        // arrives.
        mNoInternetView.onDataLoadingStarted();
        executeRequest().getOrders(Constants.HISTORY_PAGE_SIZE, getPageToLoad(),
            new FragmentResultListener<OrdersDto>(HistoryFragment.this) {
                @Override
                public void onSuccess(@NonNull OrdersDto ordersDto) {
                    if (isAdded()) {
                        mOrdersDto = ordersDto.getOrders();
                        onSuccessDataLoaded();
                    }
                }

                @Override
                public void onFailure(@NonNull ErrorInfo errorInfo) {
                    if (isAdded()) {
                        super.onFailure(errorInfo);
                        onDataLoadedFailure(errorInfo);
                    }
                }
            });

        // Providers are fetched alongside the orders, and onSuccessDataLoaded waits for both.
        executeRequest(false).getProviders(new FragmentResultListener<ProviderDto[]>(this) {

            @Override
            public void onExecutionFinished() {
            }

            @Override
            public void onSuccess(@NonNull ProviderDto[] providers) {
                if (isAdded()) {
                    mProviders = providers;
                    onSuccessDataLoaded();
                }
            }
        });
    }


    protected void onDataLoadedFailure(@NonNull ErrorInfo errorInfo) {
        mNoInternetView.onDataLoadingFailed(errorInfo);
    }

    protected void onSuccessDataLoaded() {
        if (mOrdersDto != null && mProviders != null) {
            // A full page of 20 means more may exist. The footer row itself is not selectable; only
            // its button reacts to a tap.
            if (mOrdersDto.length >= Constants.HISTORY_PAGE_SIZE) {
                if (mHistoryListView.getFooterViewsCount() == 0) {
                    mHistoryListView.addFooterView(mLoadMoreFooter, null, false);
                }
            } else if (mHistoryListView.getFooterViewsCount() > 0) {
                mHistoryListView.removeFooterView(mLoadMoreFooter);
            }

            // The order array is copied into an ArrayList because the fixed-size list from
            // Arrays.asList would reject the adapter's addAll calls. Each call replaces the
            // adapter.
            mHistoryListView.setAdapter(mHistoryAdapter = new HistoryAdapter(
                getActivity(), new ArrayList<>(Arrays.asList(mOrdersDto)), mProviders));
            mNoDataText.setVisibility(mOrdersDto.length > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
