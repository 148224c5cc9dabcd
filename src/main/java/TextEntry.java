/*
 * Multi-tap text input from a phone keypad into a fixed-size buffer. Quick presses of the same key
 * cycle that key's letters in the last slot, while another key or a pause starts a new slot. The
 * constructor registers with the game screen, shows the text in a ticker label and locks the
 * ticker. Backspace deletes, the fire key notifies the parent, and getText advances the ticker,
 * unregisters and returns the text.
 */
import javax.microedition.lcdui.Canvas;

public class TextEntry extends Actor {

	static final int TIMEOUT_MS = 1000;

	static final int KEY_BACKSPACE = -8;

	int[] keyCodes = { 0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3,
			Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6,
			Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_STAR,
			Canvas.KEY_NUM0, Canvas.KEY_POUND };

	/**
	 * Row i holds the letters for keyCodes[i]; row 0 is empty and serves any key not listed.
	 */
	char[][] keyChars = new char[][] { new char[] {},
			new char[] { '.', '-', '!', '?', '1' }, new char[] { 'a', 'b',
					'c', '2' }, new char[] { 'd', 'e', 'f', '3' },
			new char[] { 'g', 'h', 'i', '4' }, new char[] { 'j', 'k', 'l', '5' },
			new char[] { 'm', 'n', 'o', '6' },
			new char[] { 'p', 'q', 'r', 's', '7' },
			new char[] { 't', 'u', 'v', '8' },
			new char[] { 'w', 'x', 'y', 'z', '9' }, new char[] { '*', '+' },
			new char[] { ' ', '0' }, new char[] { '#' } };

	boolean newChar = true;
	int lastKey = 0;
	int charIndex = 0;
	int length = 0;
	long lastKeyTime = 0;

	char[] buffer;

	ScrollingTicker screen;
	ScoreLabel textField;

	Actor parent;
	long id;

	public TextEntry(Actor parent, long id, ScrollingTicker screen, int charCount) {
		this.parent = parent;
		this.id = id;
		this.screen = screen;

		GameScreen.instance.register(this);

		buffer = new char[charCount];
		textField = new ScoreLabel("|", 0, 0, false, false, true, false);

		screen.pushItem(textField);
		screen.setLocked(true);
	}

	private int indexOfKey(int keyCode) {
		for (int i = 1; i < keyCodes.length; ++i) {
			if (keyCodes[i] == keyCode) {
				return i;
			}
		}

		return 0;
	}

	public String getText() {
		screen.advance();

		GameScreen.instance.unregister(this);

		return new String(buffer, 0, length);
	}

	public void onEvent(long t) {
		if (!newChar && (length < buffer.length)
				&& ((lastKeyTime + System.currentTimeMillis()) > TIMEOUT_MS)) {
			newChar = true;
			textField.setText(new String(buffer, 0, length) + "|");
			screen.dirty = true;
		}
	}

	public void pressKey(int keyCode) {
		char[] chars = keyChars[indexOfKey(keyCode)];

		if (keyCode == KEY_BACKSPACE) {
			if (length > 0) {
				--length;
			}

			newChar = true;
		} else if (keyCode == -5) {
			// fire key confirms the entry
			parent.onEvent(id);
		} else if (chars.length <= 0) {
			newChar = true;
		} else {
			if (((lastKeyTime + System.currentTimeMillis()) < TIMEOUT_MS)
					&& (lastKey == keyCode)) {
				if (length > 0) {
					buffer[length - 1] = chars[charIndex];
				} else if (length < buffer.length) {
					buffer[length++] = chars[charIndex];
				}
			} else if (length < buffer.length) {
				buffer[length++] = chars[charIndex = 0];
			} else {
				// A full buffer takes nothing, so the next press of this key is no repeat.
				keyCode = 0;
			}

			newChar = false;
			// On key 2, a first press writes 'a' and leaves charIndex at 1, so a quick second
			// press replaces it with 'b'.
			charIndex = (charIndex + 1) % chars.length;
		}

		textField.setText(new String(buffer, 0, length)
				+ ((newChar && (length < buffer.length)) ? "|" : ""));
		screen.dirty = true;
		lastKey = keyCode;
		// Stored negated, so lastKeyTime plus the current time is the time since this press.
		lastKeyTime = -System.currentTimeMillis();
	}

	public void keyReleased(int keyCode) {
	}
}
