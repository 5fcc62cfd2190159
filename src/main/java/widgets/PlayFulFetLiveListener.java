/*
 * Holds a single static LiveListener; setLive overwrites any previous one, and getLive returns
 * null until set.
 */
package widgets;

import java.util.EventListener;

public class PlayFulFetLiveListener {

    public static LiveListener getLive() {
        return live;
    }

    public static void setLive(LiveListener live) {
        PlayFulFetLiveListener.live = live;
    }

    static LiveListener live;
    public interface LiveListener extends  EventListener{
        public void liveListener(boolean live);
    }

}
