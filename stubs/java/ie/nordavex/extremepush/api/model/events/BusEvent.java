/*
 * Stand-in for the push SDK's BusEvent base class (the SDK is not part of this build): the
 * superclass of the project's InAppActionButtonClickEvent.
 */
package ie.nordavex.extremepush.api.model.events;

/**
 * An event that carries one payload.
 */
public class BusEvent<T> {

    private final T mData;

    public BusEvent(T data) {
        mData = data;
    }
}
