import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.media.Player;
import javax.sound.midi.Sequence;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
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
        return start(() -> { });
    }

    /**
     * Does what Headless.main does (record stores kept in memory), running beforeStart once the
     * emulator is set up and before the MIDlet starts.
     */
    static ShadowThirteenMidlet start(Runnable beforeStart) {
        Common emulator = (Common) get(new Headless(), "emulator");
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "ShadowThirteenMidlet")),
            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
            J2SEDevice.class);
        beforeStart.run();
        emulator.initMIDlet(true);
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
        DisplayAccess display = display();
        display.keyPressed(key);
        display.keyReleased(key);
        settle(display);
    }

    static void hold(int key) {
        display().keyPressed(key);
        settle(display());
    }

    static void release(int key) {
        display().keyReleased(key);
        settle(display());
    }

    /** Waits until the display has handled every key given to it so far, or the MIDlet ended. */
    private static void settle(DisplayAccess display) {
        CountDownLatch handled = new CountDownLatch(1);
        display.getDisplay().callSerially(handled::countDown);
        waitFor("the display's events", () -> handled.getCount() == 0 || midlet() == null);
    }

    /** Pauses stage 1 as soon as it starts, so that a test can call the canvas's rules alone. */
    static GameCanvas pausedStage1() {
        GameCanvas game = toStage1();
        press(SOFT_RIGHT);
        waitFor("the pause menu", () -> state(game) == 8);
        return game;
    }

    /** The number n of the /res/n.mid playing (the placeholders last n - 129 beats), or 0. */
    static int music(GameCanvas game) {
        Player player = (Player) get(game, "music");
        if (player == null || player.getState() != Player.STARTED) {
            return 0;
        }
        return 129 + (int) (((Sequence) get(player, "sequence")).getTickLength() / 96);
    }

    static Object call(Object owner, String method, Object... args) {
        for (Method m : owner.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(owner, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + method);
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
        return screen(x, y, 1, 1)[0];
    }

    /** The RGB colours the last paint left in a rectangle of the emulator's screen, row by row. */
    static int[] screen(int x, int y, int w, int h) {
        EmulatorContext context = (EmulatorContext) get(MIDletBridge.getMicroEmulator(), "emulatorContext");
        waitFor("the first paint", () -> context.getDisplayComponent().getDisplayImage() != null);
        J2SEMutableImage screen = (J2SEMutableImage) context.getDisplayComponent().getDisplayImage();
        int[] rgb = ((BufferedImage) screen.getImage()).getRGB(x, y, w, h, null, 0, w);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }
}
