/*
 * Turns a subclass's method name and parameters into a JSON-RPC style POST body, signs it with
 * time-based headers, and parses the reply into the class given as the subclass's generic
 * argument. Subclasses supply only getMethodName and fillParams. getBodyString calls fillParams on
 * every call, so the body is rebuilt each time. getHeaders sets mTime, which getExecutionTime
 * reports, and it rebuilds the body to sign it, so the signed text matches getBody only if
 * fillParams gives the same values both times.
 */
package net.cytenix.alphacomm.network.requests.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Abstract base class for all JSON requests that dont require a session.
 */
public abstract class BaseRequest<E extends IResponse<?>> implements IRequestDescriptor<E> {
    protected final String TAG = this.getClass().getSimpleName();

    public static final String JSON_PARAM_DEVICE_ID = "deviceId";

    public static final String HEADER_APP_ID = "X-App-Id";
    public static final String HEADER_TIME = "X-Time";
    public static final String HEADER_SIGN = "X-Sign";


    public static final String JSON_METHOD = "method";
    public static final String JSON_PARAMS = "params";
    public static final String JSON_ID = "id";

    private final long mId;
    /**
     * Holds the local time in seconds from the last getHeaders call and stays 0 until then.
     */
    private long mTime;

    public BaseRequest() {
        mId = 1L;
    }

    @Override
    public RequestBody getBody() {
        return RequestBody.create(getContentType(), getBodyString());
    }

    protected MediaType getContentType() {
        return MediaType.parse(APPLICATION_JSON + "; " + CHARSET);
    }

    @Override
    public String getUrl(String baseUrl, String versionSuffix) {
        // The default endpoint is the base URL plus the version suffix, while GetProductsRequest
        // overrides this and ignores the suffix.
        return baseUrl + versionSuffix;
    }

    @Override
    public String getBodyString() {
        // prepare parameters
        final JsonObject json = new JsonObject();
        final JsonObject params = new JsonObject();
        // Params are filled before the body is composed, so LoginRequest yields
        // {"method":"auth.login","params":{"deviceId":...,"username":...},"id":1}.
        fillParams(params);

        // compose body
        json.addProperty(JSON_METHOD, getMethodName());
        json.add(JSON_PARAMS, params);
        json.addProperty(JSON_ID, mId);
        return json.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Headers getHeaders(long diffWithServerInSeconds) {
        Headers.Builder headers = new Headers.Builder();

        mTime = System.currentTimeMillis()/1000;
        // The server offset is subtracted from the local time: local 1000 with a diff of 5 sends
        // X-Time 995, while mTime keeps 1000.
        String strTime = Long.toString(mTime - diffWithServerInSeconds);
        headers.add(HEADER_APP_ID, BuildConfig.APP_ID);
        headers.add(HEADER_TIME, strTime);


        final String PASSWORD_TOKEN = "YOUR_API_USER:YOUR_API_PASSWORD";
        // NO_WRAP keeps the Base64 text free of line breaks, which would otherwise corrupt the
        // header value.
        String b64Token = "Basic " + Base64.encodeToString(PASSWORD_TOKEN.getBytes(), Base64.NO_WRAP);
        headers.add("Authorization", b64Token);


        try {

            // The signature is SHA1 over the body, the sent time string and the app key in that
            // order, so changing any of them changes X-Sign.
            String signature = Utils.SHA1(getBodyString() + strTime + BuildConfig.APP_KEY);
            headers.add(HEADER_SIGN, signature);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e ){
            CLogger.wtf(TAG, "Unnable to find SHA algorithm");
        }
        return headers.build();
    }

    @Override
    public long getExecutionTime() {
        return mTime;
    }


    @Nullable
    @Override
    public E parse(Gson gson, String response) throws JsonSyntaxException {
        Class<E> genericClass = getGenericClass();
        // Returns null when no generic type was found, without calling Gson.
        return genericClass == null ? null : gson.fromJson(response, genericClass);
    }

    protected abstract String getMethodName();

    protected abstract void fillParams(@NonNull JsonObject paramsObject);

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public boolean isRestoreSession() {
        return false;
    }

    @Override
    public boolean isCached() {
        return false;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    protected Class<E> getGenericClass() {
        // Walks up from the concrete class to the first parameterized superclass declaration. For
        // GetReceiptRequest, SessionRequest<StringWrappedResponse> matches at once and yields
        // StringWrappedResponse.
        Type superclassType = null;
        Class superClass = this.getClass();

        do {
            if (superClass.getGenericSuperclass() instanceof ParameterizedType) {
                superclassType = superClass.getGenericSuperclass();
                break;
            }
            superClass = superClass.getSuperclass();
        } while (superClass != null && !superClass.equals(Object.class));

        if (superclassType == null) {
            return null;
        }

        Type type = ((ParameterizedType) superclassType).getActualTypeArguments()[0];
        return (Class<E>) type;
    }


}
