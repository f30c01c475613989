import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {
    @Test
    public void upAndDownWrapPastTheHiddenResumeAndFireSelects() throws Exception {
        Phone.startAtMenu();
        assertEquals(2, MainCanvas.cursorIndex);
        Phone.press(Phone.UP);
        assertEquals(5, MainCanvas.menuItems[MainCanvas.cursorIndex]);
        Phone.press(Phone.DOWN);
        assertEquals(2, MainCanvas.cursorIndex);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() == 3);
    }
}
