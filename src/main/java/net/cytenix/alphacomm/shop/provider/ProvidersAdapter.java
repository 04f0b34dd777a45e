/*
 * RecyclerView adapter that shows each provider as a grid cell. The cell holds the provider's
 * image, loaded by Glide, or its name when the image is missing or fails to load. Each holder
 * remembers the image it last requested, so binding an unchanged cell again skips the load.
 * displayTitle is the shared fallback for both the missing-image and the load-error case.
 */
package net.cytenix.alphacomm.shop.provider;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.stub.OnImageLoadedListenerStub;

public class ProvidersAdapter extends RecyclerView.Adapter<ProvidersAdapter.ProviderViewHolder> {

    private final LayoutInflater mLayoutInflater;
    /**
     * May be null. getItemCount then reports zero, so onBindViewHolder never indexes it.
     */
    private final ProviderDto[] mProviderDtos;

    public ProvidersAdapter(@NonNull Context context,
                            ProviderDto[] providerDtos) {
        mLayoutInflater = LayoutInflater.from(context);
        mProviderDtos = providerDtos;
    }

    @Override
    public ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View view = mLayoutInflater.inflate(R.layout.i_provider, parent, false);
        return new ProviderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProviderViewHolder holder, int position) {
        // displayedImage remembers what this holder last requested, so rebinding the same item
        // skips a new Glide load. A null or empty image never matches, so that item is bound again
        // every time.
        final ProviderDto item = mProviderDtos[position];

        // If the image not displayed yet
        if (TextUtils.isEmpty(holder.displayedImage) || !holder.displayedImage.equals(item.getImage())) {
            // Recorded before the load starts. For example, a holder that requested "a.png" skips
            // when bound again to "a.png" but reloads when bound to "b.png".
            holder.displayedImage = item.getImage();

            // Display the image
            holder.title.setVisibility(View.GONE);
            // The title was just hidden so a recycled holder does not show the previous provider's
            // name under a new image. With no image, Glide is not called at all.
            if (TextUtils.isEmpty(item.getImage())) {
                displayTitle(holder, item);
            } else {
                Glide.with(holder.imageView.getContext())
                        .load(item.getImage())
                        .listener(new OnImageLoadedListenerStub<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // Returning true tells Glide the failure is handled, so it does
                                // not apply its own failure handling to the target. The name is
                                // shown instead.
                                displayTitle(holder, item);
                                return true;
                            }
                        })
                        .into(holder.imageView);
            }
        }
    }

    /**
     * Clears the image so a recycled holder does not keep the picture of the provider it showed
     * before.
     */
    private void displayTitle(ProviderViewHolder holder, ProviderDto item) {
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(item.getName());
        holder.imageView.setImageDrawable(null);
    }

    @Override
    public int getItemCount() {
        return mProviderDtos == null ? 0 : mProviderDtos.length;
    }

    static class ProviderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Null on a fresh holder, so the first bind always loads or shows the title.
         */
        String displayedImage;
        ImageView imageView;
        TextView title;

        public ProviderViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
        }
    }
}
