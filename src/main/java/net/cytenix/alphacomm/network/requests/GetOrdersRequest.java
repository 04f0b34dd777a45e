package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.GetOrdersResponse;

/**
 * Request for getting user's orders list.
 */
public class GetOrdersRequest extends SessionRequest<GetOrdersResponse> {
    public static final String JSON_PAGE = "page";
    public static final String JSON_LIMIT = "limit";

    /**
     * Page index and limit are passed on without range checks.
     */
    public final int mPageIndex;
    public final int mPageLimit;

    /**
     * @param pageIndex index of orders page
     * @param pageLimit max amount of orders on a page
     */
    public GetOrdersRequest(int pageIndex, int pageLimit) {
        mPageIndex = pageIndex;
        mPageLimit = pageLimit;
    }

    @Override
    protected String getMethodName() {
        return "get.orders";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        super.fillParams(paramsObject);
        // Session params come first, then limit and page as JSON numbers.
        paramsObject.addProperty(JSON_LIMIT, mPageLimit);
        paramsObject.addProperty(JSON_PAGE, mPageIndex);
    }
}
