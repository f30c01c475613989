/*
 * Checks the first start of a new phone: loading ends at the language list, and choosing English
 * opens the English menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void newPhoneShowsTheLanguagesAfterTheSplashThenTheMenu() throws Exception {
        Phone.start();
        assertEquals(12, Phone.screen());
        // Loading has reached 100 by the time the list shows.
        assertEquals(100, Phone.field("loadProgress"));
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 1);
        assertEquals("English", Texts.currentLanguage());
        assertEquals("New game", Phone.menuLabel(2));
    }
}
