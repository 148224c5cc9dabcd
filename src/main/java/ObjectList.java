/**
 * Growable array of object references with a count; slots past count are spare capacity. Adding to
 * a full array grows it to twice its length plus GROW_STEP plus one. Removals shift later items
 * down, and remove matches by identity.
 */
public class ObjectList {

	public static final int DEFAULT_CAPACITY = 3;
	public static final int GROW_STEP = 5;

	Object[] items;

	int count;

	public ObjectList(Object item) {
		this();
		add(item);
	}

	public ObjectList() {
		items = new Object[DEFAULT_CAPACITY];
		count = 0;
	}

	public ObjectList(Object[] objects) {
		if (objects == null) {
			items = new Object[DEFAULT_CAPACITY];
			count = 0;
		} else {
			// Adopts the given array without copying it, and counts every slot as used.
			items = objects;
			count = objects.length;
		}
	}

	public ObjectList(ObjectList list) {
		if (list == null) {
			items = new Object[DEFAULT_CAPACITY];
			count = 0;
		} else {
			// A fresh array of equal capacity, so the copy and the source do not share storage.
			items = new Object[list.items.length];
			count = list.count;
			System.arraycopy(list.items, 0, items, 0, list.count);
		}
	}

	public Object get(int index) {
		return items[index];
	}

	public Object set(int index, Object item) {
		return items[index] = item;
	}

	public void clear() {
		items = new Object[DEFAULT_CAPACITY];
		count = 0;
	}

	public Object removeFirst() {
		Object item = null;

		if (count > 0) {
			item = items[0];
			count--;

			for (int i = 0; i < count; ++i) {
				items[i] = items[i + 1];
			}

			items[count] = null;
		}

		return item;
	}

	public Object remove(Object item) {
		for (int i = 0; i < count; ++i) {
			// First match only, compared by reference.
			if (items[i] == item) {
				return removeAt(i);
			}
		}

		return null;
	}

	public Object removeAt(int index) {
		Object item = items[index];

		--count;
		System.arraycopy(items, index + 1, items, index, count - index);

		return item;
	}

	public Object add(Object item) {
		if (count >= items.length) {
			// Capacity 3 grows to 3 + (3 + 5) + 1 = 12.
			Object[] newItems = new Object[items.length + (items.length + GROW_STEP) + 1];
			System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
		}

		try {
			items[count++] = item;
		} catch (Exception ex) {
		}

		return item;
	}

	public Object insert(int index, Object item) {
		// An index at or past the end appends, and one at or below zero inserts at the front.
		if (index >= count) {
			return add(item);
		}

		Object[] newItems;

		// Reuses the current array only when at least three slots are free; otherwise it copies
		// into a larger one.
		if (items.length > count + 2) {
			newItems = items;
		} else {
			newItems = new Object[items.length + (items.length + GROW_STEP) + 1];
		}

		if (index <= 0) {
			// insert at front of list
			System.arraycopy(items, 0, newItems, 1, count);
			items = newItems;
			items[0] = item;
		} else {
			// copy the items before and after the new slot
			System.arraycopy(items, 0, newItems, 0, index);
			System.arraycopy(items, index, newItems, index + 1, count - index);
			items = newItems;
			items[index] = item;
		}

		++count;

		return item;
	}

	public void addAll(Object[] objects) {
		for (int i = 0; (objects != null) && (i < objects.length); ++i) {
			add(objects[i]);
		}
	}

	public void addAll(ObjectList list) {
		for (int i = 0; (list != null) && (i < list.count); ++i) {
			add(list.items[i]);
		}
	}

	public int size() {
		return count;
	}
}
