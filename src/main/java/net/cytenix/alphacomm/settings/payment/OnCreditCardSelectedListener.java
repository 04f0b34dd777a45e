package net.cytenix.alphacomm.settings.payment;

/**
 * Receives the id of the stored credit card that was chosen or created.
 */
public interface OnCreditCardSelectedListener {

    void onSelected(long id);
}
