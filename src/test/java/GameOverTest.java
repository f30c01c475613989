/*
 * Plays the two ways a game ends on the running MIDlet: losing the last ball with a score that
 * ranks, and clearing the last level. It then checks what each leaves in the high-score table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameOverTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.startAtMenu();
    }

    @Test
    public void lastBallLostWithARankingScoreOpensNameEntryAndOkPutsTheNameInTheTable() throws Exception {
        Phone.loseLastBallWithScore(5000);
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // After the edits and FIRE, the scores screen shows the new entry at rank 1. highlightRow
        // counts from 0, so 0 marks that first row.
        Phone.waitFor(() -> Phone.screen() == 40);
        assertEquals(0, MainCanvas.highlightRow);
        assertEquals("BBME", MainCanvas.highScores.getName(1));
        assertEquals(5000, MainCanvas.highScores.getScore(1));
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 1);
    }

    @Test
    public void lastLevelClearedEndsTheGameAndTheCancelSoftKeyGoesToTheMenu() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 2);
        Game.score = 4000;
        Phone.press(Phone.FIRE);
        // These are set after the launch, so the running game finds the last level with no bricks
        // left and ends with the name entry.
        Game.level = Game.levels.size() - 1;
        Game.bricksLeft = 0;
        Phone.waitFor(() -> Phone.screen() == 41);
        // Cancelling the name entry keeps the 4000 out of the table, which the loop below checks
        // rank by rank.
        Phone.press(Phone.LEFT_SOFT_KEY);
        Phone.waitFor(() -> Phone.screen() == 1);
        for (int rank = 1; rank <= MainCanvas.highScores.size(); rank++) {
            assertNotEquals(4000, MainCanvas.highScores.getScore(rank));
        }
    }
}
