/*
 * startApp shows a PromoCanvas and runs it on a new thread; if constructing it throws
 * RecordStoreException, a PosterCanvas is shown and run instead. pauseApp and destroyApp do
 * nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

public final class PosterMidlet extends MIDlet {
    protected final void startApp() {
        try {
            PromoCanvas promo = new PromoCanvas(this);
            Display.getDisplay(this).setCurrent(promo);
            new Thread(promo).start();
        } catch (RecordStoreException e) {
            PosterCanvas poster = new PosterCanvas(this);
            Display.getDisplay(this).setCurrent(poster);
            new Thread(poster).start();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
