/*
 * Spends a bomb with key 53 once enemies and their shots are on screen, expects both arrays
 * emptied by the blast, and checks that a press with no bombs left starts no blast. It then moves
 * the stage clock to the boss, grants one bomb and fires it with SELECT.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** 5 or select spends a bomb; the blast clears enemies and their shots and hurts the boss. */
public class BombTest {

    private static boolean any(BaseSprite[] sprites) {
        for (BaseSprite s : sprites) {
            if (s != null && s.visible) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bombClearsEnemiesAndShotsAndHurtsTheBoss() {
        GameCanvas game = Emulator.toStage1();
        Emulator.waitFor("enemies and their shots", () -> any(game.enemies) && any(game.bBullets));
        Emulator.press(53);
        assertEquals(0, game.bombs);
        Emulator.waitFor("the blast", () -> !any(game.enemies) && !any(game.bBullets));
        Emulator.waitFor("the blast's end", () -> !(Boolean) Emulator.get(game, "bombActive"));
        Emulator.press(53);
        assertFalse("no bomb is left", (Boolean) Emulator.get(game, "bombActive"));

        Emulator.set(game, "stageTimer", -850);
        Emulator.waitFor("the boss", () -> game.bossEntity.visible);
        game.bombs = 1;
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor("the blast's end", () -> !(Boolean) Emulator.get(game, "bombActive"));
        // The boss's 400 health loses 10 on each of the blast's 12 ticks, leaving 280.
        assertEquals(400 - 12 * 10, game.bossEntity.hp);
    }
}
