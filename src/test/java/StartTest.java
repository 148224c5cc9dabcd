/*
 * Launches the emulator fresh and checks that the cover comes first, that the menu follows no
 * sooner than three seconds after launch, and that the table loaded with its expected layers,
 * flippers, ball and lamp groups. Emulator launches only once per JVM, so the state check holds
 * only when this test is the first to start it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/** Job 1: the cover with its loading progress, then the menu, with the table from table.bin. */
public class StartTest {
	@Test
	public void coverGivesWayToTheMenuWithTheTableLoaded() throws Throwable {
		long start = System.currentTimeMillis();
		Emulator.launch();
		// Just after launch the game is still on state 1, the cover, not yet on the menu at state
		// 2.
		assertEquals(1, Emulator.state());
		Emulator.run(CoverShows.class);
		Emulator.start();
		assertTrue(System.currentTimeMillis() - start >= 3000);
		Emulator.run(TableLoaded.class);
	}

	public static class CoverShows implements Runnable {
		public void run() {
			assertNotNull(GameScreen.instance.coverImage);
			// Paints the cover into a device-sized image on the event thread, to check that
			// painting works while the cover shows.
			GameScreen.instance.paint(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics());
		}
	}

	public static class TableLoaded extends Step {
		public void run() {
			assertNotNull(canvas.menu);
			assertEquals(canvas.menu.mainMenuItems, canvas.menu.currentItems);
			assertEquals(2, GameWorld.instances.size());
			assertEquals(2, MovingBall.instances.size());
			assertEquals(4 << 16, game.ball.radius);
			assertEquals(8, game.flashBar.objects.size());
			assertTrue(game.levelHeight > 220);

			// Saved twice, the archive holds the same entries.
			ByteArrayOutputStream first = new ByteArrayOutputStream(), second = new ByteArrayOutputStream();
			try {
				// Registers one extra entry, then saves twice; identical bytes show that saving
				// leaves the entries unchanged. The registry is cleared afterwards.
				new ResourceEntry(new Bounds(1, 2, 3, 4));
				ResourceStore.saveEntries(first);
				ResourceStore.saveEntries(second);
			}
			catch (IOException e) {
				throw new AssertionError(e);
			}
			ResourceEntry.clearRegistry();
			assertArrayEquals(first.toByteArray(), second.toByteArray());
		}
	}
}
