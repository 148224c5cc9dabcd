/*
 * An actor that collects a jackpot from positive events and, on EVENT_OPEN, pays it into the
 * game's scoreboard and announces it as a run of ticker labels. The last label calls back with
 * EVENT_CLOSE, which plays the bounce sound and hands control on through game.onBallHit(false).
 * Its parent hears 1 for each positive event and 0 when opened or sent zero.
 */
import java.io.IOException;

public class JackpotController extends Actor {
    static final int EVENT_OPEN = -1;
    static final int EVENT_CLOSE = -2;
    /**
     * Static, so all controllers share one total, and this class's save does not write it; here it
     * is zeroed only on a payout.
     */
    static int jackpotTotal = 0;
    BallGameScreen game;
    ScrollingTicker ticker;
    ScoreLabel[] jackpotItems = new ScoreLabel[]{new ScoreLabel(null, 0L, "- JACKPOT -", 30L, 0, false, true, false, false)};
    ObjectList itemQueue;

    public JackpotController() {
    }

    public JackpotController(Actor parent, BallGameScreen game, ScrollingTicker ticker) {
        super(parent, 0L);
        this.typeId = 13;
        this.game = game;
        this.ticker = ticker;
    }

    public void load(SaveReader in) throws IOException {
        super.load(in);
        this.game = (BallGameScreen)in.readObject();
        this.ticker = (ScrollingTicker)in.readObject();
    }

    public void save(StateWriter out) throws IOException {
        super.save(out);
        out.writeHash(this.game);
        out.writeHash(this.ticker);
    }

    public void onEvent(long event) {
        // EVENT_OPEN queues the banner and the amount, or an empty notice, then pays out and zeroes
        // the total. The last label carries this controller and EVENT_CLOSE.
        if(event == EVENT_OPEN) {
            this.itemQueue = new ObjectList(this.jackpotItems);
            if(jackpotTotal <= 0) {
                this.itemQueue.add(new ScoreLabel("JACKPOT IS EMPTY", 50L, 0, false, true, false, true));
            } else {
                this.itemQueue.add(new ScoreLabel(HighscoreStore.formatScore(jackpotTotal), 40L, 0, true, true, false, false));
                this.itemQueue.add(new ScoreLabel(HighscoreStore.formatScore(jackpotTotal), 10L, 0, false, true, false, false));
                this.game.scoreBoard.addScore(jackpotTotal);
                jackpotTotal = 0;
            }

            this.itemQueue.add(new ScoreLabel(this, EVENT_CLOSE, "WATCH OUT!", 20L, 0, true, true, false, false));
            this.ticker.pushItems(this.itemQueue);
            this.parent.onEvent(0L);
        } else if(event == EVENT_CLOSE) {
            if(this.game.soundBounce != null && GameConfig.soundEnabled) {
                // Stopping before playing restarts the sound even if it is still sounding.
                this.game.soundBounce.stop();
                this.game.soundBounce.play(1);
            }

            this.game.onBallHit(false);
        } else if(event > 0L) {
            this.parent.onEvent(1L);
            // The sum is cast back to int: total 100 plus event 250 gives 350. Negative values
            // other than the two event codes are ignored.
            jackpotTotal = (int)(jackpotTotal + event);
        } else if(event == 0L) {
            this.parent.onEvent(0L);
        }

    }
}
