/*
 * Holds a single static InvitaListener; setEvent overwrites any previous one, and getEvent returns
 * null until set.
 */
package widgets;

import java.util.EventListener;

public class PlayFulFetListener {

    public static InvitaListener getEvent() {
        return event;
    }

    public static void setEvent(InvitaListener event) {
        PlayFulFetListener.event = event;
    }

    static InvitaListener event;
    public interface InvitaListener extends  EventListener{
        public void goToInfita();
    }

}
