/*
 * Picks the second language, opens help from the menu and checks the text, scrolling and the way
 * back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpInTheChosenLanguageScrollsPagesAndGoesBack() throws Exception {
        Phone.start();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 1);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        TextView help = MainCanvas.helpView;
        // Waits until there are more lines than one page, so scrolling has room to move.
        Phone.waitFor(() -> Phone.screen() == 3 && help.lines.size() > help.pageLines);
        assertTrue(help.text.toString().startsWith("Zerstöre alle Steine"));
        assertTrue(help.lines.contains("%bArkanoid DX%b"));
        Phone.press(Phone.DOWN);
        assertEquals(1, help.scrollPos);
        Phone.press(Phone.RIGHT);
        assertEquals(Math.min(1 + help.pageLines, help.lines.size() - help.pageLines), help.scrollPos);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.UP);
        assertEquals(0, help.scrollPos);
        // The '1' key returns from help to the menu.
        Phone.press('1');
        Phone.waitFor(() -> Phone.screen() == 1);
    }
}
