/*
 * Draws one menu row at a given position: either a label, centred or left-aligned, with an
 * optional hint on the right, or a short separator line. A focused row is drawn in white on a
 * black bar. The constructors only set style flags; menu, value and kind are held for callers and
 * take no part in drawing.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class MenuItem {
	String label = null;
	String hint = null;

	PinballMenu menu = null;
	long value;

	int width;
	int padding;
	int kind;

	boolean bold = false;
	boolean autoSize = true;
	boolean showSeparator = false;
	boolean small = false;

	public MenuItem(int width, int padding, boolean showSeparator) {
		this.width = width;
		this.padding = padding;
		this.showSeparator = showSeparator;
		this.autoSize = false;
	}

	public MenuItem(int width, int padding, String label, PinballMenu menu,
			int kind) {
		this(width, padding, label, null, menu, kind);
	}

	public MenuItem(int width, int padding, boolean bold, String label,
			String hint, PinballMenu menu, int kind) {
		this(width, padding, label, hint, menu, kind);
		this.bold = bold;
	}

	public MenuItem(int width, int padding, boolean bold, String label,
			String hint) {
		this(width, padding, label, hint, null, 0);
		this.autoSize = false;
		this.bold = bold;
	}

	public MenuItem(int width, int padding, String label) {
		this(width, padding, label, null, 0);
		this.autoSize = false;
		this.small = true;
	}

	public MenuItem(int width, int padding, boolean bold, String label) {
		this(width, padding, bold, label, null);
	}

	public MenuItem(int width, int padding, String label, String hint,
			PinballMenu menu, int kind) {
		this.padding = padding;
		this.width = width;
		this.label = label;
		this.hint = hint;
		this.menu = menu;
		this.kind = kind;
	}

	public void setHint(String str) {
		this.hint = str;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public void paint(Graphics g, int x, int y, boolean focus) {
		// Measured with the font in effect before this call, so row height follows the caller's
		// font, not the one chosen below.
		int height = g.getFont().getHeight() + 2;
		int color = 0x000000;

		if (small) {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
		} else if (bold) {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_SMALL));
		} else {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_MEDIUM));
		}

		if (focus) {
			g.setColor(0x000000);
			g.fillRect(x, y, width, height);
			color = 0xFFFFFF;
		}

		if (label != null) {
			g.setColor(color);

			int xo;

			// The hint is right-aligned, padding in from the right edge, and the label moves to
			// the left padding.
			if (hint != null) {
				g.drawString(hint, x + width - padding
						- g.getFont().stringWidth(hint), y + padding,
						Graphics.LEFT | Graphics.TOP);

				xo = padding;
			} else if (small) {
				xo = padding;
			} else {
				// Centres the label: width 120 and a label 40 wide give xo = 60 - 20 = 40.
				xo = (width >> 1) - (g.getFont().stringWidth(label) >> 1);
			}

			g.drawString(label, x + xo, y + padding, Graphics.LEFT
					| Graphics.TOP);
		} else if (showSeparator) {
			g.setColor(color);
			// Spans the middle half of the row: width 120 draws from x + 30 to x + 90.
			g.drawLine(x + (width >> 2), y + (height >> 1), x + width
					- (width >> 2), y + (height >> 1));
		}
	}
}
