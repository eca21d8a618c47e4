/*
 * Opens the menu list, where UP from the first item reaches the sixth, selects it and waits for
 * MIDletBridge to report no current MIDlet.
 */
import org.junit.Test;

import static org.junit.Assert.assertNull;

/** The sixth menu item ends the MIDlet. */
public class ExitTest {

    @Test
    public void sixthItemEndsTheMidlet() {
        GameCanvas game = Emulator.toMenuList();
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor("the MIDlet's end", () -> Emulator.midlet() == null);
        assertNull(Emulator.midlet());
    }
}
