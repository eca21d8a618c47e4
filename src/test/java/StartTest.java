/*
 * Starts the MIDlet and waits for the start-up screens in order, each known by its state number
 * and a colour sampled at the centre of the 176 by 208 screen, ending at the menu splash with
 * menuState 0.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Logo screens, title, then the menu splash. */
public class StartTest {

    @Test
    public void logosThenTitleThenMenuSplash() {
        GameCanvas game = Emulator.start().gameScreen;
        Emulator.waitFor("the first logo", () -> Emulator.state(game) == 1000 && Emulator.pixel(88, 104) == 0x282828);
        Emulator.waitFor("the second logo", () -> Emulator.state(game) == 1001 && Emulator.pixel(88, 104) == 0x0064a0);
        Emulator.waitFor("the title", () -> Emulator.state(game) == 2 && Emulator.pixel(88, 104) == 0xc81e1e);
        Emulator.waitFor("the menu splash", () -> Emulator.state(game) == 6 && Emulator.pixel(10, 10) == 0x14468c);
        assertEquals(0, Emulator.get(game, "menuState"));
    }
}
