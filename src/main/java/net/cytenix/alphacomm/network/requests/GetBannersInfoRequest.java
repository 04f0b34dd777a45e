/*
 * Describes a cached fetch of a banners JSON file whose name comes from the build's APP_ID,
 * addressed by its own URL rather than the usual one.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.GetBannersInfoResponse;

/**
 * Request for getting banners info.
 */
public class GetBannersInfoRequest extends BaseRequest<GetBannersInfoResponse> {
    private static final String BANNERS_URL = "banners/" + BuildConfig.APP_ID + ".json";

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        // Nothing to fill.
    }

    @Override
    protected String getMethodName() {
        return "get.banners";
    }

    @Override
    public boolean isCached() {
        // Returning true marks this response as cacheable for whatever code checks isCached.
        return true;
    }

    @Override
    public String getUrl(String baseUrl, String versionSuffix) {
        // Ignores versionSuffix and appends "banners/" plus APP_ID plus ".json" directly to
        // baseUrl, so no separator is inserted between them.
        return baseUrl + BANNERS_URL;
    }
}
