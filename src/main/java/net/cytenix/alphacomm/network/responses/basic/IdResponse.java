/*
 * Base class for responses that carry a numeric id next to a typed payload. The id stays 0 until
 * setId is called.
 */
package net.cytenix.alphacomm.network.responses.basic;

public abstract class IdResponse<E> implements Identifiable, IResponse<E> {

    private long mId;

    @Override
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }
}
