package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.Msisdns;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is a list of phone numbers.
 */
public class MsisdnsResponse extends ResultResponse<Msisdns> {
}
