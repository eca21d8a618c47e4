import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.fail;

/**
 * Runs ShadowThirteenMidlet in MicroEmulator with no window, gives keys to its display the way
 * the emulator's keypad does, and reads the game's state and the screen its paint drew.
 */
final class Emulator {

    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT_LEFT = -21,
        SOFT_RIGHT = -22;

    private Emulator() {
    }

    static ShadowThirteenMidlet start() {
        Headless.main(new String[] {"--appclassloader", "system", "ShadowThirteenMidlet"});
        waitFor("the MIDlet shows its canvas", () -> midlet() != null && midlet().gameScreen != null
            && display().getCurrent() == midlet().gameScreen);
        return midlet();
    }

    static ShadowThirteenMidlet midlet() {
        Object m = MIDletBridge.getCurrentMIDlet();
        return m instanceof ShadowThirteenMidlet ? (ShadowThirteenMidlet) m : null;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Starts the game and waits for the menu splash. */
    static GameCanvas toMenu() {
        GameCanvas game = start().gameScreen;
        waitFor("the menu", () -> state(game) == 6);
        return game;
    }

    /** Opens the six-item list from the splash. */
    static GameCanvas toMenuList() {
        GameCanvas game = toMenu();
        press(SELECT);
        waitFor("the item list", () -> (Integer) get(game, "menuState") == 1);
        return game;
    }

    /** Chooses the first menu item and waits for stage 1's play. */
    static GameCanvas toStage1() {
        GameCanvas game = toMenuList();
        press(SELECT);
        waitFor("stage 1", () -> state(game) == 3);
        return game;
    }

    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
    }

    static int state(GameCanvas game) {
        return (Integer) get(game, "screenState");
    }

    static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The RGB colour the last paint left at (x, y) on the emulator's screen. */
    static int pixel(int x, int y) {
        EmulatorContext context = (EmulatorContext) get(MIDletBridge.getMicroEmulator(), "emulatorContext");
        J2SEMutableImage screen = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
        return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xffffff;
    }
}
