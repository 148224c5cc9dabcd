/*
 * Gates events to its parent behind an enabled flag, where locked decides whether a disabled
 * trigger reacts to commands.
 */
import java.io.IOException;

public class ToggleTrigger extends Actor {

    static final int NONE = -1;
    static final int STOP = -2;
    static final int TOGGLE = -3;
    static final int ANY_TIME = -255;

    boolean enabled;
    boolean locked;

    public ToggleTrigger() { }

    public ToggleTrigger(Actor parent, long id, boolean enabled, boolean locked) {
        super(parent, id);
        this.typeId = 12;
        this.enabled = enabled;
        this.locked = locked;
    }

    public void load(SaveReader reader) throws IOException {
        super.load(reader);
        this.enabled = reader.readBoolean();
        this.locked = reader.readBoolean();
    }

    public void save(StateWriter writer) throws IOException {
        super.save(writer);
        writer.writeBoolean(enabled);
        writer.writeBoolean(locked);
    }

    public void onEvent(long event) {

        // NONE always enables the trigger. A disabled, locked trigger is also enabled by any other
        // event without forwarding it, so only the next event passes. A disabled, unlocked trigger
        // handles STOP and TOGGLE but forwards nothing.
        if (event != NONE && (enabled || !locked)) {
            if (event == STOP) {
                enabled = false;
            } else if (event == TOGGLE) {
                enabled = !enabled;
            } else if (enabled) {
                // With id ANY_TIME, the incoming value itself goes to the parent instead of
                // notifyParent.
                if (parent != null && (id == ANY_TIME)) {
                    parent.onEvent(event);
                } else {
                    notifyParent();
                }
            }
            return;
        }
        enabled = true;
    }
}
