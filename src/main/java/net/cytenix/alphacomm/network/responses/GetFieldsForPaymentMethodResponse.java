package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PaymentMethodFields;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is the field ids a payment method needs.
 */
public class GetFieldsForPaymentMethodResponse extends ResultResponse<PaymentMethodFields> {
}
