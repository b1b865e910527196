package app.common;

/**
 * A numbered bus event: 4 network back, 8 theme shown or chosen, 16 answer the call, 17 blacklist
 * changed, 18 call ended, 19 show the call log, 20/21/22 torch on/off/toggle, 23 app exiting.
 */
public class ThemeStatusEvent {
    public int type;

    public ThemeStatusEvent(int type) {
        this.type = type;
    }
}
