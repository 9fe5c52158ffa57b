import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the VservManager ad SDK, which can't be had: it shows no ad and ends the app, as
 * the SDK does once its end ad is over.
 */
public final class VservManager {
    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public final void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
