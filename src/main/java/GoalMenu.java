/*
 * Actor that lets the player cycle through five score goals. The constructor fills a
 * SequenceTrigger with the goal values and adds it to the ball screen's flash bar. Each event
 * pushes a label naming the current goal onto the ticker, then fires the trigger with 0.
 */
import java.io.IOException;

public class GoalMenu extends Actor {

	static final int GOAL_1M = 1000000;
	static final int GOAL_3M = 3000000;
	static final int GOAL_5M = 5000000;
	static final int GOAL_7M = 7000000;
	static final int GOAL_10M = 10000000;

	ScrollingTicker screen;
	/**
	 * Indexed by goalOptions.index, so the order and count must match the values added in the
	 * constructor.
	 */
	String[] goalLabels = new String[] { "1 MILLION", "3 MILLION",
			"5 MILLION", "7 MILLION", "10 MILLION" };
	SequenceTrigger goalOptions;

	public GoalMenu() {
	}

	public GoalMenu(Actor parent, long id, BallGameScreen ballScreen,
			ScrollingTicker screen, ScoreLabel scoreLabel) {
		super(parent, id);

		this.typeId = 32;
		this.screen = screen;

		goalOptions = new SequenceTrigger(scoreLabel);
		goalOptions.addValue(GOAL_1M);
		goalOptions.addValue(GOAL_3M);
		goalOptions.addValue(GOAL_5M);
		goalOptions.addValue(GOAL_7M);
		goalOptions.addValue(GOAL_10M);

		ballScreen.flashBar.addEvent(goalOptions, SequenceTrigger.NONE);
	}

	public void load(SaveReader in) throws IOException {
		super.load(in);

		screen = (ScrollingTicker) in.readObject();
		goalOptions = (SequenceTrigger) in.readObject();
	}

	public void save(StateWriter out) throws IOException {
		super.save(out);

		out.writeHash(screen);
		out.writeHash(goalOptions);
	}

	public void onEvent(long t) {
		screen.pushItem(new ScoreLabel(parent, id, goalLabels[goalOptions.index], 30, 0, true, true, false, false));

		goalOptions.onEvent(0);
	}
}
