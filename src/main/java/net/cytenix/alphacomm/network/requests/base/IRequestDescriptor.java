package net.cytenix.alphacomm.network.requests.base;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.RequestBody;

import net.cytenix.alphacomm.network.responses.basic.IResponse;

/**
 * Describes one call to the JSON-RPC server: where it goes, what it sends, and how to parse the
 * reply.
 */
public interface IRequestDescriptor<E extends IResponse<?>> {

    /**
     * Together these form the body content type "application/json; charset=utf-8".
     */
    String APPLICATION_JSON = "application/json";
    String CHARSET = "charset=utf-8";

    /**
     * Returns an url part to JSON-RPC server this request should be sent to.
     */
    String getUrl(String baseUrl, String versionSuffix);

    /**
     * Returns a body request instance to be send in POST data.
     */
    RequestBody getBody();

    /**
     * Returns the body to be send in POST data as a string.
     */
    String getBodyString();

    /**
     * Returns a map of headers to be added to the request.
     */
    Headers getHeaders(long diffWithServerInSeconds);


    /**
     * In BaseRequest, the local time in seconds captured by the last getHeaders call.
     */
    long getExecutionTime();


    @Nullable E parse(Gson gson, String stringResponse) throws JsonSyntaxException;


    boolean isLogin();

    /**
     * True for requests that re-establish a session from a token.
     */
    boolean isRestoreSession();

    /**
     * True when the response may be served from cache.
     */
    boolean isCached();
}
