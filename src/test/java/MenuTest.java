/*
 * Drives the menus with key presses inside the running game and checks the cursor, the rows shown
 * and the settings they change. Each test runs one step class on the emulator's event thread. Each
 * MenuStep forces the menu state and the main menu before its steps; press(-2) moves down,
 * press(-1) moves up and press(-5) selects. All tests share one emulator and GameConfig's static
 * settings, so steps either put keys back by hand or cycle an option until it has the value they
 * need. Quit and Restored sit on either side of a restart, to check what the record store carries
 * across it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 2 to 7: the menus, the options, key config, high scores, hints and quitting. */
public class MenuTest {
	/** A step that starts on the main menu with the cursor on its first row. */
	public abstract static class MenuStep extends Step {
		/**
		 * Read once when the step is built; run() only swaps this menu's item list.
		 */
		PinballMenu menu = canvas.menu;

		public void run() {
			// A previous step may have left the table open, so the menu state is forced before
			// anything else.
			if (canvas.state != GameScreen.STATE_MENU) canvas.setState(GameScreen.STATE_MENU);
			menu.setItems(menu.mainMenuItems);
			steps();
		}

		abstract void steps();

		/** Moves down to the row and selects it. */
		void choose(int row) {
			while (menu.selectedIndex != row) press(-2);
			press(-5);
			// Paints once after the selection, as the canvas would before the next key.
			canvas.paint(screen);
		}

		String hint(int row) {
			// The text shown beside a row, such as an option's current value or a key's name.
			return menu.currentItems[row].hint;
		}
	}

	@Test
	public void mainMenuWrapsSkipsAndOpens() throws Throwable {
		Emulator.start();
		Emulator.run(MainMenu.class);
	}

	public static class MainMenu extends MenuStep {
		void steps() {
			// Up from row 0 wraps to row 4, the last main-menu row, and down from row 4 wraps back
			// to 0.
			press(-1);
			assertEquals(4, menu.selectedIndex);
			press(-2);
			assertEquals(0, menu.selectedIndex);
			choose(1);
			assertSame(menu.optionsMenuItems, menu.currentItems);
			// The spacer between Autohide display and Main menu cannot be chosen.
			while (menu.selectedIndex != 4) press(-2);
			// From row 4 one press down jumps over the spacer at 5 to row 6, and one press up from
			// 6 jumps back to 4.
			press(-2);
			assertEquals(6, menu.selectedIndex);
			press(-1);
			assertEquals(4, menu.selectedIndex);
			// Setting the items directly returns to the main menu without using the options' Main
			// menu row.
			menu.setItems(menu.mainMenuItems);
			choose(0);
			assertEquals(GameScreen.STATE_PLAY, canvas.state);
			// In play the star key leaves the table for the menu.
			press(GameConfig.starCode);
			assertEquals(GameScreen.STATE_MENU, canvas.state);
		}
	}

	@Test
	public void optionsCycleAndShowTheirValues() throws Throwable {
		Emulator.start();
		Emulator.run(Options.class);
	}

	public static class Options extends MenuStep {
		void steps() {
			choose(1);
			// Each option is chosen three times and its hint recorded after each choice; the
			// expected strings repeat the cycle, so any start matches, e.g. from 11° the recorded
			// angles read "14° 17° 11° ".
			String angles = "", balls = "";
			for (int i = 0; i < 3; i++) {
				choose(1);
				angles += hint(1) + " ";
				choose(2);
				balls += hint(2) + " ";
			}
			assertTrue(("11° 14° 17° 11° 14° ").indexOf(angles) >= 0);
			assertTrue(("3 5 7 3 5 ").indexOf(balls) >= 0);
			// Both flags are read before toggling, so the checks hold whichever value they start
			// from.
			boolean sound = GameConfig.soundEnabled, autohide = GameConfig.hintsEnabled;
			choose(3);
			assertEquals(!sound, GameConfig.soundEnabled);
			assertEquals(sound ? "off" : "on", hint(3));
			choose(4);
			assertEquals(!autohide, GameConfig.hintsEnabled);
			assertEquals(autohide ? "off" : "on", hint(4));
			// Row 6 goes back to the main menu with the cursor on row 1, the Options row it came
			// from.
			choose(6);
			assertSame(menu.mainMenuItems, menu.currentItems);
			assertEquals(1, menu.selectedIndex);
		}
	}

	@Test
	public void keyConfigTakesTheNextKeyForEveryRow() throws Throwable {
		Emulator.start();
		Emulator.run(KeyConfig.class);
	}

