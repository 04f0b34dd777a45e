package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is a URL to open.
 */
public class UrlResponse extends ResultResponse<UrlDto> {
}
