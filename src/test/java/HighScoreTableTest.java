/*
 * Saves five rows to the in-memory record store before the MIDlet starts, opens menu item 2 and
 * checks the table read back and the five rows drawn.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Menu item 2 shows the five rows read back from the record store. */
public class HighScoreTableTest {

    @Test
    public void secondItemShowsTheSavedRows() {
        int[][] saved = new int[5][];
        for (int i = 0; i < 5; i++) {
            // Digits are stored as 26 plus the digit, so row i reads 0, 1 + i, 3, 0, 5: 1305 for
            // row 0 up to 5305 for row 4.
            saved[i] = new int[] {i, 1, 2, 3, 4, 26, 27 + i, 29, 26, 31};
        }
        ShadowThirteenMidlet midlet = Emulator.start(() -> {
            HighScores earlier = new HighScores(null);
            earlier.scoreTable = saved;
            earlier.saveScores();
        });
        GameCanvas game = midlet.gameScreen;
        Emulator.waitFor("the menu", () -> Emulator.state(game) == 6);
        Emulator.press(Emulator.SELECT);
        // SELECT opens the list, DOWN moves to the second item, and SELECT opens it.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor("the table's page", () -> (Integer) Emulator.get(game, "floatX") == 36);
        assertArrayEquals(saved, game.highScores.scoreTable);
        assertEquals(1305, game.highScores.scores[0]);
        assertEquals(5305, game.highScores.scores[4]);
        for (int i = 0; i < 5; i++) {
            final int row = 41 + 20 * i;
            Emulator.waitFor("row " + i, () -> Emulator.pixel(66, row) == 0xf0f0f0 && Emulator.pixel(111, row) == 0xf0f0f0);
        }
    }
}
