/*
 * Fetches the account's recent MSISDNs; the only parameter is the session added by SessionRequest,
 * and the reply parses to MsisdnsResponse.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.MsisdnsResponse;

public class GetRecentMsisdns extends SessionRequest<MsisdnsResponse> {
    @Override
    protected String getMethodName() {
        return "account.recentmsisdns";
    }
}
