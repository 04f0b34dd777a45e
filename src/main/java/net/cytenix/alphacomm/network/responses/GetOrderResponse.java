package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is one order.
 */
public class GetOrderResponse extends ResultResponse<OrderDto> {
}
