/*
 * Quits from the menu and checks that the MIDlet stops and writes its config.
 */
import static org.junit.Assert.assertNotNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class QuitTest {
    @Test
    public void quitEndsTheMidletAndSavesTheConfig() throws Exception {
        Phone.startAtMenu();
        // With the Cfg store deleted first, the record read at the end must come from the quit.
        RecordStore.deleteRecordStore("Cfg");
        // UP wraps from New game to the last item, which quits.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> !MainCanvas.gameThread.isAlive() && Init.gameCanvas == null);
        assertNotNull(Util.loadRecord("Cfg"));
    }
}
