/*
 * Sets lives to 0 and damage to 4 so the next hit ends the game, then follows the wipe with music
 * 135, the game-over slides and the menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Losing the last life gives the wipe, the game-over slides, then the menu. */
public class GameOverTest {

    @Test
    public void lastLifeLostGivesWipeSlidesThenMenu() {
        GameCanvas game = Emulator.toStage1();
        game.hero.lives = 0;
        Emulator.set(game, "damage", 4);
        Emulator.waitFor("the wipe and the death music", () -> Emulator.state(game) == 7 && Emulator.music(game) == 135);
        Emulator.waitFor("the game-over slides", () -> Emulator.state(game) == 4);
        Emulator.waitFor("the last slide", () -> Emulator.pixel(20, 100) == 0x9797bf);
        Emulator.waitFor("the menu", () -> Emulator.state(game) == 6 && Emulator.music(game) == 130);
        // The menu opens on name entry, menuState 2, only when some score was made.
        assertEquals(game.highScores.score > 0 ? 2 : 1, Emulator.get(game, "menuState"));
        assertEquals(0, Emulator.get(game, "stage"));
    }
}
