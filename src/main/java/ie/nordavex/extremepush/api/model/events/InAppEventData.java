/*
 * Holds an in-app event's push message, link, link message, button and open value in public
 * fields; the constructor stores each argument as given, nulls included.
 */
package ie.nordavex.extremepush.api.model.events;

import ie.nordavex.extremepush.api.model.PushMessage;

public class InAppEventData {
    public PushMessage pm;
    public String u;
    public String um;
    public String button;
    public Integer open;

    public InAppEventData(PushMessage pushMessage, String url, String urlMessage, String button, Integer open) {
        this.pm = pushMessage;
        this.u = url;
        this.um = urlMessage;
        this.button = button;
        this.open = open;
    }
}
