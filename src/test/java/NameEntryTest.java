/*
 * Ends a game with a set score so the name entry opens, types a name with the number keys, saves
 * it, and reads the first record back to check the stored row.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A score that ranks asks for a name; 2/8 change the letter, 4/6 move, select saves the table. */
public class NameEntryTest {

    @Test
    public void nameIsEnteredAndTheTableSaved() throws Exception {
        GameCanvas game = Emulator.toStage1();
        game.highScores.score = 4321;
        game.hero.lives = 0;
        Emulator.set(game, "damage", 4);
        Emulator.waitFor("the name entry", () -> Emulator.state(game) == 6 && (Integer) Emulator.get(game, "menuState") == 2);
        // Read once the entry has opened, so the expected digits use the score the table saw.
        int score = game.highScores.score;
        Emulator.waitFor("the cursor on the first letter", () -> Emulator.pixel(60, 119) == 0xff0000);
        // 8 raises the first letter from 0 to 1, and 6 moves to the next letter, nine pixels to
        // the right.
        Emulator.press(56);
        Emulator.press(54);
        Emulator.waitFor("the cursor on the second letter", () -> Emulator.pixel(69, 119) == 0xff0000);
        Emulator.press(50);
        Emulator.press(52);
        Emulator.press(52);
        assertEquals(36, game.highScores.cursorX);
        Emulator.press(Emulator.SELECT);
        assertEquals(1, Emulator.get(game, "menuState"));

        RecordStore store = RecordStore.openRecordStore("record", false);
        assertEquals(5, store.getNumRecords());
        DataInputStream row = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // Five letter values, then five score digits each offset by 26; a score of 4321 would give
        // 26, 30, 29, 28, 27.
        int[] expected = {1, 25, 0, 0, 0, 26 + score / 10000, 26 + score / 1000 % 10, 26 + score / 100 % 10,
            26 + score / 10 % 10, 26 + score % 10};
        for (int value : expected) {
            assertEquals(value, row.readInt());
        }
        store.closeRecordStore();
    }
}
