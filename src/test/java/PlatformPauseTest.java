import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** After hideNotify and the platform's pauseApp, startApp brings back the same canvas and game. */
public class PlatformPauseTest {

    @Test
    public void startAppAgainKeepsTheCanvasAndTheGame() throws Exception {
        GameCanvas game = Emulator.toStage1();
        ShadowThirteenMidlet midlet = Emulator.midlet();
        PlayerSprite hero = game.hero;

        game.hideNotify();
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();

        assertSame(game, midlet.gameScreen);
        assertSame(game, Emulator.display().getCurrent());
        assertSame(hero, game.hero);
        assertEquals(3, Emulator.state(game));
        assertEquals(1, Emulator.get(game, "stage"));
        // The emulator's setCurrent shows the canvas and then hides it again.
        Emulator.waitFor("the music off", () -> !(Boolean) Emulator.get(game, "musicOn"));
        int timer = (Integer) Emulator.get(game, "stageTimer");
        Emulator.waitFor("play going on", () -> (Integer) Emulator.get(game, "stageTimer") < timer);
    }
}
