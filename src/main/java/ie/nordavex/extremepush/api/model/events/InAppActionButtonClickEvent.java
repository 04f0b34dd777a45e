/*
 * Packs a clicked in-app button's message, link, content, button label and open value into one
 * InAppEventData payload.
 */
package ie.nordavex.extremepush.api.model.events;

import ie.nordavex.extremepush.api.model.PushMessage;

public class InAppActionButtonClickEvent extends BusEvent<InAppEventData> {
    public InAppActionButtonClickEvent(PushMessage msg, String url, String messageContent, String button, Integer open) {
        super(new InAppEventData(msg, url, messageContent, button, open));
    }
}
