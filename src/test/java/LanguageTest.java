/*
 * Checks the menu labels after a language is chosen, first from the start list and then from the
 * menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void theMenuSpeaksTheLanguageChosenOnTheListOrFromTheMenu() throws Exception {
        Phone.start();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 1);
        assertEquals("Neues Spiel", Phone.menuLabel(2));
        // Three DOWNs from New game reach the language item, which opens the list.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 12);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 1);
        assertEquals("New game", Phone.menuLabel(2));
        // Byte 4 of the saved config holds the language index, 0 for the first.
        assertEquals(0, Util.loadRecord("Cfg")[4]);
    }
}
