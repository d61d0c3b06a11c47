/*
 * Starts the game once: the first startApp publishes the MIDlet and Display statically, creates
 * the canvas, hands it the MIDlet and shows it, and later calls return early.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Entry extends MIDlet
{
	public static MIDlet midlet;
	public static Display display;
	private MainCanvas canvas;

	public Entry()
	{
	}

	public final void startApp()
	{
		if (canvas != null)
			return;
		midlet = this;
		display = Display.getDisplay(midlet);
		canvas = new MainCanvas();
		canvas.midlet = midlet;
		display.setCurrent(canvas);
	}

	public final void pauseApp()
	{
	}

	public final void destroyApp(boolean unconditional)
	{
	}
}
