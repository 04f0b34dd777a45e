package net.cytenix.alphacomm;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * ResultReceiver.send as on a phone: a receiver made with a Handler gets the result posted to
 * that Handler, not at once. Robolectric's own shadow calls onReceiveResult inside send, so a
 * screen that sends a result and then pops itself would see the result handled before its pop.
 */
@Implements(ResultReceiver.class)
public class ShadowPostingResultReceiver {

    @RealObject
    private ResultReceiver mRealReceiver;

    @Implementation
    protected void send(final int resultCode, final Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(mRealReceiver, "mHandler");
        if (handler == null) {
            receive(resultCode, resultData);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    receive(resultCode, resultData);
                }
            });
        }
    }

    private void receive(int resultCode, Bundle resultData) {
        ReflectionHelpers.callInstanceMethod(mRealReceiver, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
    }
}
