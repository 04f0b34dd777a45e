/*
 * Turns a category's product list into card rows that show the image, title, formatted price and
 * category title, reusing row views through a holder stored in each view's tag. Taps on a card go
 * to an optional item-click listener set through the product adapter interface.
 */
package net.cytenix.alphacomm.shop.product;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public class ProductsAdapter extends ArrayAdapter<ProductDto> implements IProductAdapter {

    private final LayoutInflater mInflater;
    private final ProviderDto mProvider;
    private final CategoryDto mCategory;
    @Nullable private AdapterView.OnItemClickListener mOnItemClickListener;

    public ProductsAdapter(Context context, CategoryDto category, ProviderDto provider) {
        // The rows come from the category's own product list, passed straight to ArrayAdapter.
        super(context, R.layout.i_product, category.getProducts());
        this.mInflater = LayoutInflater.from(context);
        this.mProvider = provider;
        this.mCategory = category;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when no recycled view is offered; otherwise it reuses the holder
        // found in that view's tag.
        final ProductHolder holder = ProductHolder.obtain(mInflater, convertView, parent);

        ProductDto product = getItem(position);

        // Every branch below sets visibility or text, because a recycled row still carries the
        // previous product's values.
        String image = product.getImage(mProvider);
        if (!TextUtils.isEmpty(image)) {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(holder.image.getContext()).load(image).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        holder.title.setText(product.getTitle());
        holder.price.setText(ValuesFormatter.formatMoney(mInflater.getContext(), product.getPrice()));
        if (!TextUtils.isEmpty(mCategory.getTitle())) {
            holder.category.setText(mCategory.getTitle());
        } else {
            holder.category.setText("");
        }
        // A fresh listener on each bind captures this row's current position; the parent
        // AdapterView is passed as null and the id as 0.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, holder.itemView, position, 0);
                }
            }
        });

        return holder.itemView;
    }

    @Override
    public void setOnItemClickListener(@Nullable AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Caches the row's child views so the findViewById lookups run once per inflated row.
     */
    static class ProductHolder {
        TextView title;
        TextView category;
        TextView price;
        View itemView;
        ImageView image;
        CardView card;

        public static ProductHolder obtain(@NonNull LayoutInflater inflater, @Nullable View convertView,
                                           ViewGroup parent) {
            ProductHolder holder;
            if (convertView == null) {
                holder = new ProductHolder();
                holder.itemView = inflater.inflate(R.layout.i_product, parent, false);
                holder.image = (ImageView) holder.itemView.findViewById(R.id.image);
                holder.title = (TextView) holder.itemView.findViewById(R.id.title);
                holder.category = (TextView) holder.itemView.findViewById(R.id.category);
                holder.price = (TextView) holder.itemView.findViewById(R.id.product_price);
                holder.card = (CardView) holder.itemView.findViewById(R.id.card_view);

                holder.itemView.setTag(holder);
            } else {
                // Relies on each convertView having come from this method, which tags every row it
                // inflates with its holder.
                holder = (ProductHolder) convertView.getTag();
            }

            return holder;
        }
    }
}
