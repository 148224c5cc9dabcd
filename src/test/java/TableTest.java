/*
 * Checks the table's features by placing the ball where each one sits, running frames and reading
 * lamps, scores and ticker text. Each TableStep starts a new game and puts the mode chooser back
 * to its first mode; its helpers roll through the lanes, hit a bumper, ride the ramp and find a
 * hole's trigger by walking a layer's walls. Ball positions are given in pixels. Some steps fix
 * PseudoRandom.seed so random rolls come out the same each run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs 14 to 18: the table's features, reached by the ball. */
public class TableTest {
	/** A step on a new game, with the table's parts at hand. */
	public abstract static class TableStep extends Step {
		/**
		 * Flash-bar object 0 is the lane lamp sequence, 3 the bonus wheel and 4 the dodge game;
		 * the lanes' parent is the mode chooser.
		 */
		LightSequence lanes = (LightSequence)game.flashBar.objects.get(0);
		Chooser modes = (Chooser)lanes.parent;
		DodgeGame dodge = (DodgeGame)game.flashBar.objects.get(4);
		BonusWheel wheel = (BonusWheel)game.flashBar.objects.get(3);
		/**
		 * Pixel centres of the three bumpers, indexed as the dodge game numbers its vultures.
		 */
		int[][] bumpers = { { 56, 130 }, { 96, 130 }, { 76, 160 } };

		public void run() {
			newGame();
			// The slingshots' choice outlives a game: start from the first mode, the dodge game.
			modes.onEvent(0);
			steps();
		}

		abstract void steps();

		/** Rolls the ball down through each unlit top lane, then lets it rest at the plunger. */
		void rollThroughUnlitLanes() {
			for (int lane = 0; lane < 3; lane++) {
				// Bit n of the pattern is lane n's lamp; only unlit lanes are rolled, so all three
				// end lit.
				if (((lanes.pattern >> lane) & 1) == 0) {
					// Lanes lie 28 pixels apart, at x 60, 88 and 116.
					place(60 + lane * 28, 30, 0, 3);
					frames(8);
				}
			}
			// The ball rests at the plunger for 25 frames while whatever the completed lanes set
			// off runs.
			place(165, 313, 0, 0);
			frames(25);
		}

		void hitBumper(int bumper) {
			// Starts 26 pixels above the bumper, falling at 6 pixels per frame, so it strikes
			// within the 8 frames.
			place(bumpers[bumper][0], bumpers[bumper][1] - 26, 0, 6);
			frames(8);
		}

		/** Sends the ball up the ramp, runs frames until it is back on the playfield and rests it at the plunger. */
		void rideRamp() {
			// 18 pixels per frame up at x 130 carries the ball onto layer 1; the loop then waits
			// up to 100 frames for its return to layer 0.
			place(130, 220, 0, -18);
			frames(4);
			assertEquals(1, GameWorld.currentIndex);
			for (int i = 0; i < 100 && GameWorld.currentIndex == 1; i++) frames(1);
			assertEquals(0, GameWorld.currentIndex);
			place(165, 313, 0, 0);
		}

		/** The trigger line of the layer that sends to an actor of the class. */
		DelayedTrigger hole(int layer, Class next) {
			// Returns the DelayedTrigger owning a wall of the layer whose next actor is of the
			// class, or null if no wall has one.
			ObjectList walls = ((GameWorld)GameWorld.instances.get(layer)).walls;
			for (int i = 0; i < walls.size(); i++) {
				SpriteNode owner = ((Region)walls.get(i)).owner;
				if (owner instanceof DelayedTrigger && next.isInstance(((DelayedTrigger)owner).next)) return (DelayedTrigger)owner;
			}
			return null;
		}

		String lamps(ObjectList lights) {
			String pattern = "";
			// One digit per lamp, 1 for lit, in list order.
			for (int i = 0; i < lights.size(); i++) pattern += lit(lights.get(i)) ? "1" : "0";
			return pattern;
		}
	}

	@Test
	public void scriptedSpritesAndUnwiredSequencesRunTheirCommands() throws Throwable {
		Emulator.start();
		Emulator.run(Scripts.class);
	}

	/** A sprite sheet of four frames, each in its own colour, run by a script as a lamp may be. */
	public static class Scripts extends Step {
		/**
		 * Frame i of the sheet is filled with colours[i], so the colour at the target's centre
		 * tells which frame was drawn.
		 */
		int[] colours = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00 };
		Image target = Image.createImage(8, 8);

