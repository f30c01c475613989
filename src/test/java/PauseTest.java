/*
 * Pauses a running game into the menu and resumes it, then checks that a hidden screen pauses it
 * too.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseOpensTheMenuOnResumeAndResumeGoesOnWithTheSameGame() throws Exception {
        Phone.startAtMenu();
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 2);
        int[][] bricks = Game.bricks;
        Game.score = 70;
        // The right soft key pauses, and the menu opens with the cursor on Resume at index 1.
        Phone.press(Phone.RIGHT_SOFT_KEY);
        Phone.waitFor(() -> Phone.screen() == 1);
        assertEquals(1, MainCanvas.cursorIndex);
        assertEquals("Resume", Phone.menuLabel(MainCanvas.menuItems[1]));
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 2);
        // assertSame shows the brick array is the very same object, not a new level.
        assertSame(bricks, Game.bricks);
        assertEquals(70, Game.score);
        // hideNotify switches to the menu at once, so the screen is checked without waiting.
        MainCanvas.instance.hideNotify();
        assertEquals(1, Phone.screen());
        assertEquals(1, MainCanvas.cursorIndex);
    }
}
