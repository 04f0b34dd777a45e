package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.OrdersDto;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is a page of orders.
 */
public class GetOrdersResponse extends ResultResponse<OrdersDto> {
}
