/*
 * Actor that keeps a selection index over parallel lists of option actors and their long values,
 * which addOption fills in pairs. NEXT and PREV move the index with wraparound, SELECT sends the
 * chosen value to the chosen option, and any non-negative event sets the index directly.
 */
import java.io.IOException;

public class Chooser extends Actor {

	static final int NEXT = -1;
	static final int PREV = -2;
	static final int SELECT = -3;

	ObjectList options;
	ObjectList values;

	int index;

	public Chooser() {
		this(new ObjectList(), new ObjectList());
	}

	public Chooser(ObjectList options, ObjectList values) {
		super(null, 0);

		this.typeId = 30;
		this.options = options;
		this.values = values;
		this.index = 0;
	}

	public void load(SaveReader in) throws IOException {
		super.load(in);

		options = in.readObjectList();
		values = in.readLongList();
		index = in.readInt();
	}

	public void save(StateWriter out) throws IOException {
		super.save(out);

		out.writeObjectList(options);
		out.writeLongList(values);
		out.writeInt(index);
	}

	public void addOption(Actor option, long value) {
		options.add(option);
		values.add(new Long(value));
	}

	public void onEvent(long t) {
		if (t == NEXT) {
			index = (index + 1) % options.size();
		} else if (t == PREV) {
			// Adding size before the modulo keeps the result non-negative: index 0 of 3 options
			// goes to 2.
			index = (index - 1 + options.size()) % options.size();
		} else if (t == SELECT) {
			((Actor) options.get(index)).onEvent(((Long) values.get(index))
					.longValue());
		} else if (t >= 0) {
			index = (int) t;
		}
	}
}
