/*
 * Switches one Region on or off from events; it is built with a null parent, so it reports to no
 * actor.
 */
import java.io.IOException;

public class ToggleTrigger2 extends Actor {
    public static final int ON = 1;
    public static final int OFF = 0;
    Region target;

    public ToggleTrigger2() {
    }

    public ToggleTrigger2(Region target) {
        super(null, 0L);
        this.typeId = 21;
        this.target = target;
    }

    public void load(SaveReader in) throws IOException {
        super.load(in);
        this.target = (Region)in.readObject();
    }

    public void save(StateWriter out) throws IOException {
        super.save(out);
        out.writeHash(this.target);
    }

    public void onEvent(long value) {
        // Any nonzero value enables, not only ON: 5 or -1 turns the region on, and only 0 turns it
        // off.
        this.target.enabled = value != 0L;
    }
}
