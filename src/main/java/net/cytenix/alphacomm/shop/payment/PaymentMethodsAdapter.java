/*
 * Lists payment methods in a spinner-style adapter, each row showing an icon and a title with or
 * without a price. The two-argument constructor shows prices only when some method has a non-zero
 * cost. Dropdown rows reuse getView, and rows are recycled through a ViewHolder stored as the
 * view's tag.
 */
package net.cytenix.alphacomm.shop.payment;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;

public class PaymentMethodsAdapter extends ArrayAdapter<PaymentMethodDto> {

    @LayoutRes
    private static final int LAYOUT_ID = R.layout.i_payment_method;

    private final LayoutInflater mLayoutInflater;
    /**
     * Chosen once per adapter, so every row uses the same title format.
     */
    private final boolean mWithPrice;

    public PaymentMethodsAdapter(Context context, PaymentMethodDto[] objects) {
        this(context, objects, hasNonZeroCosts(objects));
    }

    public PaymentMethodsAdapter(Context context, PaymentMethodDto[] objects, boolean withPrice) {
        super(context, R.layout.i_payment_method, R.id.payment_method_name, objects);
        mLayoutInflater = LayoutInflater.from(context);
        mWithPrice = withPrice;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder vh = ViewHolder.obtain(mLayoutInflater, row);
        PaymentMethodDto pm = getItem(position);

        int iconResId = PaymentMethodUtils.drawableIdByPaymentMethod(pm.getName());
        // A non-positive id means no icon for this method; the image is cleared so a recycled row
        // doesn't keep the previous method's icon.
        if (iconResId > 0) {
            vh.paymentMethodIcon.setImageResource(iconResId);
        } else {
            vh.paymentMethodIcon.setImageDrawable(null);
        }

        String text = mWithPrice
                      ? PaymentMethodUtils.getPaymentMethodTitleWithPrice(getContext(), pm)
                      : PaymentMethodUtils.getPaymentMethodTitle(getContext(), pm);
        vh.paymentMethodName.setText(text);

        return vh.root;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    static class ViewHolder {

        ViewGroup root;
        ImageView paymentMethodIcon;
        TextView paymentMethodName;

        /**
         * A new row is inflated and tagged with its holder. A recycled row is assumed to carry a
         * holder from an earlier call.
         */
        static ViewHolder obtain(LayoutInflater inflater, View root) {
            ViewHolder vh;
            if (root == null) {
                root = (ViewGroup) inflater.inflate(LAYOUT_ID, null);
                vh = new ViewHolder();
                vh.root = (ViewGroup) root;
                vh.paymentMethodIcon = (ImageView) root.findViewById(R.id.icon);
                vh.paymentMethodName = (TextView) root.findViewById(R.id.payment_method_name);
                root.setTag(vh);
            } else {
                vh = (ViewHolder) root.getTag();
            }
            return vh;
        }

    }

    /**
     * True as soon as any method's cost is not zero, whatever its scale. An empty array gives
     * false.
     */
    private static boolean hasNonZeroCosts(PaymentMethodDto[] objects) {
        for (PaymentMethodDto pm : objects) {
            if (pm.getCost().compareTo(BigDecimal.ZERO) != 0) {
                return true;
            }
        }
        return false;
    }

}
