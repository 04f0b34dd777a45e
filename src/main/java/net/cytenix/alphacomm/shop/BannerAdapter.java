/*
 * Feeds a ViewPager with one ImageView per banner DTO. Each page loads its banner image through
 * Glide with a height cap. Tapping a page asks for confirmation before opening the banner's link
 * in whatever activity handles ACTION_VIEW. The page view itself serves as the pager's key object,
 * so isViewFromObject compares by identity and destroyItem casts the key back to a View.
 */
package net.cytenix.alphacomm.shop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.BannerInfoDto;

public class BannerAdapter extends PagerAdapter {
    private final Context mContext;
    private final BannerInfoDto[] mBannersDto;

    public BannerAdapter(@NonNull Context context, @NonNull BannerInfoDto[] bannersDto) {
        mContext = context;
        mBannersDto = bannersDto;
    }

    @Override
    public final int getCount() {
        return mBannersDto.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView as the key, so a page matches its object only when
        // both are the same instance.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(mContext);
        int maxBannerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.banner_max_height);
        Glide.with(mContext)
                .load(mBannersDto[position].getImage())
                .override(Integer.MIN_VALUE, maxBannerHeight)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = mContext.getString(R.string.redirect_from_app);
                String message = mContext.getString(R.string.open_link_message);
                Dialogs.showOkCancelDialog(mContext, title, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Uri uri = Uri.parse(mBannersDto[position].getLink());
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException ex) {
                            Dialogs.showToast(mContext, ex.getMessage());
                        }
                    }
                });
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }
}
