import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The first menu item gives the loading screen, then stage 1 with its curtain, layers and banner. */
public class NewGameTest {

    @Test
    public void firstItemLoadsStage1WithCurtainScrollingLayersAndBanner() {
        GameCanvas game = Emulator.toMenuList();
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor("the loading screen", () -> Emulator.state(game) == 0 && Emulator.pixel(5, 5) == 0);
        Emulator.waitFor("stage 1", () -> Emulator.state(game) == 3);
        assertEquals(1, Emulator.get(game, "stage"));
        Emulator.waitFor("the curtain opening", () -> (Integer) Emulator.get(game, "curtainUpper") >= 10);
        int scroll = game.levelMidLayer.scrollX;
        int banner = game.bannerX;
        Emulator.waitFor("the middle layer scrolling", () -> game.levelMidLayer.scrollX != scroll);
        Emulator.waitFor("the banner moving", () -> game.bannerX != banner);
        Emulator.waitFor("the curtain closed again", () -> (Boolean) Emulator.get(game, "curtainDone"));
        // The middle layer's tiles fill the bottom rows: stage 1's tiles are shades of green.
        Emulator.waitFor("tiles on screen", () -> (Emulator.pixel(140, 176) >> 8 & 0xff) > (Emulator.pixel(140, 176) >> 16));
    }
}
