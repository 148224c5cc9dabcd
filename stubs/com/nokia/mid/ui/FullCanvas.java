package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Plain stand-in for the phone's full screen canvas (the Nokia UI library is not served): a
 * Canvas shown in full screen mode.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
