/*
 * Reads the account's SEPA direct debit data, sending nothing beyond the inherited session and
 * parsing the reply as SepasResponse.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.SepasResponse;

/**
 * @see net.cytenix.alphacomm.network.responses.SepasResponse
 */
public class GetSepaRequest extends SessionRequest<SepasResponse> {

    @Override
    protected String getMethodName() {
        return "sepadirectdebit.get";
    }
}
