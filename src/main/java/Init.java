/*
 * Runs the MIDlet lifecycle: the first startApp creates the shared MainCanvas, later calls resume
 * it, pauseApp sets MainCanvas.busy, and destroyApp releases references.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Init extends MIDlet
{
	
	private Display display;
	public static MainCanvas gameCanvas;
	
	public final void startApp()
	{
		// Both being set means this is a resume after pauseApp, so busy is cleared and a repaint
		// is forced.
		if(display != null && gameCanvas != null)
		{
			MainCanvas.busy = false;
			MainCanvas.needsRepaint = true;
			Display.getDisplay(this).setCurrent(gameCanvas);
		}
		else
		{
			display = Display.getDisplay(this);	
			gameCanvas = new MainCanvas(this,display);
		}
	}
	
	public final void pauseApp()
	{
		if(gameCanvas !=null) MainCanvas.busy = true;
	}
	
	public final void destroyApp(boolean unconditional)
	{
		gameCanvas=null;
		display = null;
		Display.getDisplay(this).setCurrent(null); //clear display
		notifyDestroyed();
	}	
}
