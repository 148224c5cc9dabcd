import com.nokia.mid.sound.Sound;

import java.io.IOException;

/**
 * Plays a {@link Sound} on an event: -1 stops it, a positive value plays it
 * that many times when sound is enabled.
 */
public class SoundEffect extends Actor {
	Sound sound;
	
	public SoundEffect() {}
	public SoundEffect(Sound snd) {
		super(null,0);
		typeId=25;
		sound=snd;
	}
	public void load(SaveReader in) throws IOException{
		super.load(in);
		sound=(Sound)in.readObject();
	}
	public void save(StateWriter out)  throws IOException{
		super.save(out);
		out.writeHash(sound);
	}	
	public void onEvent(long msg) {
		// Stopping first restarts the sound instead of layering it; zero and other negative values
		// do nothing.
		if (msg==-1) sound.stop();
		else if (msg>0 && GameConfig.soundEnabled) {sound.stop(); sound.play((int)msg);}
	}	
}
