/*
 * Holds the banner list returned by the server and hands it out as the response payload with any
 * null entries removed. It never reports an error of its own.
 */
package net.cytenix.alphacomm.network.responses;

import android.support.annotation.Nullable;

import net.cytenix.alphacomm.network.dto.BannerInfoDto;
import net.cytenix.alphacomm.network.responses.basic.IdResponse;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

public class GetBannersInfoResponse extends IdResponse<BannerInfoDto[]> {

    private BannerInfoDto[] mBanners;

    @Nullable
    @Override
    public BannerInfoDto[] getPayload() {
        // A missing array is passed through as null, not turned into an empty array.
        if (mBanners == null) {
            return null;
        }

        // Strip null entries from the banners array
        int nullCount = 0;
        for (BannerInfoDto bannerInfoDto : mBanners) {
            if (bannerInfoDto == null) {
                nullCount++;
            }
        }
        // The array is copied only when it has nulls, and the copy replaces the field, so later
        // calls skip the work. For example, [a, null, b] becomes [a, b].
        if (nullCount > 0) {
            BannerInfoDto[] newBannersDto = new BannerInfoDto[mBanners.length - nullCount];
            int index = 0;
            for (BannerInfoDto bannerInfoDto : mBanners) {
                if (bannerInfoDto != null) {
                    newBannersDto[index++] = bannerInfoDto;
                }
            }
            mBanners = newBannersDto;
        }

        return mBanners;
    }

    @Nullable
    @Override
    public ErrorInfo getError() {
        return null;
    }
}
