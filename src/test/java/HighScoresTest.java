/*
 * Builds HighScores tables directly, with the emulator started so the record store is available.
 * It checks ranking, insertion with its save and load, an empty store, and the name-entry keys.
 */
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** HighScores: rank, insertion, the name's letter and cursor wrap, and the record store. */
public class HighScoresTest {

    @BeforeClass
    public static void startEmulator() {
        Emulator.start();
    }

    /**
     * Each row holds five name letters equal to its index, then the score's five digits as 26 plus
     * the digit, matching scores[i].
     */
    private static HighScores table(int... scores) {
        HighScores table = new HighScores(null);
        for (int i = 0; i < 5; i++) {
            table.scores[i] = scores[i];
            int s = scores[i];
            table.scoreTable[i] = new int[] {i, i, i, i, i, 26 + s / 10000, 26 + s / 1000 % 10, 26 + s / 100 % 10,
                26 + s / 10 % 10, 26 + s % 10};
        }
        return table;
    }

    @Test
    public void rankIsTheFirstRowBeaten() {
        HighScores table = table(500, 400, 300, 200, 100);
        // A tie does not beat a row: 300 ranks 3, below the existing 300, and 100 ties the last
        // row, so rank is 5 and it is no high score.
        table.score = 300;
        assertTrue(table.isHighScore());
        assertEquals(3, table.rank);
        table.score = 501;
        assertTrue(table.isHighScore());
        assertEquals(0, table.rank);
        table.score = 100;
        assertFalse(table.isHighScore());
        assertEquals(5, table.rank);
    }

    @Test
    public void insertionMovesLowerRowsDownAndSaves() throws Exception {
        HighScores table = table(500, 400, 300, 200, 100);
        table.score = 456;
        table.nameLetters = new int[] {7, 8, 9, 10, 11};
        table.isHighScore();
        // 456 ranks 1: it becomes row 1 with digits 0, 0, 4, 5, 6, rows 1 to 3 shift down a place,
        // the 100 row drops, and score resets to 0.
        table.insertScore();
        assertArrayEquals(new int[] {500, 456, 400, 300, 200}, table.scores);
        assertArrayEquals(new int[] {7, 8, 9, 10, 11, 26, 26, 30, 31, 32}, table.scoreTable[1]);
        assertEquals(1, table.scoreTable[2][0]);
        assertEquals(3, table.scoreTable[4][0]);
        assertEquals(0, table.score);

        HighScores loaded = new HighScores(null);
        loaded.loadScores();
        assertArrayEquals(table.scoreTable, loaded.scoreTable);
        assertArrayEquals(table.scores, loaded.scores);

        HighScores unranked = table(500, 400, 300, 200, 100);
        // A score that ranks nowhere leaves both the table and the score unchanged.
        unranked.score = 50;
        unranked.isHighScore();
        unranked.insertScore();
        assertArrayEquals(new int[] {500, 400, 300, 200, 100}, unranked.scores);
        assertEquals(50, unranked.score);

        // With the store named record deleted, loading gives five zero scores and rows of zero
        // letters and zero digits.
        RecordStore.deleteRecordStore("record");
        HighScores empty = new HighScores(null);
        empty.loadScores();
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 26, 26, 26, 26, 26}, empty.scoreTable[4]);
        assertArrayEquals(new int[5], empty.scores);
    }

    @Test
    public void lettersAndCursorWrap() {
        HighScores table = new HighScores(null);
        // Key 50 steps the letter back, wrapping 0 to 25, and 56 steps it forward; 52 moves the
        // cursor left, wrapping column 0 to 4 at x 36, and 54 moves it right, wrapping back to 0.
        table.handleKey(50);
        assertEquals(25, table.nameLetters[0]);
        table.handleKey(56);
        assertEquals(0, table.nameLetters[0]);
        table.handleKey(52);
        assertEquals(4, table.cursorCol);
        assertEquals(36, table.cursorX);
        table.handleKey(56);
        assertEquals(1, table.nameLetters[4]);
        table.handleKey(54);
        assertEquals(0, table.cursorCol);
        assertEquals(0, table.cursorX);
        table.handleKey(56);
        assertEquals(1, table.nameLetters[0]);
    }
}
