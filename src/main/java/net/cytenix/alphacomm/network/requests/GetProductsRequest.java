/*
 * Fetches the product list as a cached JSON file instead of calling the JSON-RPC endpoint, since
 * getUrl ignores the version suffix and appends a per-app path.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.GetProductsResponse;

/**
 * @see net.cytenix.alphacomm.network.responses.GetProductsResponse
 */
public class GetProductsRequest extends BaseRequest<GetProductsResponse> {

    /**
     * The path depends on BuildConfig.APP_ID, so each app build reads its own list.
     */
    private static final String PRODUCT_URL = "product-list/" + BuildConfig.APP_ID + ".json";

    /**
     * There are no parameters, yet the body still carries method get.providers and id 1.
     */
    @Override protected void fillParams(@NonNull JsonObject paramsObject) {

    }

    @Override
    protected String getMethodName() {
        return "get.providers";
    }

    @Override
    public String getUrl(String baseUrl, String versionSuffix) {
        return baseUrl + PRODUCT_URL;
    }

    @Override
    public boolean isCached() {
        return true;
    }
}
