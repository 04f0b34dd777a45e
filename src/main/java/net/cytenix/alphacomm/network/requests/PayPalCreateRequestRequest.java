/*
 * Passes the redirect to CreditCardCreateRequest's constructor and only swaps the method name to
 * paypal.create.
 */
package net.cytenix.alphacomm.network.requests;

public class PayPalCreateRequestRequest extends CreditCardCreateRequest {


    public PayPalCreateRequestRequest(String redirect) {
        super(redirect);
    }

    @Override
    protected String getMethodName() {
        return "paypal.create";
    }

}
