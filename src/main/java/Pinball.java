import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Thin MIDlet shell.  Owns one {@link GameScreen} for the lifetime of the
 * MIDlet; all game lifecycle (menu vs. gameplay, resource loading) lives in
 * {@link GameScreen}.
 */
public class Pinball extends MIDlet  {
	/**
	 * Created during MIDlet construction, so the load thread starts before startApp runs.
	 */
	GameScreen canvas = new GameScreen(this);
	
	public void startApp() { Display.getDisplay(this).setCurrent(canvas); }
	public void pauseApp() {}
	public void destroyApp(boolean unconditional) {}
}
