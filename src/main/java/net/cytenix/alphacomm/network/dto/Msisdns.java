package net.cytenix.alphacomm.network.dto;

/**
 * Json representation object for a list of phone numbers.
 */
public class Msisdns {

    private String[] mMsisdns;

    public String[] getMsisdns() {
        return mMsisdns;
    }
}
