import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A test step, run by Emulator inside the game: it presses keys through GameScreen and runs frames
 * the way the canvas does, painting into a screen of the device's size.
 */
public abstract class Step implements Runnable {
	GameScreen canvas = GameScreen.instance;
	BallGameScreen game = GameScreen.instance.game;
	Image screenImage = Image.createImage(176, 220);
	Graphics screen = screenImage.getGraphics();
	/** Every label that the ticker showed during frames, in brackets. */
	StringBuffer shown = new StringBuffer();
	ScoreLabel lastShown;

	void press(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	/** One frame as the canvas runs it while playing: the frame events and update, then the paint. */
	void frames(int count) {
		for (int i = 0; i < count; i++) {
			canvas.run();
			game.paint(screen);
			if (game.hud.current != lastShown) {
				lastShown = game.hud.current;
				shown.append("[").append(lastShown.text).append("]");
			}
		}
	}

	/** Runs frames until the ticker shows the text, now or later, and fails if it never does. */
	void framesUntilShown(String text) {
		frames(1);
		int from = shown.toString().lastIndexOf("[");
		for (int i = 0; shown.toString().indexOf("[" + text + "]", from) < 0; i++) {
			if (i > 3000) throw new AssertionError(text + " never showed in " + shown);
			frames(1);
		}
	}

	/** Opens the table's title screen from the main menu. */
	void openTable() {
		if (canvas.state == GameScreen.STATE_PLAY) press(GameConfig.starCode);
		canvas.menu.setItems(canvas.menu.mainMenuItems);
		press(-5);
	}

	/** Opens the table and starts a game there. */
	void newGame() {
		openTable();
		press(GameConfig.soft3Code);
	}

	/** Puts the ball at a pixel position of the table with a velocity in pixels per frame. */
	void place(int x, int y, int vx, int vy) {
		game.ball.position.set(new Vec2(x << 16, y << 16));
		game.ball.velocity.set(new Vec2(vx << 16, vy << 16));
	}

	/** Drops the ball between the flippers and runs frames until a ball waits at the plunger or the game is over. */
	void drain() {
		place(80, 300, 0, 4);
		frames(3);
		for (int i = 0; game.playing && game.ball.position.x != game.startPoint.x; i++) {
			if (i > 3000) throw new AssertionError("no ball was served after " + shown);
			frames(1);
		}
	}

	int ballX() {
		return game.ball.position.roundedX();
	}

	int ballY() {
		return game.ball.position.roundedY();
	}

	static boolean lit(Object lamp) {
		return ((TargetToggle)lamp).target.frameIndex == 1;
	}
}
