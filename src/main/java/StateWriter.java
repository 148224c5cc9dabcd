/*
 * Data stream for game state. Vectors go out as two longs, object references as int handles from
 * ResourceEntry, and lists and grids with their sizes written before their entries. A null list
 * writes a zero count, and a null grid writes zero for both dimensions.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StateWriter extends DataOutputStream {
	public StateWriter(OutputStream out) {
		super(out);
	}

	public void writeVec(Vec2 vec) throws IOException {
		writeLong(vec.x);
		writeLong(vec.y);
	}

	public void writeHash(Object o) throws IOException {
		writeInt(ResourceEntry.getHandle(o));
	}

	public void writeObjectList(ObjectList list) throws IOException {
		if (list == null) {
			writeInt(0);
			return;
		}

		writeInt(list.size());

		for (int i = 0; i < list.size(); ++i) {
			writeHash(list.get(i));
		}
	}

	public void writeLongList(ObjectList list) throws IOException {
		if (list == null) {
			writeInt(0);
			return;
		}

		writeInt(list.size());

		for (int i = 0; i < list.size(); ++i) {
			// Every element must be a Long, or the cast throws.
			writeLong(((Long) list.get(i)).longValue());
		}
	}

	public void writeIntGrid(int[][] values) throws IOException {
		if (values == null) {
			writeInt(0);
			writeInt(0);
		} else {
			writeInt(values.length);
			// The column count is taken from row 0, and that many entries are written for each
			// row.
			writeInt(values[0].length);

			for (int x = 0; x < values.length; ++x) {
				for (int y = 0; y < values[0].length; ++y) {
					writeInt(values[x][y]);
				}
			}
		}
	}

	public void writeListGrid(ObjectList[][] lists) throws IOException {
		if (lists == null) {
			writeInt(0);
			writeInt(0);
		} else {
			writeInt(lists.length);
			writeInt(lists[0].length);

			for (int x = 0; x < lists.length; ++x) {
				for (int y = 0; y < lists[0].length; ++y) {
					writeObjectList(lists[x][y]);
				}
			}
		}
	}
}
