/*
 * Checks the default table reached from the menu, and a small table's ranking, overflow, ties and
 * reload from storage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoresTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.startAtMenu();
    }

    @Test
    public void tableFromTheMenuHoldsTenDefaultRowsAndFireGoesBack() throws Exception {
        // Four DOWNs move the cursor from New game to the scores item.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 40);
        assertEquals(10, MainCanvas.highScores.size());
        for (int rank = 2; rank <= 10; rank++) {
            // Every rank holds a strictly higher score than the one below it.
            assertTrue(MainCanvas.highScores.getScore(rank - 1) > MainCanvas.highScores.getScore(rank));
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 1);
    }

    @Test
    public void fullTableDropsItsLastRowTiesRankBelowAndItReloadsAsSaved() {
        HighScores table = new HighScores("Test", 3);
        assertEquals(0, table.size());
        table.insert("A", 30);
        table.insert("B", 10);
        table.insert("C", 20);
        // The rows are A 30, C 20, B 10. A new 20 ranks below the 20 already there, so at 3.
        assertEquals(3, table.rankOf(20));
        // The table is full, so B 10 drops out and D goes in below C at rank 3.
        table.insert("D", 20);
        assertEquals(3, table.size());
        assertEquals("D", table.getName(3));
        // A further 20 would tie below D in a full table, so rankOf gives 0.
        assertEquals(0, table.rankOf(20));
        table.save();
        // A new table under the same name reads back the rows that save wrote.
        HighScores reloaded = new HighScores("Test", 3);
        assertEquals(3, reloaded.size());
        for (int rank = 1; rank <= 3; rank++) {
            assertEquals(table.getName(rank), reloaded.getName(rank));
            assertEquals(table.getScore(rank), reloaded.getScore(rank));
        }
    }
}
