package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.MsisdnsResponse;

/**
 * Request for getting the phone numbers list where current user has set auto top-up.
 */
public class GetAutoPopUpListRequest extends SessionRequest<MsisdnsResponse> {
    @Override
    protected String getMethodName() {
        // Sends only the session params.
        return "autotopup.getlist";
    }
}
