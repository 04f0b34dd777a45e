package net.cytenix.alphacomm.settings.payment;

/**
 * Receives the id of the stored SEPA direct debit agreement that was chosen or created.
 */
public interface OnSepaSelectedListener {

    void onSelected(long id);
}
