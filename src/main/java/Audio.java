import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

public final class Audio {
    private Display display;
    
    
    // Keeps the display the alert sound plays on.
    public Audio(Display display) {
        this.display = display;
    }
    
    
    // Plays the phone's alert sound, unless sound is off.
    public void play() {
        if (MainCanvas.soundOff == 0) {
            AlertType.ERROR.playSound(display);
        }
    }
}
