import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator inside this JVM. Test steps are loaded by the MIDlet's class
 * loader, so they share the game's classes, and run on the emulator's event thread, between its
 * frames.
 */
public class Emulator {
	static boolean started = false, loaded = false;

	/** Starts Pinball in the emulator without a window, once. */
	public static synchronized void launch() {
		if (!started) {
			Headless.main(new String[] { "--rms", "memory", "--quiet", "Pinball" });
			started = true;
		}
	}

	/** Starts Pinball if it has not started, and the first time waits until the loader shows the menu. */
	public static void start() throws Exception {
		launch();
		if (!loaded) waitForMenu();
		loaded = true;
	}

	/** Starts the MIDlet again in the same emulator, so it finds the same record stores. */
	public static void restart() throws Exception {
		((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitForMenu();
	}

	/** The game's state field, read through the MIDlet's own classes. */
	public static int state() throws Exception {
		Class screen = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("GameScreen");
		Object instance = screen.getField("instance").get(null);
		Field state = screen.getDeclaredField("state");
		state.setAccessible(true);
		return state.getInt(instance);
	}

	/** True while Pinball, not the emulator's launcher, is the running MIDlet. */
	public static boolean running() {
		return MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Pinball");
	}

	static void waitForMenu() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (state() != 2) {
			if (System.currentTimeMillis() > end) throw new AssertionError("the menu never showed");
			Thread.sleep(50);
		}
	}

	/** Runs the step, a Runnable of the test classes, in the game's class loader and event thread. */
	public static void run(Class step) throws Throwable {
		final Runnable body = (Runnable)MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(step.getName()).newInstance();
		final Throwable[] failure = new Throwable[1];
		final boolean[] done = new boolean[1];
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
			public void run() {
				try {
					body.run();
				}
				catch (Throwable t) {
					failure[0] = t;
				}
				synchronized (done) {
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			while (!done[0]) done.wait();
		}
		if (failure[0] != null) throw failure[0];
	}
}
