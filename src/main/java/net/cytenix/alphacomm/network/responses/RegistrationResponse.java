package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.responses.basic.ResultResponse;

/**
 * Reply whose result is the registration info.
 */
public class RegistrationResponse extends ResultResponse<RegistrationInfo> {
}
