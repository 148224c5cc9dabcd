/*
 * Base for persistent actors that report to a parent: notifyParent passes this actor's id to the
 * parent's onEvent, and nothing happens when there is no parent.
 */
import java.io.IOException;

public abstract class Actor extends Persistent {

	Actor parent;
	long id;

	public Actor() {
	}

	public Actor(Actor parent, long id) {
		this.parent = parent;
		this.id = id;
	}

	public void load(SaveReader in) throws IOException {
		parent = (Actor) in.readObject();
		id = in.readLong();
	}

	public void save(StateWriter out) throws IOException {
		out.writeHash(parent);
		out.writeLong(id);
	}

	public void notifyParent() {
		if (parent != null) {
			parent.onEvent(id);
		}
	}

	public abstract void onEvent(long t);
}
