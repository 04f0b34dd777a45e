/*
 * Adapts a list of orders into history rows, showing for each order the product logo and title,
 * price, status, phone number, date, gift marker and payment method name. The constructor indexes
 * product images by name from the provider tree and rewrites product titles. The overridden
 * notifyDataSetChanged repeats that title pass, so orders added later through the add methods get
 * the same titles. getView resolves each row's fields through ViewHolder, which inflates a row
 * once and reuses it through the view's tag.
 */
package net.cytenix.alphacomm.history;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderProductDto;
import net.cytenix.alphacomm.network.dto.OrderStatus;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public class HistoryAdapter extends ArrayAdapter<OrderDto> {

    private static final int LAYOUT_ID = R.layout.i_histoty;

    private final LayoutInflater mLayoutInflater;
    /**
     * Same list object given to the ArrayAdapter superclass, so changes made through mItems show
     * up in getCount and getItem without copying.
     */
    private final List<OrderDto> mItems;
    private final ProviderDto[] mProviders;
    /**
     * Maps a product name to its image path. If two products share a name, the later put
     * overwrites the earlier one.
     */
    private final Map<String, String> mProductLogosMap;

    /**
     * providers must be non-null, because both this loop and fixProductTitles iterate it directly.
     */
    public HistoryAdapter(Context context, List<OrderDto> objects, ProviderDto[] providers) {
        super(context, LAYOUT_ID, objects);
        mLayoutInflater = LayoutInflater.from(context);
        mItems = objects;
        mProviders = providers;
        // Runs before the logo map is built, which is fine because the title pass reads only
        // mItems, mProviders and the context.
        fixProductTitles();
        mProductLogosMap = new HashMap<>();
        for (ProviderDto provider : mProviders) {
            if (provider.getCategories() != null) {
                for (CategoryDto category : provider.getCategories()) {
                    if (category.getProducts() != null) {
                        for (ProductDto product : category.getProducts()) {
                            if (product.getImage() != null) {
                                mProductLogosMap.put(product.getName(), product.getImage());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(mLayoutInflater, convertView);

        OrderDto order = getItem(position);

        OrderProductDto coreProduct = order.getCoreProduct();
        // The order's product identifier is looked up against product names. Orders without a
        // match, or without a core product, fall back to the app logo.
        if (coreProduct != null && mProductLogosMap.containsKey(coreProduct.getProduct())) {
            String imagePath = mProductLogosMap.get(coreProduct.getProduct());
            Glide.with(mLayoutInflater.getContext()).load(imagePath).into(holder.productIcon);
            // Stores the resolved path on the order's product object, so the order carries its
            // image from here on.
            coreProduct.setImage(imagePath);
        } else {
            // Setting the default explicitly also overwrites any logo left on a recycled row.
            holder.productIcon.setImageResource(R.drawable.logo);
        }

        holder.productPrice.setText(ValuesFormatter.formatMoney(getContext(), order.getPrice()));

        holder.orderId.setText(coreProduct != null ? coreProduct.getTitle() : "");

        // UNKNOWN shows as blank text rather than a display name, which also clears a recycled
        // row's old status.
        if (order.getStatus() != OrderStatus.UNKNOWN) {
            holder.status.setText(order.getStatus().getDisplayName());
        } else {
            holder.status.setText("");
        }

        holder.phoneNumber.setText(order.getMsisdn());
        holder.date.setText(ValuesFormatter.formatDateTime(getContext(), order.getDate()));
        holder.isGift.setVisibility(order.isGift() ? View.VISIBLE : View.GONE);

        String paymentMethodName;
        if (order.getPaymentMethod() != null && !TextUtils.isEmpty(order.getPaymentMethod().getId())) {
            paymentMethodName = PaymentMethodUtils.getPaymentMethodTitle(getContext(),
                    order.getPaymentMethod().getId());
            // A helper result equal to the raw id is treated as "no local title", and the
            // server-supplied name is shown instead.
            if (paymentMethodName.equals(order.getPaymentMethod().getId())) {
                paymentMethodName = order.getPaymentMethod().getName();
            }
        } else {
            paymentMethodName = "";
        }
        holder.paymentMethodName.setText(paymentMethodName);

        return holder.root;
    }

    /**
     * Inserts the orders in their given order before the current first item, then refreshes titles
     * through the notifyDataSetChanged override.
     */
    public void addItemsToStart(OrderDto... orders) {
        mItems.addAll(0, Arrays.asList(orders));
        notifyDataSetChanged();
    }

    public void addItems(OrderDto... orders) {
        Collections.addAll(mItems, orders);
        notifyDataSetChanged();
    }

    public void addItems(List<OrderDto> orders) {
        mItems.addAll(orders);
        notifyDataSetChanged();

    }

    @Override
    public void notifyDataSetChanged() {
        fixProductTitles();
        super.notifyDataSetChanged();
    }

    public List<OrderDto> getAll() {
        return mItems;
    }

    /**
     * Rewrites the title of each order's core product in place. Auto top-up products get a fixed
     * template around their price. Other products take the title of any category whose id prefix
     * plus whole price equals the product id.
     */
    private void fixProductTitles() {
        List<CategoryDto> categories = getCategories(mProviders);
        for (OrderDto order : mItems) {
            OrderProductDto coreProduct = order.getCoreProduct();
            if (coreProduct != null) {
                // Any id containing "auto-" or "-auto" counts as auto top-up. The continue skips
                // category matching, so the template title is never overwritten.
                if (coreProduct.getProduct().contains("auto-") || coreProduct.getProduct().contains("-auto")) {
                    String priceFormatted = ValuesFormatter.formatMoneyInt(
                            getContext(), coreProduct.getPrice()).toString();
                    coreProduct.setTitle(getContext().getString(
                            R.string.auto_top_up_product_title,
                            priceFormatted
                    ));
                    continue;
                }

                for (CategoryDto category : categories) {
                    if (category.getProductsRange() == null) {
                        continue;
                    }
                    // intValue truncates the price, so a prefix P with a price of 15.99 gives the
                    // expected id P15. The match then ignores case.
                    String expectedId = category.getProductsRange().getIdPrefix() + coreProduct.getPrice().intValue();
                    // The loop does not stop at a match, so if several categories match, the last
                    // one's title wins.
                    if (expectedId.equalsIgnoreCase(coreProduct.getProduct())) {
                        coreProduct.setTitle(category.getTitle(
                                ValuesFormatter.formatMoneyInt(
                                        getContext(),
                                        coreProduct.getPrice()).toString()));
                    }
                }
            }
        }
    }

    /**
     * Flattens all providers' categories into one list and skips providers whose category array is
     * null.
     */
    private static List<CategoryDto> getCategories(@NonNull ProviderDto[] providers) {
        List<CategoryDto> categories = new ArrayList<>();
        for (ProviderDto provider : providers) {
            if (provider.getCategories() != null) {
                categories.addAll(Arrays.asList(provider.getCategories()));
            }
        }
        return categories;
    }

    static class ViewHolder {
        ViewGroup root;
        ImageView productIcon;
        TextView productPrice;
        TextView orderId;
        TextView status;
        TextView phoneNumber;
        TextView date;
        ImageView isGift;
        TextView paymentMethodName;

        /**
         * A null convertView means a new row is inflated with no parent and its views are looked
         * up once. Otherwise the holder stored in the row's tag is reused.
         */
        static ViewHolder obtain(LayoutInflater inflater, View convertView) {
            ViewHolder holder;
            if (convertView == null) {
                ViewGroup row = (ViewGroup) inflater.inflate(LAYOUT_ID, null);
                holder = new ViewHolder();
                holder.root = row;
                holder.productIcon = (ImageView) row.findViewById(R.id.product_icon);
                holder.productPrice = (TextView) row.findViewById(R.id.product_price);
                holder.orderId = (TextView) row.findViewById(R.id.order_id);
                holder.status = (TextView) row.findViewById(R.id.status);
                holder.phoneNumber = (TextView) row.findViewById(R.id.phone_number);
                holder.date = (TextView) row.findViewById(R.id.date);
                holder.isGift = (ImageView) row.findViewById(R.id.is_gift);
                holder.paymentMethodName = (TextView) row.findViewById(R.id.payment_method_name);
                // Attached only when the row is inflated, so a recycled row never stacks a second
                // watcher on the phone field.
                holder.phoneNumber.addTextChangedListener(new PhoneNumberTextWatcher(holder.phoneNumber));
                row.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            return holder;
        }
    }
}
