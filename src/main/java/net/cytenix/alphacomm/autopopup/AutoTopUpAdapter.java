/*
 * ArrayAdapter that lists phone numbers with their balances, loading a row's balance through an
 * IBalanceLoader whenever its item is not yet marked loaded. getView binds a recycled ViewHolder,
 * then either starts a load or shows the balance already stored on the item. Load results are
 * written into the AutoTopUp item itself, so later binds of that item read the balance from it.
 * Rows are recycled, so each callback first checks that the holder still shows the same
 * digits-only number before it touches the views. The update button on a loaded row restarts the
 * load, and addNew appends only numbers not already listed.
 */
package net.cytenix.alphacomm.autopopup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.OnResultListener;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;

/**
 * Represent item in recharge list, which supported auto top up
 */
public class AutoTopUpAdapter extends ArrayAdapter<AutoTopUp> {

    private static final String TAG = AutoTopUpAdapter.class.getSimpleName();
    private static final int LAYOUT_ID = R.layout.i_auto_top_up;

    private final IBalanceLoader mIBalanceLoader;
    private final LayoutInflater mInflater;

    /**
     * Wraps each number in a new AutoTopUp, then hands the list to the main constructor.
     */
    public AutoTopUpAdapter(Context context, @NonNull String[] phoneNumbers, @NonNull IBalanceLoader iBalanceLoader) {
        this(context, createAutoTopUpItems(phoneNumbers), iBalanceLoader);
    }

    public AutoTopUpAdapter(Context context, @NonNull List<AutoTopUp> autoTopUps,
                            @NonNull IBalanceLoader iBalanceLoader) {
        // ArrayAdapter uses the given list as its backing store, so add and getItem operate on
        // that same list.
        super(context, LAYOUT_ID, autoTopUps);
        mIBalanceLoader = iBalanceLoader;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = ViewHolder.obtain(mInflater, convertView, parent);
        final AutoTopUp item = getItem(position);

        holder.phoneNumber.setText(item.getMsisdn());

        // There are three cases. An item not yet loaded starts a load. A loaded item with a
        // balance shows it. A loaded item without a balance is only logged.
        if (!item.isLoaded()) {
            loadBalance(holder, item);
        } else if (item.getBalance() != null) {
            showBalanceLoaded(holder, item, item.getBalance());
        } else {
            CLogger.wtf(TAG, "How it is possible - data is Loaded and balance is null!");
        }
        return holder.root;
    }

    @NonNull
    public ArrayList<AutoTopUp> getItems() {
        // Builds a new list sized to the current count, so adding to or removing from the result
        // leaves the adapter unchanged. The items themselves are the same objects.
        ArrayList<AutoTopUp> autoTopUps = new ArrayList<>(getCount());
        for (int i = 0; i < getCount(); i++) {
            autoTopUps.add(getItem(i));
        }
        return autoTopUps;
    }

    private void loadBalance(final ViewHolder holder, final AutoTopUp item) {
        // Shows the spinner and the loading text and hides the update button. That button stays
        // hidden until a callback redraws the row as loaded.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.update.setVisibility(View.GONE);
        holder.balance.setText(R.string.loading);

        mIBalanceLoader.load(item, new OnResultListener<AutoTopUpDto>() {
            @Override
            public void onResult(@NonNull AutoTopUpDto result) {
                // Drops stale responses for rows that have since been rebound to another number.
                // Such a response neither repaints the row nor fills the item.
                if (isResponseBelongsToThisItem()) {
                    item.fill(result);
                    showBalanceLoaded(holder, item, result.getBalance());
                }
            }

            @Override
            public void onFailure(@NonNull ErrorInfo info) {
                if (isResponseBelongsToThisItem()) {
                    // Reuses the loaded layout with a zero balance, then replaces its text with
                    // the failure message. The update button is therefore visible again for a
                    // retry.
                    showBalanceLoaded(holder, item, BigDecimal.ZERO);
                    holder.balance.setText(R.string.failed_to_load_balance);
                    item.clear();
                }
            }

            /**
             * View is not reused
             * @return view is correct
             */
            private boolean isResponseBelongsToThisItem() {
                // Both sides are reduced to digits before comparing, because the shown text passes
                // through a PhoneNumberTextWatcher and the msisdn may be formatted differently.
                return holder.getPhoneNumber().equals(Utils.replaceAllNonDigit(item.getMsisdn()));
            }
        });
    }

