import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's single canvas -- owns menu + game state transitions.
 *
 * <p>High-level flow:
 * <pre>
 *  [Pinball.startApp] -> GameScreen constructor spawns LoadThread
 *  [LoadThread.run]   -> loads /data/Snowboard/table.bin ResourceStore, inits menu
 *  [paint]            -> state==STATE_MENU -> PinballMenu.paint
 *                        state==STATE_PLAY -> BallGameScreen.paint
 *  [setState(PLAY)]   -> HUD reset + config for level
 *  [run]              -> broadcast event=1 to all registered Actors, then
 *                        BallGameScreen.update, then paint.
 * </pre>
 *
 * <p>While playing, each paint schedules {@link #run()} via
 * {@link Display#callSerially}, which advances the game and requests the
 * next repaint.
 */
public class GameScreen extends FullCanvas implements Runnable{	
	public static final long FRAME_MS=33;
	public static GameScreen instance=null;
	public static final int TOTAL_RESOURCES=30;
	long nextFrameTime=0, timeMark=0;
	/**
	 * Starts in STATE_LOADING, so the cover and progress paint first.
	 */
	int state=STATE_LOADING;
	BallGameScreen game;	
	ObjectList objects;
	PinballMenu menu;
	Image coverImage;	
	Pinball midlet;
	Display display;
	public static final int STATE_LOADING=1, STATE_MENU=2, STATE_PLAY=3, STATE_QUIT=4;	
	boolean running=false;
	
	/** Loads the resource archive, the table, the settings and the high scores, then switches to the menu. */
	static class LoadThread extends Thread{		
		GameScreen canvas;
		private final GameScreen owner;
		
		public LoadThread(GameScreen owner, GameScreen canvas) {
			super();
			this.owner = owner;
			this.canvas=canvas; 
			start();
		}
		
		public void run() {
			// The busy-wait below keeps the cover up until this time.
			owner.nextFrameTime=System.currentTimeMillis()+3000;
			try{
				InputStream data=getClass().getResourceAsStream("/data/Snowboard/table.bin");
				// The whole archive must fit in this buffer.
				byte[] resBuffer=new byte[83000];
				int size=0;
				for(int n;(n=data.read(resBuffer,size,resBuffer.length-size))>0;size+=n);
				data.close();
				ResourceStore.loadEntries(resBuffer,size);
				// Entries keep streams over this buffer, so only the local reference is dropped.
				resBuffer=null;	
				System.gc();
				// The entry of type 26 is cast to the table screen.
				owner.game=(BallGameScreen)ResourceEntry.findByType(26);
				GameConfig.loadConfig();
				HighscoreStore.loadScores();
				owner.menu=new PinballMenu(canvas,owner.midlet);				
			}
			catch(Exception e){e.printStackTrace();}	
			// keep the cover screen up for at least three seconds
			while(owner.nextFrameTime>System.currentTimeMillis()){
			}
			owner.setState(STATE_MENU);
			// The registry is cleared only after the menu is showing, so the loading percentage
			// never reads it empty mid-load.
			ResourceEntry.clearRegistry();
			System.gc();
			owner.game.drawWorld();
		}
	}
	
	public GameScreen(Pinball app) {
		// Set first because blinkers register through GameScreen.instance.
		instance=this;
		midlet=app;
		display=Display.getDisplay(midlet);	
		objects=new ObjectList();
		try {coverImage=Image.createImage("/data/mainia_cover.gif");}
		catch (IOException e) {}
		repaint();
		new LoadThread(this, this);
	}
	
	public void hideNotify() {
		if (state==STATE_PLAY && !game.paused) {
			game.togglePause();
		}
	}
	
	protected void keyPressed(int code) { 		
		try {		
			if (state==STATE_MENU) menu.handleKey(code);
			else if (state==STATE_PLAY) game.keyPressed(code);
		}
		catch(Exception e){e.printStackTrace();}
	}	
	protected void keyReleased(int code) { 
		if(state==STATE_MENU) menu.keyReleased(code);
		else if(state==STATE_PLAY) game.keyReleased(code);
	}	
	
	
	public Actor register(Actor obj) { return (Actor)objects.add(obj); }
	public void unregister(Actor obj) {
		int i;
		for (i=0;i<objects.size();i++) { 
			if (objects.get(i)==obj) objects.removeAt(i--);
		}
	}
	public void setState(int objID) { 
		if(objID==STATE_QUIT){
			// Settings and scores are saved here, since destroyApp does nothing.
			GameConfig.saveConfig();
			HighscoreStore.saveScores();
			midlet.notifyDestroyed();
			return;
		}else if(objID==STATE_PLAY) {
			game.hud.reset();
			game.setLevel(GameConfig.tableAngle);
		}
		state=objID;
		repaint();
	}
	
	/**
	 * The broadcast stops as soon as a handler pauses the game; update and repaint still run.
	 */
	public void run() {
		// notify all registered actors that a new frame is ready
		for(int i=0; !game.paused && i<objects.size(); i++)
		{
			Actor actor=(Actor)objects.get(i);
			actor.onEvent(1);
			// An actor that unregistered itself left the next one at its index.
			if (i<objects.size() && objects.get(i)!=actor) i--;
		}
		try { game.update(); repaint(); }
		catch(Exception e) {e.printStackTrace();}
		while(nextFrameTime+System.currentTimeMillis()<FRAME_MS);
	}	
	public void paint(Graphics g) {
		if (state==STATE_PLAY) {
			try {
				game.paint(g);
				// Each painted play frame queues run, which repaints again. Leaving STATE_PLAY
				// ends the loop.
				display.callSerially(this);
			}
			catch(Exception e) {e.printStackTrace();}
			// Stores minus the paint time, so run's wait loop reads elapsed time as
			// nextFrameTime+now. If painted at 1000 ms, run spins until 1033.
			nextFrameTime=-System.currentTimeMillis();	
		}
		else if (state==STATE_MENU) {
			menu.paint(g);
			// The cover is dropped once the menu shows, freeing its memory.
			coverImage=null;
		}
		else if (state==STATE_LOADING) {
			g.drawImage(coverImage,0,0,Graphics.LEFT | Graphics.TOP);
			String progLabel;
			int progress = 0;
			if(ResourceEntry.registry.size() > 0)
			{
				// Percent of entries loaded, for example 15 of 30 gives 50. The size check avoids
				// dividing by zero.
				progress = ResourceEntry.loadCount * 100 / ResourceEntry.registry.size();
			}
			progLabel=new StringBuffer("Loading... ").append(progress).append("%").toString();
			g.setColor(0xFFFFFF);
			g.drawString(progLabel,91,150,Graphics.TOP|Graphics.HCENTER);
		}		
	}
}
