package net.cytenix.alphacomm.network.dto;

/**
 * Json representation object for a URL to open.
 */
public class UrlDto {

    private String mUrl;

    public String getUrl() {
        return mUrl;
    }
}
