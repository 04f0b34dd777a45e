package net.cytenix.alphacomm.network.responses.basic;

/**
 * Something that carries a numeric id.
 */
public interface Identifiable {

    long getId();
}
