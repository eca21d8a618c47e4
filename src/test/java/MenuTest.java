/*
 * Walks the main menu through the emulator, reading the private cursor index and the cursor's
 * colour on screen; the cursor wraps over six items, and an open page holds it still until the
 * right soft key closes it.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The main menu's six items, its cursor, and the right soft key closing an open page. */
public class MenuTest {

    private static int selection(GameCanvas game) {
        return (Integer) Emulator.get(game, "menuSelection");
    }

    @Test
    public void cursorWrapsOverSixItemsAndRightSoftKeyClosesAPage() {
        GameCanvas game = Emulator.toMenuList();
        Emulator.waitFor("the cursor on the first item", () -> Emulator.pixel(50, 40) == 0xffd23c);
        Emulator.press(Emulator.UP);
        assertEquals(5, selection(game));
        // Five rows below the first: 105 is 5 × 21, the row height that cursorOffset reports
        // below.
        Emulator.waitFor("the cursor on the sixth item", () -> Emulator.pixel(50, 40 + 105) == 0xffd23c);
        // 56 is the 8 key; from the last item it wraps to the first.
        Emulator.press(56);
        assertEquals(0, selection(game));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(50);
        assertEquals(1, selection(game));
        assertEquals(21, Emulator.get(game, "cursorOffset"));

        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor("the help page", () -> (Integer) Emulator.get(game, "floatX") == 36);
        Emulator.press(Emulator.DOWN);
        assertEquals(3, selection(game));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(156, Emulator.get(game, "floatX"));
        Emulator.press(Emulator.DOWN);
        assertEquals(4, selection(game));
    }
}
