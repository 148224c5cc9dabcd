/*
 * Persistent rectangle of four int edges, written and read in the order left, top, right, bottom.
 */
import java.io.IOException;

public class Bounds extends Persistent {

	public int left;
	public int top;
	public int right;
	public int bottom;

	public Bounds() {
	}

	public Bounds(int left, int top, int right, int bottom) {
		// Only this constructor assigns typeId; the no-argument constructor does not.
		typeId = 29;

		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void load(SaveReader in) throws IOException {
		left = in.readInt();
		top = in.readInt();
		right = in.readInt();
		bottom = in.readInt();
	}

	public void save(StateWriter out) throws IOException {
		out.writeInt(left);
		out.writeInt(top);
		out.writeInt(right);
		out.writeInt(bottom);
	}
}
