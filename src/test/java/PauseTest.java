/*
 * Pauses stage 1 with the right soft key and drives the pause menu, checking the game state, the
 * stage countdown and the music Player's state.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The right soft key in play opens the pause menu; continue, music off and on, main menu. */
public class PauseTest {

    private static int musicState(GameCanvas game) {
        return ((Player) Emulator.get(game, "music")).getState();
    }

    @Test
    public void pauseMenuContinuesTogglesMusicAndLeaves() {
        GameCanvas game = Emulator.toStage1();
        Emulator.waitFor("the stage music", () -> Emulator.music(game) == 131);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(8, Emulator.state(game));
        Emulator.waitFor("the pause menu", () -> Emulator.pixel(60, 60) == 0xb5b5b3);
        // stageTimer falls during play, so a drop after continuing shows that the game resumed.
        int timer = (Integer) Emulator.get(game, "stageTimer");
        Emulator.press(Emulator.SELECT);
        assertEquals(3, Emulator.state(game));
        Emulator.waitFor("play going on", () -> (Integer) Emulator.get(game, "stageTimer") < timer);

        Emulator.press(Emulator.SOFT_RIGHT);
        // 8 moves to the music item and the left soft key picks it, which leaves the Player
        // PREFETCHED; selecting starts it again while the pause menu stays open.
        Emulator.press(56);
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(Player.PREFETCHED, musicState(game));
        Emulator.press(Emulator.SELECT);
        assertEquals(Player.STARTED, musicState(game));
        assertEquals(8, Emulator.state(game));

        Emulator.press(Emulator.DOWN);
        // The next item leaves for the main menu and resets the stage to 0.
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor("the main menu", () -> Emulator.state(game) == 6 && Emulator.music(game) == 130);
        assertEquals(0, Emulator.get(game, "stage"));
    }
}
