package net.cytenix.alphacomm.utils.stub;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide request listener that handles nothing: both callbacks return false, so Glide goes on with
 * its default handling. Users override only the callback they need.
 */
public class OnImageLoadedListenerStub<T, R> implements RequestListener<T, R> {

    @Override
    public boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache,
                                   boolean isFirstResource) {
        return false;
    }
}
