/*
 * Opens the help and about pages from the menu and compares snapshots of the page area, waiting
 * for white text and for two equal snapshots in a row before trusting one; on the about page the 8
 * and 2 keys switch between its two pages.
 */
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The help page (item 4) and the about page (item 5), whose two pages 8 and 2 switch. */
public class PagesTest {

    private static int[] page() {
        return Emulator.screen(46, 15, 120, 160);
    }

    /** The page once two paints in a row left it the same. */
    private static int[] settledPage() {
        // A one-element array lets the lambda keep the previous snapshot between polls.
        int[][] last = {page()};
        Emulator.waitFor("a settled page", () -> {
            Thread.sleep(100);
            int[] now = page();
            boolean same = Arrays.equals(last[0], now);
            last[0] = now;
            // A snapshot counts as settled only when it matches the one before and shows white
            // text.
            return same && hasText(now);
        });
        return last[0];
    }

    private static boolean hasText(int[] page) {
        return Arrays.stream(page).anyMatch(rgb -> rgb == 0xffffff);
    }

    @Test
    public void helpAndAboutPages() {
        GameCanvas game = Emulator.toMenuList();
        for (int i = 0; i < 3; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor("the help page", () -> (Integer) Emulator.get(game, "floatX") == 36 && hasText(page()));
        // Closes help so that DOWN moves on to the about item.
        Emulator.press(Emulator.SOFT_RIGHT);

        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor("the about page", () -> (Integer) Emulator.get(game, "floatX") == 36 && hasText(page()));
        assertEquals(1, Emulator.get(game, "menuPage"));
        int[] first = settledPage();
        Emulator.press(56);
        assertEquals(2, Emulator.get(game, "menuPage"));
        Emulator.waitFor("its second page", () -> hasText(page()) && !Arrays.equals(first, page()));
        Emulator.press(50);
        // Key 2 returns to the first page, pixel for pixel.
        Emulator.waitFor("its first page again", () -> Arrays.equals(first, page()));
    }
}
