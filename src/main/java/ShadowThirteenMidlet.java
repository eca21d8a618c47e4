/*
 * Builds the GameCanvas on the first startApp and reuses it on each later one, so resuming shows
 * the same game; quitGame ends the MIDlet through notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point. Creates the game canvas and shows it.
 */
public class ShadowThirteenMidlet extends MIDlet {

    public GameCanvas gameScreen;

    public ShadowThirteenMidlet() {
        gameScreen = null;
    }

    public final void startApp() throws MIDletStateChangeException {
        Display display = Display.getDisplay(this);
        if (gameScreen == null) {
            gameScreen = new GameCanvas(this);
        }
        display.setCurrent(gameScreen);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
    }

    public final void quitGame() {
        notifyDestroyed();
    }
}
