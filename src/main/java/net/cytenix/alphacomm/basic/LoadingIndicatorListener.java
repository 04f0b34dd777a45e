package net.cytenix.alphacomm.basic;

/**
 * Shows and hides the global loading indicator.
 */
public interface LoadingIndicatorListener {

    void startLoading();

    void stopLoading();

    boolean isLoading();
}
