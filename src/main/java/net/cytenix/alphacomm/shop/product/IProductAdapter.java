package net.cytenix.alphacomm.shop.product;

import android.support.annotation.Nullable;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * List adapter for the products of one category that reports taps on its items itself.
 */
public interface IProductAdapter extends ListAdapter {

    void setOnItemClickListener(@Nullable AdapterView.OnItemClickListener onItemClickListener);
}