    protected void showBalanceLoaded(final ViewHolder holder, final AutoTopUp item, @NonNull BigDecimal balance) {
        // Formats the amount as money and inserts it into the your-balance template string.
        CharSequence balanceString = ValuesFormatter.formatMoney(getContext(), balance);
        String yourBalance = getContext().getString(R.string.frm_your_balance, balanceString);
        holder.balance.setText(yourBalance);
        holder.progressBar.setVisibility(View.GONE);
        holder.update.setVisibility(View.VISIBLE);
        // A fresh click listener replaces the old one on each call. The button therefore reloads
        // the item this row currently shows.
        holder.update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBalance(holder, item);
            }
        });

        // Without a payment on the item, the icon is left as it was. A drawable id of zero or less
        // clears the icon.
        if (item.getPayment() != null) {
            final int drawableId = PaymentMethodUtils.drawableIdByPaymentMethod(item.getPayment());
            if (drawableId > 0) {
                holder.icon.setImageResource(drawableId);
            } else {
                holder.icon.setImageDrawable(null);
            }
        }
    }

    /**
     * Deduplicates by exact msisdn string against the items present when the call starts.
     * Duplicates within msisdns are all added, because the list of existing items is not updated
     * during the loop. For example, existing [A] with new [A, B, B] adds B twice.
     */
    public void addNew(String[] msisdns) {
        List<AutoTopUp> autoTopUpItems = createAutoTopUpItems(msisdns);
        List<AutoTopUp> existingItems = getItems();
        for (final AutoTopUp item : autoTopUpItems) {
            boolean isExist = false;
            for (final AutoTopUp existingItem : existingItems) {
                if (existingItem.getMsisdn().equals(item.getMsisdn())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                add(item);
            }
        }
    }

    /**
     * Creates one AutoTopUp per number, in input order, with no deduplication.
     */
    public static List<AutoTopUp> createAutoTopUpItems(@NonNull String[] phoneNumbers) {
        List<AutoTopUp> autoTopUps = new ArrayList<>();
        for (String number : phoneNumbers) {
            autoTopUps.add(new AutoTopUp(number));
        }
        return autoTopUps;
    }

    /**
     * Supplies balances on demand. The callbacks update views directly, so they must arrive on the
     * main thread.
     */
    public interface IBalanceLoader {

        void load(AutoTopUp item, OnResultListener<AutoTopUpDto> listener);
    }

    static class ViewHolder {

        ViewGroup root;
        TextView phoneNumber;
        ImageView icon;
        TextView balance;
        View update;
        View progressBar;

        /**
         * Inflates and wires a new holder only when no view is recycled. Otherwise it reads the
         * holder from the view's tag, so convertView must come from this adapter. The text watcher
         * is attached once per inflated row, so recycled rows do not collect extra watchers.
         */
        static ViewHolder obtain(LayoutInflater inflater, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                ViewGroup root = (ViewGroup) inflater.inflate(LAYOUT_ID, parent, false);
                holder = new ViewHolder();
                holder.root = root;
                holder.phoneNumber = (TextView) root.findViewById(R.id.phone_number);
                holder.icon = (ImageView) root.findViewById(R.id.icon);
                holder.balance = (TextView) root.findViewById(R.id.balance);
                holder.update = root.findViewById(R.id.update);
                holder.progressBar = root.findViewById(R.id.progress_bar);
                holder.phoneNumber.addTextChangedListener(new PhoneNumberTextWatcher(holder.phoneNumber));
                root.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            return holder;
        }

        /**
         * Digits-only form of the displayed number, used to match load callbacks to the row they
         * were started for.
         */
        String getPhoneNumber() {
            return Utils.replaceAllNonDigit(phoneNumber.getText().toString());
        }
    }

}
