/*
 * Plays the table through key presses and direct ball placement, checking the camera, the physics,
 * nudging, pausing, ball loss and high-score entry. Step.place takes pixels and pixels per frame
 * and shifts them into 16.16 fixed point, so a check such as velocity.y < -6 << 16 means rising
 * faster than six pixels per frame. Many checks read shown, the bracketed history of every ticker
 * label seen during frames. The tests share one emulator, so a step that changes a setting, such
 * as the table angle, puts it back before it ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 8 to 13: the table's title screen, playing, nudging, pausing, losing balls, high scores. */
public class PlayTest {
	@Test
	public void titleScreenRoamsFlashesCyclesAndStarts() throws Throwable {
		Emulator.start();
		Emulator.run(Title.class);
		Emulator.run(HashQuits.class);
		// HashQuits ends the MIDlet, so it is restarted for the tests that follow.
		assertFalse(Emulator.running());
		Emulator.restart();
	}

	public static class Title extends Step {
		public void run() {
			openTable();
			assertEquals(GameScreen.STATE_PLAY, canvas.state);
			assertFalse(game.playing);
			// Flash-bar object 0 is the lane lamp sequence; its first lamp is sampled to see it
			// flash on the title screen.
			LightSequence lanes = (LightSequence)game.flashBar.objects.get(0);
			int lowest = game.levelHeight, highest = 0;
			String lamps = "";
			// Forty samples 25 frames apart: the camera must travel more than 50 pixels between
			// its lowest and highest point, and the lamp must be seen both on and off.
			for (int i = 0; i < 40; i++) {
				frames(25);
				lowest = Math.min(lowest, game.cameraY);
				highest = Math.max(highest, game.cameraY);
				lamps += lit(lanes.lights.get(0)) ? "1" : "0";
			}
			assertTrue(highest - lowest > 50);
			assertTrue(lamps.indexOf('0') >= 0 && lamps.indexOf('1') >= 0);
			// The title screen cycles the table's name, a prompt and the stored high scores from
			// third place to first.
			assertTrue(shown.toString(), shown.toString().startsWith("[SNOWBOARD TABLE][PRESS SELECT][- Highscores -][3. entity][2. entity][1. entity]"));
			// Select starts a game on ball 1 with a zero score.
			press(GameConfig.soft3Code);
			assertTrue(game.playing);
			assertEquals(1, game.scoreBoard.ballCount);
			assertEquals(0, game.scoreBoard.score);
			press(GameConfig.starCode);
			assertEquals(GameScreen.STATE_MENU, canvas.state);
		}
	}

	public static class HashQuits extends Step {
		public void run() {
			openTable();
			press(GameConfig.hashCode);
		}
	}

	@Test
	public void launchedBallRisesUnderTheAnglesGravityAndRidesTheArch() throws Throwable {
		Emulator.start();
		Emulator.run(Launch.class);
	}

	public static class Launch extends Step {
		/**
		 * Starts a game at the angle and launches. After one frame the ball moves straight up, and
		 * by the next its upward speed has dropped by angle * 2250 fixed-point units, e.g. 17 *
		 * 2250 = 38250, a little over half a pixel per frame.
		 */
		long launchSpeed(int angle) {
			GameConfig.tableAngle = angle;
			newGame();
			// Before the launch the ball waits at the plunger's start point.
			assertEquals(game.startPoint.x, game.ball.position.x);
			press(GameConfig.soft3Code);
			frames(1);
			assertEquals(0, game.ball.velocity.x);
			long speed = -game.ball.velocity.y;
			frames(1);
			assertEquals(angle * 2250, game.ball.velocity.y + speed);
			return speed;
		}

		public void run() {
			// A steeper table launches faster. The left operand runs first, so the game left
			// running is the one at 11°, whose ball must turn left within 40 frames while still
			// above y 100.
			assertTrue(launchSpeed(17) > launchSpeed(11));
			for (int i = 0; i < 40 && game.ball.velocity.x >= 0; i++) frames(1);
			assertTrue(game.ball.velocity.x < 0);
			assertTrue(ballY() < 100);
			// null waits for a ticker label with no text, bracketed as [null]; the first ball must
			// still be in play afterwards.
			framesUntilShown(null);
			assertEquals(1, game.scoreBoard.ballCount);
			// Puts back 14°, the angle the other tests play at.
			GameConfig.tableAngle = 14;
		}
	}

