package com.nokia.mid.sound;

/**
 * Plain stand-in for the phone's sound device (the Nokia UI library is not served). It plays no
 * audio; it keeps the data and whether it is playing.
 */
public class Sound {
	byte[] data;
	int type;
	public boolean playing = false;

	public Sound(byte[] data, int type) {
		this.data = data;
		this.type = type;
	}

	public void play(int loops) {
		playing = true;
	}

	public void stop() {
		playing = false;
	}
}
