package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is the provider list.
 */
public class GetProductsResponse extends ResultResponse<ProviderDto[]> {
}