	@Test
	public void bumpersAndFlippersHitTheBall() throws Throwable {
		Emulator.start();
		Emulator.run(BumpersAndFlippers.class);
	}

	public static class BumpersAndFlippers extends Step {
		public void run() {
			newGame();
			// Dropped onto a bumper at 6 pixels per frame, the ball bounces upward within 8
			// frames, scoring 1000 and adding 100 to the bonus counter.
			place(56, 104, 0, 6);
			frames(8);
			assertTrue(game.ball.velocity.y < 0);
			assertEquals(1000, game.scoreBoard.score);
			assertEquals(100, game.bonusCounter.elapsed);

			MovingBall left = (MovingBall)MovingBall.instances.get(0);
			// Resting above the left flipper, the ball falls for 9 frames before the flipper
			// swings, and 4 frames take the flipper to its limit angle, throwing the ball up
			// faster than 6 pixels per frame and to the right.
			place(62, 270, 0, 0);
			frames(9);
			canvas.keyPressed(GameConfig.soft1Code);
			frames(4);
			assertEquals(left.limit, left.angle);
			assertTrue(game.ball.velocity.y < -6 << 16);
			assertTrue(game.ball.velocity.x > 0);
			// On release the flipper falls back to its start angle before the right flipper is
			// tried.
			canvas.keyReleased(GameConfig.soft1Code);
			frames(4);
			assertEquals(left.startAngle, left.angle);

			MovingBall right = (MovingBall)MovingBall.instances.get(1);
			// The right flipper works as a mirror image and throws the ball to the left.
			place(98, 270, 0, 0);
			frames(9);
			canvas.keyPressed(GameConfig.soft2Code);
			frames(4);
			assertEquals(right.limit, right.angle);
			assertTrue(game.ball.velocity.y < -6 << 16);
			assertTrue(game.ball.velocity.x < 0);
			canvas.keyReleased(GameConfig.soft2Code);
			frames(4);
			assertEquals(right.startAngle, right.angle);
		}
	}

	@Test
	public void fastBallsStayOnTheTable() throws Throwable {
		Emulator.start();
		Emulator.run(FastBalls.class);
	}

	public static class FastBalls extends Step {
		public void run() {
			// Up the left side and over the arch, and at the tip of the left wall's bump.
			int[][] balls = { { 18, 110, -6, -19 }, { 49, 172, -11, -1 } };
			// Each case must keep the ball within the table's width and below its top edge for 40
			// frames; the failure message gives the case and position.
			for (int n = 0; n < balls.length; n++) {
				newGame();
				place(balls[n][0], balls[n][1], balls[n][2], balls[n][3]);
				for (int i = 0; i < 40; i++) {
					frames(1);
					assertTrue(n + ":" + ballX() + "," + ballY(), ballX() >= 0 && ballX() <= game.levelWidth && ballY() >= 0);
				}
			}

			// A bumper is listed only in the grid cells that it reaches.
			GameWorld field = (GameWorld)GameWorld.instances.get(0);
			// A null cell lists nothing, so the loop accepts it as well.
			ObjectList cell = field.staticGrid[1][10];
			for (int i = 0; cell != null && i < cell.size(); i++) assertNotEquals(130 << 16, ((Region)cell.get(i)).location.y);

			// A ball inside a round arch, half a pixel past its inner edge, is pushed back and bounces.
			int walls = field.walls.size();
			// A round arch is added to layer 0 at run time; the static grid must be rebuilt for
			// collisions to find it, and the wall count taken first lets it be removed again.
			new SoundEvent(field, new Vec2(80 << 16, 250 << 16), 20 << 16, 32768, 0, 179 << 16, true);
			field.buildStaticGrid(game.levelWidth, game.levelHeight + 100, game.cellSize);
			newGame();
			game.ball.position.set(new Vec2((80 << 16), (233 << 16) + 32768));
			game.ball.velocity.set(new Vec2(0, -3 << 16));
			frames(1);
			// Pushed back out to at least y 234, the ball must be moving down after one frame.
			assertTrue(ballY() + "", game.ball.velocity.y > 0 && ballY() >= 234);
			while (field.walls.size() > walls) field.walls.removeAt(walls);
			// Rebuilt after removing the added walls, so later tests use the table's own grid.
			field.buildStaticGrid(game.levelWidth, game.levelHeight + 100, game.cellSize);
		}
	}

