/*
 * Walks the menu cursor around its wrap, paints the menu and selects an item with FIRE.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest {
    @Test
    public void upAndDownWrapPastTheHiddenResumeAndFireSelects() throws Exception {
        Phone.startAtMenu();
        // With no game to resume, the cursor starts on index 2, New game.
        assertEquals(2, MainCanvas.cursorIndex);
        Phone.press(Phone.UP);
        assertEquals(5, MainCanvas.menuItems[MainCanvas.cursorIndex]);
        // A menu area of one row paints the item under the cursor, the last one here.
        Graphics graphics = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics();
        int rowHeight = Util.fontHeight(Util.getFont(graphics));
        // No assertion follows, so the call passes as long as painting one row returns without an
        // exception.
        MainCanvas.paintMenuItems(graphics, MainCanvas.menuItems, 0, 0, MainCanvas.screenWidth, rowHeight, 0, 0xffffff, MainCanvas.menuItemCount);
        Phone.press(Phone.DOWN);
        // From the last item, DOWN wraps to index 2 and skips Resume at index 1.
        assertEquals(2, MainCanvas.cursorIndex);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 3);
    }
}