		/** The frames that the sprite draws in the next ticks, -1 for none. */
		String drawn(AnimatedSprite sprite, int ticks) {
			String frames = "";
			int[] pixel = new int[1];
			for (int tick = 0; tick < ticks; tick++) {
				Graphics g = target.getGraphics();
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, 8, 8);
				sprite.paint(g, 0, 0);
				target.getRGB(pixel, 0, 1, 4, 4, 1, 1);
				int frame = -1;
				for (int i = 0; i < colours.length; i++) if ((pixel[0] & 0xFFFFFF) == colours[i]) frame = i;
				frames += frame + " ";
			}
			return frames;
		}

		public void run() {
			Image sheet = Image.createImage(32, 8);
			Graphics g = sheet.getGraphics();
			for (int i = 0; i < colours.length; i++) {
				g.setColor(colours[i]);
				g.fillRect(i * 8, 0, 8, 8);
			}
			final StringBuffer heard = new StringBuffer();
			AnimatedSprite sprite = new AnimatedSprite(sheet, 8, 8, new int[][] { { 1, AnimatedSprite.CMD_NOTIFY, 2, AnimatedSprite.CMD_JUMP, 0 }, { 3, AnimatedSprite.CMD_END, 0, 0, 0 } });
			sprite.setListener(new Actor() {
				public void onEvent(long event) {
					heard.append(event).append(' ');
				}
			});
			sprite.startSequence();
			assertEquals("1 2 1 2 ", drawn(sprite, 4));
			assertEquals("-4 -4 -2 -4 ", heard.toString());

			// Saved and loaded while its script runs, it goes on with the script.
			AnimatedSprite copy = new AnimatedSprite();
			try {
				// The sheet is registered before the sprite's entry is built and read into the
				// copy; clearing the registry afterwards keeps both entries out of any later save.
				new ResourceEntry(sheet, "sheet");
				copy.load(new SaveReader(new ResourceEntry(sprite).data));
			}
			catch (IOException e) {
				throw new AssertionError(e);
			}
			ResourceEntry.clearRegistry();
			// The copy goes on with the script from where the sprite stood, drawing 1 then 2.
			assertEquals("1 2 ", drawn(copy, 2));

			// At its end the script draws nothing more.
			sprite.setSequence(1);
			assertEquals("3 -1 -1 ", drawn(sprite, 3));

			// A sequence with no output takes the set event.
			LightSequence unwired = new LightSequence(null, 0, 3, 0, 7);
			// With no output, the set event still sets bit 0 of the pattern.
			unwired.onEvent(LightSequence.EVENT_SET);
			assertEquals(1, unwired.pattern);
		}
	}

	@Test
	public void lanesLightRotateAndStartTheChosenMode() throws Throwable {
		Emulator.start();
		Emulator.run(Lanes.class);
	}

	public static class Lanes extends TableStep {
		void steps() {
			// The left lane at x 60 pays 5000 and lights the first lamp.
			place(60, 30, 0, 3);
			frames(8);
			assertEquals(5000, game.scoreBoard.score);
			place(165, 313, 0, 0);
			frames(25);
			assertEquals("100", lamps(lanes.lights));
			// A flipper press rotates the lit lamps one place: 100 becomes 010.
			canvas.keyPressed(GameConfig.soft1Code);
			frames(4);
			canvas.keyReleased(GameConfig.soft1Code);
			frames(4);
			assertEquals("010", lamps(lanes.lights));

			// A ball moving left past x 34 switches the chooser to mode 1, the lane bonus; the two
			// unlit lanes pay 5000 each and the full set 250,000, so 5000 + 10,000 + 250,000 =
			// 265,000.
			place(34, 250, -3, 2);
			frames(4);
			assertEquals(1, modes.index);
			rollThroughUnlitLanes();
			assertEquals("000", lamps(lanes.lights));
			framesUntilShown("250,000");
			assertTrue(shown.toString().endsWith("[LANE BONUS][250,000]"));
			assertEquals(265000, game.scoreBoard.score);

			// A ball moving right past x 126 switches back to mode 0, and completing the lanes
			// starts the dodge game with 9 rounds left.
			place(126, 250, 3, 2);
			frames(4);
			assertEquals(0, modes.index);
			rollThroughUnlitLanes();
			assertEquals(9, dodge.roundsLeft);
			framesUntilShown("- DODGE VULTURES -");
		}
	}

	@Test
	public void litVultureScoresMillionsUntilTheBallIsLost() throws Throwable {
		Emulator.start();
		Emulator.run(Dodge.class);
	}

	public static class Dodge extends TableStep {
		void steps() {
			// A fixed seed makes the vulture rolls repeatable.
			PseudoRandom.seed = 3000;
			// Unlit lanes are rolled to start the dodge game.
			rollThroughUnlitLanes();
			assertEquals(9, dodge.roundsLeft);
			int score = game.scoreBoard.score;
			// A bumper that is not the lit vulture scores only its own 1000.
			hitBumper((dodge.currentVulture + 1) % 3);
			assertEquals(score + 1000, game.scoreBoard.score);
			String seen = "";
			// Each hit on the lit vulture counts a million and moves the light to another bumper;
			// with this seed the three hits visit all three bumpers.
			for (int hit = 1; hit <= 3; hit++) {
				int lit = dodge.currentVulture;
				assertEquals(lit == 0 ? "100" : lit == 1 ? "010" : "001", lamps(dodge.vultures));
				seen += lit;
				hitBumper(lit);
				assertEquals(hit, dodge.millions);
				assertTrue(dodge.currentVulture != lit);
			}
			assertTrue(seen.indexOf('0') >= 0 && seen.indexOf('1') >= 0 && seen.indexOf('2') >= 0);
			// 6,000,000 from the three vulture hits plus 1000 for each of the four bumper hits.
			assertEquals(score + 6004000, game.scoreBoard.score);
			// Losing the ball ends dodge and shows its total; afterwards the lit vulture pays only
			// the bumper's 1000.
			drain();
			assertTrue(shown.toString(), shown.toString().indexOf("[DODGE TOTAL: 6 MILLION]") >= 0);
			score = game.scoreBoard.score;
			hitBumper(dodge.currentVulture);
			assertEquals(score + 1000, game.scoreBoard.score);
		}
	}

	@Test
	public void dodgeEndsWhenItsRoundsRunOut() throws Throwable {
		Emulator.start();
		Emulator.run(DodgeRounds.class);
	}

	public static class DodgeRounds extends TableStep {
		void steps() {
			rollThroughUnlitLanes();
			// Ten timeouts' worth of frames outlast the 9 rounds, so dodge ends with no millions.
			frames(DodgeGame.TIMEOUT * 10);
			assertTrue(dodge.roundsLeft < 0);
			assertTrue(shown.toString(), shown.toString().indexOf("[DODGE TOTAL: 0 MILLION]") >= 0);
			int score = game.scoreBoard.score;
			hitBumper(dodge.currentVulture);
			assertEquals(score + 1000, game.scoreBoard.score);
		}
	}

	@Test
	public void jackpotHoleHoldsPaysAndKicksTheBall() throws Throwable {
		Emulator.start();
		Emulator.run(Jackpot.class);
	}

	public static class Jackpot extends TableStep {
		void steps() {
			// The jackpot total is static and outlives games, so it is zeroed first.
			JackpotController.jackpotTotal = 0;
			// Two bumper hits at 1000 each fill the jackpot and light its lamp, reached as the
			// parent of the controller behind layer 0's jackpot hole.
			hitBumper(0);
			hitBumper(1);
			TargetToggle lamp = (TargetToggle)((JackpotController)hole(0, JackpotController.class).next).parent;
			assertTrue(lit(lamp));
			int score = game.scoreBoard.score;
			// Sent up at x 28 into the hole, the ball is held with its y unchanged for 20 frames,
			// is paid the 1000 jackpot, then is kicked downward.
			place(28, 130, 0, -6);
			frames(6);
			int y = ballY();
			frames(20);
			assertEquals(y, ballY());
			framesUntilShown("WATCH OUT!");
			assertTrue(shown.toString().endsWith("[- JACKPOT -][1,000][1,000][WATCH OUT!]"));
			assertEquals(score + 1000, game.scoreBoard.score);
			assertFalse(lit(lamp));
			framesUntilShown(null);
			frames(2);
			assertTrue(game.ball.velocity.y > 0);
			// A second visit finds the jackpot empty.
			place(28, 130, 0, -6);
			framesUntilShown("JACKPOT IS EMPTY");
		}
	}

	@Test
	public void wheelHoleRollsAnAwardAndKicksTheBall() throws Throwable {
		Emulator.start();
		Emulator.run(Wheel.class);
	}

	public static class Wheel extends TableStep {
		void steps() {
			// This seed rolls BONUS x3.
			PseudoRandom.seed = 35000;
			// Sent up at x 128 into the wheel hole, the ball is held the same way while the wheel
			// rolls.
			place(128, 130, 0, -6);
			frames(6);
			int y = ballY();
			frames(20);
			assertEquals(y, ballY());
			assertEquals(3, game.multiplier);
			// x3 lights the first two bonus flags, and afterwards the award bag holds no award of
			// group 1.
			assertTrue(lit(game.bonusFlag1) && lit(game.bonusFlag2) && !lit(game.bonusFlag3));
			for (int i = 0; i < wheel.awardBag.size(); i++) assertTrue(((BonusAward)wheel.awardBag.get(i)).group != 1);
			framesUntilShown("WATCH OUT!");
			assertTrue(shown.toString().indexOf("[- WHEEL OF FORTUNE -]") >= 0);
			assertTrue(shown.toString().endsWith("[BONUS x3][BONUS x3][BONUS x3][WATCH OUT!]"));
			framesUntilShown(null);
			frames(2);
			assertTrue(game.ball.velocity.y > 0);
		}
	}

	@Test
	public void wheelAwardsScoreAddABallAndCloseTheSideLane() throws Throwable {
		Emulator.start();
		Emulator.run(WheelAwards.class);
	}

	public static class WheelAwards extends TableStep {
		void steps() {
			int balls = game.ballsPerGame;
			// Awards are applied directly: 9 adds a ball, 0 pays 100,000 and 6 closes the side
			// lane, which keeps a ball dropped at (10, 226) above y 250; after the next drain the
			// lane is open again.
			wheel.bonusList[9].apply(game);
			assertEquals(balls + 1, game.ballsPerGame);
			wheel.bonusList[0].apply(game);
			assertEquals(100000, game.scoreBoard.score);
			wheel.bonusList[6].apply(game);
			place(10, 226, 0, 3);
			frames(30);
			assertTrue(ballY() < 250);
			drain();
			assertEquals(2, game.scoreBoard.ballCount);
			place(10, 226, 0, 3);
			frames(30);
			assertTrue(ballY() > 250);
		}
	}

	@Test
	public void rampTakesTheBallOverTheUpperLayerAndPaysGoals() throws Throwable {
		Emulator.start();
		Emulator.run(Ramp.class);
	}

	public static class Ramp extends TableStep {
		void steps() {
			// 8 pixels per frame up reaches layer 1 and returns within 30 frames without paying
			// anything.
			place(130, 220, 0, -8);
			frames(4);
			assertEquals(1, GameWorld.currentIndex);
			frames(30);
			assertEquals(0, GameWorld.currentIndex);
			assertEquals(0, game.scoreBoard.score);
			// The fourth object of the ramp exit's timed group is the sound that must be playing
			// after each ride.
			SoundEffect sound = (SoundEffect)((TimedEventGroup)hole(1, TimedEventGroup.class).next).objects.get(3);
			for (int ramp = 1; ramp <= 3; ramp++) {
				rideRamp();
				assertTrue(sound.sound.playing);
				sound.sound.stop();
			}
			// Each of the three rides pays 10,000 and the third also a million: 30,000 + 1,000,000
			// = 1,030,000.
			framesUntilShown("1 MILLION");
			assertTrue(shown.toString().indexOf("[RAMP][10,000]") >= 0);
			assertEquals(1030000, game.scoreBoard.score);
		}
	}

	@Test
	public void ballsThatCrossTheRampMouthStayOnTheLevel() throws Throwable {
		Emulator.start();
		Emulator.run(RampMouth.class);
	}

	public static class RampMouth extends TableStep {
		void steps() {
			// Close to the channel's left wall, too weak to rise past the mouth, and fast along
			// the outer wall.
			int[][] balls = { { 124, -2, -7 }, { 130, 0, -2 }, { 134, 0, -16 } };
			for (int n = 0; n < balls.length; n++) {
				newGame();
				place(balls[n][0], 206, balls[n][1], balls[n][2]);
				// While on the ramp layer the ball must stay within the table's width and above
				// its bottom edge, and after 80 frames it must be back on layer 0.
				for (int i = 0; i < 80; i++) {
					frames(1);
					if (GameWorld.currentIndex == 1) assertTrue(n + ":" + ballX() + "," + ballY(), ballX() >= 0 && ballX() <= game.levelWidth && ballY() <= game.levelHeight);
				}
				assertEquals(n + ":" + ballX() + "," + ballY(), 0, GameWorld.currentIndex);
			}
		}
	}

	@Test
	public void newGameStartsWithoutTheLastGamesBonusAndRampCount() throws Throwable {
		Emulator.start();
		Emulator.run(NewGame.class);
	}

	public static class NewGame extends TableStep {
		void steps() {
			// The bumper adds 100 bonus and two rides count toward the ramp goal; the new game
			// clears both, so its first ride pays 10,000 alone.
			hitBumper(0);
			rideRamp();
			rideRamp();
			assertEquals(100, game.bonusCounter.elapsed);
			newGame();
			assertEquals(0, game.bonusCounter.elapsed);
			rideRamp();
			assertEquals(10000, game.scoreBoard.score);
		}
	}
}