	@Test
	public void quickNudgesWarnThenTiltUntilItWearsOff() throws Throwable {
		Emulator.start();
		Emulator.run(Tilt.class);
	}

	public static class Tilt extends Step {
		public void run() {
			newGame();
			// The three nudges come after 200 frames, one frame apart.
			frames(200);
			press(GameConfig.leftCode);
			frames(1);
			assertTrue(game.ball.velocity.x < 0);
			press(GameConfig.rightCode);
			frames(1);
			// The second quick nudge only warns; the third also pushes the ball up and tilts,
			// ending the round.
			assertEquals("BE CAREFUL", game.hud.current.text);
			press(GameConfig.upCode);
			frames(1);
			assertTrue(game.ball.velocity.y < 0);
			assertTrue(game.roundEnding);
			framesUntilShown("-  T  I  L  T  -");
			MovingBall left = (MovingBall)MovingBall.instances.get(0);
			// While tilted a flipper key does not move the flipper, and a nudge leaves no hit
			// pending.
			canvas.keyPressed(GameConfig.soft1Code);
			assertEquals(0, left.step);
			press(GameConfig.leftCode);
			assertFalse(game.hitPending);
			while (game.timerValue > 0) frames(1);
			// Once the tilt timer runs out the round resumes and the flipper answers again.
			assertFalse(game.roundEnding);
			canvas.keyPressed(GameConfig.soft1Code);
			assertNotEquals(0, left.step);
			frames(4);
			canvas.keyReleased(GameConfig.soft1Code);
			frames(4);
		}
	}

	@Test
	public void pauseShowsTheLogoAndHoldsTheBall() throws Throwable {
		Emulator.start();
		Emulator.run(Pause.class);
	}

	public static class Pause extends Step {
		/**
		 * Colour without alpha at (88, 110), the middle of the 176x220 screen.
		 */
		int centre() {
			int[] pixel = new int[1];
			screenImage.getRGB(pixel, 0, 1, 88, 110, 1, 1);
			return pixel[0] & 0xFFFFFF;
		}

		public void run() {
			newGame();
			press(GameConfig.soft3Code);
			frames(3);
			// Hiding the canvas pauses: the ball's y stays the same for 10 frames and the centre
			// of the screen turns grey 0x808080.
			canvas.hideNotify();
			long y = game.ball.position.y;
			frames(10);
			assertEquals(y, game.ball.position.y);
			assertEquals(0x808080, centre());
			// Select resumes; within two frames the ball moves again and the grey is gone.
			press(GameConfig.soft3Code);
			frames(2);
			assertNotEquals(y, game.ball.position.y);
			assertNotEquals(0x808080, centre());

			// The ball is sent up onto the ramp, layer 1, where select still pauses and resumes.
			place(130, 220, 0, -8);
			frames(4);
			assertEquals(1, GameWorld.currentIndex);
			press(GameConfig.soft3Code);
			assertTrue(game.paused);
			press(GameConfig.soft3Code);
			assertFalse(game.paused);
		}
	}

	@Test
	public void lostBallsShootAgainPayTheBonusAndEndTheGame() throws Throwable {
		Emulator.start();
		Emulator.run(BallLost.class);
	}

	public static class BallLost extends Step {
		/**
		 * The level buffer's colour under the drain, taken before any ball has been drawn there.
		 */
		int background;

		/** The level buffer's pixel where a drained ball is held. */
		int underDrain() {
			int[] pixel = new int[1];
			// Read from the level buffer rather than the screen, so a ball image left behind in
			// the buffer would show up here.
			game.levelBuffer.getRGB(pixel, 0, 1, 80, 311, 1, 1);
			return pixel[0];
		}

		/** Launches, lets the ball score from a bumper or a lane, then drains it: no image of it stays. */
		void playAndDrain(int x, int y) {
			press(GameConfig.soft3Code);
			frames(2);
			place(x, y, 0, 5);
			frames(10);
			drain();
			assertEquals(background, underDrain());
		}

