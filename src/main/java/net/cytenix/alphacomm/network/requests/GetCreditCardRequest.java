/*
 * Builds the parameterless "creditcard.get" call for the user's stored credit card; fillParams is
 * not overridden, so SessionRequest supplies every parameter.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.CreditCardResponse;

/**
 * Request for getting configured user's credit card.
 */
public class GetCreditCardRequest extends SessionRequest<CreditCardResponse> {

    @Override
    protected String getMethodName() {
        return "creditcard.get";
    }

}
