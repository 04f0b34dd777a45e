package net.cytenix.alphacomm.network.requests;

/**
 * Method request for adding SEPA account bank to user's account.
 */
public class CreateSepaRequest extends CreditCardCreateRequest {

    /**
     * Construct create SEPA bank account request.
     *
     * @param redirect return URL
     */
    public CreateSepaRequest(String redirect) {
        // Sends the same redirect param as a credit card.
        super(redirect);
    }

    @Override
    protected String getMethodName() {
        // Only the method name differs from the parent.
        return "sepadirectdebit.create";
    }
}