		public void run() {
			newGame();
			background = underDrain();
			press(GameConfig.soft3Code);
			frames(2);
			// A ball drained just after launch is given back: SHOOT AGAIN, and the ball count
			// stays at 1.
			drain();
			framesUntilShown("SHOOT AGAIN");
			assertEquals(1, game.scoreBoard.ballCount);

			// The bumper pays 1000 and its 100 bonus is paid at x3, so the score is 1000 + 300 =
			// 1300; afterwards the multiplier is back at 1 and the first bonus lamp is off.
			game.setMultiplier(3);
			playAndDrain(56, 104);
			assertTrue(shown.toString(), shown.toString().indexOf("[BONUS][100][x3][300]") > 0);
			assertEquals(1300, game.scoreBoard.score);
			assertEquals(2, game.scoreBoard.ballCount);
			assertEquals(1, game.multiplier);
			assertFalse(lit(game.bonusFlag1));

			// A top lane scores without adding bonus, so the ticker ends with NO BONUS and then an
			// empty label.
			playAndDrain(60, 30);
			assertTrue(shown.toString(), shown.toString().endsWith("[NO BONUS][null]"));
			assertEquals(3, game.scoreBoard.ballCount);
			// The third ball ends the game: 1300 + 5000 from the lane + 1000 from the bumper + its
			// 100 bonus at x1 gives the final 7,400, then GAME OVER.
			playAndDrain(56, 104);
			framesUntilShown("GAME OVER");
			assertTrue(shown.toString(), shown.toString().endsWith("[BONUS][100][x1][100][7,400][GAME OVER]"));
			assertFalse(game.playing);
		}
	}

	@Test
	public void newHighscoreTakesAMultiTapName() throws Throwable {
		Emulator.start();
		Emulator.run(NewHighscore.class);
	}

	public static class NewHighscore extends Step {
		public void run() {
			newGame();
			for (int ball = 1; ball <= 3; ball++) {
				press(GameConfig.soft3Code);
				frames(2);
				// Only the third ball adds 20,000,000; with 1000 from each of the first two the
				// total is the 20,002,000 checked later.
				game.scoreBoard.onEvent(ball == 3 ? 20000000 : 1000);
				drain();
			}
			framesUntilShown("> NEW HIGHSCORE <");
			// The first key shows only the cursor in the name field; typing starts with the next
			// key.
			press(50);
			assertEquals("|", game.nameEntry.textField.text);
			framesUntilShown("|");
			// Repeated 2s cycle one letter in place (a, b, c), 3 starts a new letter d, -8 takes
			// it away leaving the cursor, and 4 adds g.
			int[] keys = { 50, 50, 50, 51, -8, 52 };
			String typed = "";
			for (int i = 0; i < keys.length; i++) {
				press(keys[i]);
				frames(1);
				typed += game.hud.current.text + " ";
			}
			assertEquals("a b c cd c| cg ", typed);
			// A full name takes no more letters: a new key pressed twice changes none.
			int[] more = { 53, 54, 55, 56, 57, 53, 54, 55, 50, 50 };
			// Ten letters fill the name, so the last two presses of 2 change nothing.
			for (int i = 0; i < more.length; i++) press(more[i]);
			assertEquals("cgjmptwjmp", game.nameEntry.textField.text);
			// Select confirms the name, which is stored as the best score.
			press(-5);
			framesUntilShown("Thank you!");
			HighscoreEntry best = (HighscoreEntry)HighscoreStore.getTopScores().get(0);
			assertEquals("cgjmptwjmp", best.name);
			assertEquals(20002000, best.score);
			press(GameConfig.starCode);
			canvas.menu.setItems(canvas.menu.mainMenuItems);
			// From main row 0, three presses down reach High scores, whose first place is row 2.
			for (int i = 0; i < 3; i++) press(-2);
			press(-5);
			canvas.paint(screen);
			assertEquals("1. cgjmptwjmp", canvas.menu.highscoreItems[2].label);
			assertEquals("20,002,000", canvas.menu.highscoreItems[2].hint);
		}
	}
}
