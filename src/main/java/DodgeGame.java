/*
 * Runs a mini-game over a list of TargetToggle lights, with one light lit at a time. Commands
 * arrive through onEvent: NONE starts a game, START moves the light without scoring, STOP ends
 * early, and a value equal to currentVulture is a hit. Every move goes through advanceVulture. It
 * counts roundsLeft down and re-sends NONE to the registered CountdownTimer, and once roundsLeft
 * drops below zero it reports the total, unregisters the timer and fires the timeline.
 */
import java.io.IOException;

public class DodgeGame extends Actor {

    public static final int NONE = -1;
    public static final int START = -2;
    public static final int STOP = -3;
    public static final int ROUND_LIMIT = 10;
    public static final int TIMEOUT = 500;

    BallGameScreen controller;
    ScrollingTicker messages;
    TimedEventGroup timeline;
    ObjectList vultures;
    CountdownTimer timer = new CountdownTimer(this, START, TIMEOUT, false);

    /**
     * Starts at -1, so a STOP that arrives before any game has begun is ignored.
     */
    int roundsLeft = -1;
    int currentVulture;
    int millions;

    public DodgeGame() { }

    public DodgeGame(BallGameScreen controller, ScrollingTicker messages, TimedEventGroup timeline) {
        this.typeId = 31;
        this.controller = controller;
        this.messages = messages;
        this.timeline = timeline;
    }

    public void load(SaveReader reader) throws IOException {
        super.load(reader);
        this.controller = (BallGameScreen)reader.readObject();
        this.messages = (ScrollingTicker)reader.readObject();
        this.timeline = (TimedEventGroup)reader.readObject();
        this.vultures = reader.readObjectList();
    }

    public void save(StateWriter writer) throws IOException {
        super.save(writer);
        writer.writeHash(controller);
        writer.writeHash(messages);
        writer.writeHash(timeline);
        writer.writeObjectList(vultures);
    }

    public void setVultures(ObjectList vultures) {
        this.vultures = vultures;
    }

    private void advanceVulture() {
        // ROUND_LIMIT 10 gives ten lit rounds: the start call drops the count to 9, and the
        // advance that takes it from 0 to -1 ends the game.
        roundsLeft--;
        if (roundsLeft < 0) {
            // Each hit is worth one million more than the last, so the total is a triangular
            // number: three hits give 1 + 2 + 3 = 6, which is 3*4/2.
            messages.pushItem(new ScoreLabel("DODGE TOTAL: "+(millions*(millions+1)/2)+" MILLION", 60, 0, true, true, true, false));
            GameScreen.instance.unregister(timer);
            timeline.onEvent(0);
            return;
        }
        ((TargetToggle)vultures.get(currentVulture)).onEvent(0);
        // One of the other vultures, so the light always moves.
        currentVulture = (currentVulture + 1 + PseudoRandom.nextInt(vultures.size() - 1)) % vultures.size();
        ((TargetToggle)vultures.get(currentVulture)).onEvent(1);
        timer.onEvent(NONE);
    }

    @Override
    public void onEvent(long event) {
        if (event == NONE) {
            messages.pushItem(new ScoreLabel("- DODGE VULTURES -", 60, 0, true, true, true, false));
            for (int i = 0; i < vultures.size(); i++) {
                ((TargetToggle)vultures.get(i)).onEvent(0);
            }
            millions = 0;
            currentVulture = 0;
            roundsLeft = ROUND_LIMIT;
            GameScreen.instance.register(timer);
            advanceVulture();
        } else if (event == STOP) {
            if (roundsLeft < 0) return;
            // Zeroing the count makes the next advance drop it to -1, so the game ends through the
            // normal end path.
            roundsLeft = 0;
            advanceVulture();
        } else if (event == START) {
            advanceVulture();
        } else if (event == currentVulture) {
            millions++;
            messages.pushItem(new ScoreLabel(millions+" MILLION", 30, 0, true, true, true, false));
            // The award grows with each hit: the first adds 1000000, the second 2000000.
            controller.scoreBoard.onEvent(millions*1000000);
            advanceVulture();
        }
    }
}
