package net.cytenix.alphacomm.network.dto;

/**
 * Result of a registration. No member of it is read; only its arrival matters.
 */
public class RegistrationInfo {
}