	public static class KeyConfig extends MenuStep {
		void steps() {
			// Options row 0 opens the key list.
			choose(1);
			choose(0);
			assertSame(menu.controlItems, menu.currentItems);
			// For each row the next key pressed becomes its binding and its name becomes the row's
			// hint; the bound array lists the fields in row order, so rows 0 to 7 set soft1,
			// soft2, left, up, right, soft3, star and hash.
			int[] keys = { 49, 51, 52, 53, 54, 55, 48, 57 };
			for (int row = 0; row < keys.length; row++) {
				choose(row);
				press(keys[row]);
				assertEquals(GameConfig.keyName(keys[row]), hint(row));
			}
			int[] bound = { GameConfig.soft1Code, GameConfig.soft2Code, GameConfig.leftCode, GameConfig.upCode,
					GameConfig.rightCode, GameConfig.soft3Code, GameConfig.starCode, GameConfig.hashCode };
			assertEquals(java.util.Arrays.toString(keys), java.util.Arrays.toString(bound));
			// Row 8 of the key list returns to the options menu.
			choose(8);
			assertSame(menu.optionsMenuItems, menu.currentItems);

			// The table obeys the new keys: 7 starts a game, 1 swings the left flipper, 0 returns to the menu.
			menu.setItems(menu.mainMenuItems);
			choose(0);
			press(55);
			assertTrue(game.playing);
			// Flipper 0 starts to swing on the new soft1 key; its step is non-zero while it moves.
			MovingBall left = (MovingBall)MovingBall.instances.get(0);
			canvas.keyPressed(49);
			assertNotEquals(0, left.step);
			// Frames after the press and after the release let the flipper swing up and fall back
			// before the table is left.
			frames(4);
			canvas.keyReleased(49);
			frames(4);
			press(48);
			assertEquals(GameScreen.STATE_MENU, canvas.state);
			// The default bindings are restored by hand so later tests in the same emulator can
			// press the usual keys.
			GameConfig.soft1Code = -6;
			GameConfig.soft2Code = -7;
			GameConfig.leftCode = -3;
			GameConfig.upCode = -1;
			GameConfig.rightCode = -4;
			GameConfig.soft3Code = -5;
			GameConfig.starCode = 42;
			GameConfig.hashCode = 35;
		}
	}

	@Test
	public void highscoresShowTheTopThreeForTheSettings() throws Throwable {
		Emulator.start();
		Emulator.run(Highscores.class);
	}

	public static class Highscores extends MenuStep {
		void steps() {
			// Options are cycled until the table has 5 balls at 17°, the settings whose list the
			// assertions below expect to hold the added score.
			choose(1);
			while (GameConfig.ballCount != 5) choose(2);
			while (GameConfig.tableAngle != 17) choose(1);
			// The score lands between 20,000,000 and 10,000,000, and its overlong name must come
			// back shortened to fit its row.
			HighscoreStore.addScore("a name far too wide for its row", 15000000);
			choose(6);
			choose(3);
			assertSame(menu.highscoreItems, menu.currentItems);
			// The top three take rows 2 to 4, with scores grouped by commas.
			assertEquals("20,000,000", hint(2));
			assertEquals("15,000,000", hint(3));
			assertEquals("10,000,000", hint(4));
			assertEquals("1. entity", menu.highscoreItems[2].label);
			String shortened = menu.highscoreItems[3].label;
			assertTrue(shortened.startsWith("2. a name"));
			assertTrue(shortened.length() < "2. a name far too wide for its row".length());
			// Row 6 returns to the main menu with the cursor on High scores, row 3.
			choose(6);
			assertSame(menu.mainMenuItems, menu.currentItems);
			assertEquals(3, menu.selectedIndex);
		}
	}

	@Test
	public void hintsListReturnsToTheMainMenu() throws Throwable {
		Emulator.start();
		Emulator.run(Hints.class);
	}

	public static class Hints extends MenuStep {
		void steps() {
			// The hint list opens with the cursor on its last row, so a single select returns to
			// the main menu at row 2.
			choose(2);
			assertSame(menu.hintItems, menu.currentItems);
			assertEquals(menu.hintItems.length - 1, menu.selectedIndex);
			press(-5);
			assertSame(menu.mainMenuItems, menu.currentItems);
			assertEquals(2, menu.selectedIndex);
		}
	}

	@Test
	public void quitSavesWhatTheNextStartRestores() throws Throwable {
		Emulator.start();
		// Quit ends the MIDlet, and restart runs it again in the same emulator, whose in-memory
		// record store still holds what was saved.
		Emulator.run(Quit.class);
		assertFalse(Emulator.running());
		Emulator.restart();
		Emulator.run(Restored.class);
	}

	public static class Quit extends MenuStep {
		void steps() {
			// Sets 7 balls, 11° and sound off, then in the key list binds row 6, the star key, to
			// code -4, backs out to the main menu, adds a score and quits from main row 4.
			choose(1);
			while (GameConfig.ballCount != 7) choose(2);
			while (GameConfig.tableAngle != 11) choose(1);
			if (GameConfig.soundEnabled) choose(3);
			choose(0);
			choose(6);
			press(-4);
			choose(8);
			choose(6);
			// Added after the settings are final, so Restored, running with the same settings,
			// finds it in first place.
			HighscoreStore.addScore("kept", 50000000);
			choose(4);
		}
	}

	public static class Restored extends Step {
		public void run() {
			assertEquals(7, GameConfig.ballCount);
			assertEquals(11, GameConfig.tableAngle);
			assertFalse(GameConfig.soundEnabled);
			assertEquals(-4, GameConfig.starCode);
			// The rebound star row shows its new key by name: code -4 reads as RIGHT.
			assertEquals("RIGHT", canvas.menu.controlItems[6].hint);
			HighscoreEntry best = (HighscoreEntry)HighscoreStore.getTopScores().get(0);
			assertEquals("kept", best.name);
			assertEquals(50000000, best.score);
		}
	}
}
