/*
 * Flips the sound item twice and checks both its label and byte 5 of the saved config each time.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundTest {
    @Test
    public void soundItemFlipsItsLabelAndSavesTheSetting() throws Exception {
        Phone.startAtMenu();
        // Two DOWNs from New game reach item 10, the sound switch.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals("Sound on", Phone.menuLabel(10));
        Phone.press(Phone.FIRE);
        assertEquals("Sound off", Phone.menuLabel(10));
        // Byte 5 holds 1 when the sound is off and 0 when it is on.
        assertEquals(1, Util.loadRecord("Cfg")[5]);
        Phone.press(Phone.FIRE);
        assertEquals("Sound on", Phone.menuLabel(10));
        assertEquals(0, Util.loadRecord("Cfg")[5]);
    }
}
