package net.cytenix.alphacomm.settings.payment;

/**
 * Receives the id of the stored billing agreement that was chosen or created.
 */
public interface OnPayPalSelectedListener {

    void onSelected(long id);
}
