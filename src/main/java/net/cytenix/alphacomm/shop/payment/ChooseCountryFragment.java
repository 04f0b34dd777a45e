package net.cytenix.alphacomm.shop.payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Locale;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.utils.BundleContract;

/**
 * Lists the countries with the current one checked. A pick is sent to the ResultReceiver as
 * RESULT_OK with the chosen Locale under "locale", and the screen closes. Leaving without a pick
 * sends nothing.
 */
public class ChooseCountryFragment extends BaseFragment {

    private CountriesAdapter mAdapter;

    /**
     * Both values are kept in the arguments, so they survive recreation.
     */
    public static ChooseCountryFragment newInstance(@NonNull Locale currentLocale,
                                                    @NonNull ResultReceiver resultReceiver) {
        Bundle args = new Bundle();
        args.putSerializable(BundleContract.LOCALE, currentLocale);
        args.putParcelable(BundleContract.RESULT_RECEIVER, resultReceiver);

        ChooseCountryFragment fragment = new ChooseCountryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reuses the payment methods layout for its @android:id/list ListView. Its
     * no_internet_container stays hidden here.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_methods;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.choose_country);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_choose_country";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Locale currentLocale = (Locale) getArguments().getSerializable(BundleContract.LOCALE);
        // Country names are shown in the app locale.
        mAdapter = new CountriesAdapter(getActivity(), BuildConfig.APP_LOCALE, currentLocale);

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        // Scrolls to the checked country; with none checked getPosition gives -1 and the list
        // stays at the top.
        int selectedPosition = mAdapter.getPosition(mAdapter.getSelected());
        if (selectedPosition >= 0) {
            listView.setSelection(selectedPosition);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCountryChosen(mAdapter.getItem(position));
            }
        });
    }

    private void onCountryChosen(Locale locale) {
        ResultReceiver resultReceiver = getArguments().getParcelable(BundleContract.RESULT_RECEIVER);
        Bundle resultData = new Bundle();
        resultData.putSerializable(BundleContract.LOCALE, locale);
        resultReceiver.send(Activity.RESULT_OK, resultData);
        popBackStackIfPossible();
    }
}
