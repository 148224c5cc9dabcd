/*
 * Holds one line for the scrolling ticker: centred text, text with a right-aligned score, or, when
 * text is null, the score with a ball counter. Scores arrive through setScore, addScore or
 * positive onEvent values. setScore and onEvent also set trigger.dirty, so setTrigger must be
 * called before them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

class ScoreLabel extends Actor {

    public static final int NONE = -1;

    String text;
    long time;
    boolean blinking;
    int amount;
    boolean instantNext;
    int score;
    boolean urgent;
    boolean scrollUp;
    boolean showScore = false;
    int ballCount;
    ScrollingTicker trigger;

    public ScoreLabel() {
    }

    public ScoreLabel(String text, long time) {
        this(null, 0, text, time, 1, false, false, false, false);
    }

    public ScoreLabel(int ball) {
        this(null, 0, null, 0, 1, false, false, false, false);
        ballCount = 1;
    }

    public ScoreLabel(String text, long time, int amount, boolean blinking, boolean instantNext, boolean urgent, boolean scrollUp) {
        this(null, 0, text, time, amount, blinking, instantNext, urgent, scrollUp);
    }

    /**
     * Only this constructor sets showScore, which makes drawLabel put the score beside the text.
     */
    public ScoreLabel(String text, int score, long time, int amount, boolean blinking, boolean instantNext, boolean urgent, boolean scrollUp) {
        this(null, 0, text, time, amount, blinking, instantNext, urgent, scrollUp);
        this.score = score;
        this.showScore = true;
    }

    public ScoreLabel(Actor parent, long id, String text, long time, int amount, boolean blinking, boolean instantNext, boolean urgent, boolean scrollUp) {
        super(parent, id);
        this.typeId = 8;
        this.text = text;
        this.time = time;
        this.blinking = blinking;
        this.amount = amount;
        this.instantNext = instantNext;
        this.urgent = urgent;
        this.scrollUp = scrollUp;
    }

    /**
     * Reads fields in the order save writes them; score, urgent and ballCount are not among them.
     */
    public void load(SaveReader reader) throws IOException {
        text = reader.readUTF();
        // Save writes null as a zero length, which reads back as an empty string.
        if (text.length() == 0) text = null;
        time = reader.readLong();
        blinking = reader.readBoolean();
        amount = reader.readInt();
        instantNext = reader.readBoolean();
        scrollUp = reader.readBoolean();
        showScore = reader.readBoolean();
        trigger = (ScrollingTicker)reader.readObject();
    }

    public void save(StateWriter writer) throws IOException {
        if (text == null) {
            // A zero short is the same two-byte length prefix that writeUTF writes for an empty
            // string, which load turns back into null.
            writer.writeShort( 0 );
        } else {
            writer.writeUTF(text);
        }
        writer.writeLong(time);
        writer.writeBoolean(blinking);
        writer.writeInt(amount);
        writer.writeBoolean(instantNext);
        writer.writeBoolean(scrollUp);
        writer.writeBoolean(showScore);
        writer.writeHash(trigger);
    }

    public void setTrigger(ScrollingTicker trigger) {
        this.trigger = trigger;
    }

    public void setScore(int score) {
        this.trigger.dirty = true;
        this.score = score;
    }

    /**
     * Unlike setScore, this does not set trigger.dirty.
     */
    public void addScore(int delta) {
        this.score = this.score + delta;
    }

    public void setBallCount(int ballCount) {
        this.ballCount = ballCount;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void incrementBallCount() {
        ballCount++;
    }

    /**
     * A positive event adds that many points. NONE passes this label's id to the parent. Other
     * values are ignored.
     */
    public void onEvent(long event) {
        if (event > 0) {
            this.trigger.dirty = true;
            // The sum is cast to int; an event of 500 raises a score of 1000 to 1500.
            this.score = (int)(this.score + event);
        } else if (event == NONE) {
            if (parent != null) parent.onEvent(this.id);
        }
    }

    public void drawLabel(Graphics target, int x, int y, int width, int height) {
        if (this.text == null) {
            String s = HighscoreStore.formatScore(this.score);
            // Right-aligns the score by starting it its own width to the left of the right edge.
            target.drawString(s,x+width-target.getFont().stringWidth(s), y, Graphics.TOP | Graphics.LEFT);
            target.drawString("Ball "+String.valueOf(ballCount), x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (this.showScore) {
            String s = HighscoreStore.formatScore(this.score);
            target.drawString(s,x+width-target.getFont().stringWidth(s), y, Graphics.TOP | Graphics.LEFT);
            target.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // Centres the text: with width 120 and text width 40 it is drawn at x + 60 - 20 = x + 40.
        int halfWidth = target.getFont().stringWidth(text)>>1;
        target.drawString(text, x+(width>>1)-halfWidth, y, Graphics.TOP | Graphics.LEFT);
    }
}
