/*
 * Follows the tune number Emulator.music reports through the menu, stage 1, death and back to the
 * menu, and flips the music setting from the third menu item.
 */
import org.junit.Test;

import static org.junit.Assert.assertFalse;

/** Each screen starts its MIDI, and menu item 3 turns the music off and on. */
public class MusicTest {

    @Test
    public void menuStageAndDeathMusicAndTheMenuToggle() {
        GameCanvas game = Emulator.toMenuList();
        Emulator.waitFor("the menu music", () -> Emulator.music(game) == 130);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        // Selecting the third item turns the music off; selecting it again brings the menu tune
        // back.
        Emulator.waitFor("silence", () -> Emulator.music(game) == 0);
        assertFalse((Boolean) Emulator.get(game, "musicOn"));
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor("the menu music again", () -> Emulator.music(game) == 130);

        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor("the stage 1 music", () -> Emulator.state(game) == 3 && Emulator.music(game) == 131);
        // No lives left and damage 4 end the game, which plays the death tune and then returns to
        // the menu.
        game.hero.lives = 0;
        Emulator.set(game, "damage", 4);
        Emulator.waitFor("the death music", () -> Emulator.music(game) == 135);
        Emulator.waitFor("the menu music after the game", () -> Emulator.state(game) == 6 && Emulator.music(game) == 130);
    }
}
