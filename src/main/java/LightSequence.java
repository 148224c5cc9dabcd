import java.io.IOException;

/**
 * Tracks a bit pattern shown on a row of indicator lights.
 *
 * <p>An event with a light index lights that bit, firing the output the
 * first time it is lit.  {@link #EVENT_ON} and {@link #EVENT_OFF} rotate the
 * pattern left and right, {@link #EVENT_SHIFT} shifts it left,
 * {@link #EVENT_SET} shifts in a lit bit and fires the output, and
 * {@link #EVENT_RESTORE} restores the initial pattern.  When the pattern
 * reaches the target it is reset, the parent is notified and, with
 * auto-repeat on, all lights blink via a {@link GroupBlinker}.  With blinking
 * on, a newly lit light blinks via a {@link SingleBlinker}.
 */
public class LightSequence extends Actor {
	static final long EVENT_ON=-1, EVENT_OFF=-2, EVENT_SHIFT=-3, EVENT_SET=-4, EVENT_RESTORE=-5;
	static final int STEP_COUNT=21;
	
	long initialPattern,targetPattern;
	long pattern,outputValue,mask;
	int bitCount;
	
	boolean autoRepeat=false;
	boolean blinking=false;
	boolean enabled=false;
	
	ObjectList lights=null;
	Actor output=null;
	
	Actor activeBlinker=null;
	SingleBlinker singleBlinker=new SingleBlinker();
	GroupBlinker groupBlinker=new GroupBlinker();
	
	/**
	 * Registered per frame. It toggles every light for STEP_COUNT frames (21 × 33 ms ≈ 0.7 s),
	 * then unregisters and redraws the current pattern.
	 */
	class GroupBlinker extends Actor {
		boolean phase=true;		
		int countdown=STEP_COUNT;
		
		public void reset() {phase=true; countdown=STEP_COUNT;}
		
		public void onEvent(long msg) {			
			int i;
			// lights must hold at least bitCount entries, because the restore loop indexes by
			// bitCount.
			for (i=0;i<lights.size();i++) {
				((Actor)lights.get(i)).onEvent(phase?1:0);
			}
			phase=!phase;
			countdown--;
			if(countdown<=0) {
				GameScreen.instance.unregister(this);
				activeBlinker=null;
				for (i=0;i<bitCount;i++) {
					((Actor)lights.get(i)).onEvent((pattern>>i)&1);
				}
			}			
		}
	}
	class SingleBlinker extends Actor {
		boolean phase=true;		
		int index,countdown=STEP_COUNT;
		
		public void begin(int index) {this.index=index; phase=true; countdown=STEP_COUNT;}
		
		public void onEvent(long msg) {
			int i;			
			((Actor)(lights.get(index))).onEvent(phase?1:0);
			phase=!phase;
			countdown--;
			if(countdown<=0) {
				GameScreen.instance.unregister(this);
				activeBlinker=null;
				for (i=0;i<bitCount;i++) {
					((Actor)lights.get(i)).onEvent((pattern>>i)&1);
				}
			}			
		}
	}
	
	public LightSequence() {}
	public LightSequence(Actor parent,long id,int bits,long init,long target) {
		super(parent,id);
		typeId=22;
		initialPattern=init;
		targetPattern=target;
		bitCount=bits;
		pattern=init;
		// With 5 lights the mask is 0b11111. The shift is done in int, so up to 31 bits work.
		mask=(1<<bits)-1;
	}
	public void load(SaveReader in) throws IOException {
		super.load(in);
		bitCount=in.readInt();
		// Only the initial pattern is saved, so a loaded sequence restarts from it.
		pattern=initialPattern=in.readLong();
		targetPattern=in.readLong();		
		lights=in.readObjectList();
		output=(Actor)in.readObject();
		outputValue=in.readLong();
		autoRepeat=in.readBoolean();
		blinking=in.readBoolean();
		mask=(1<<bitCount)-1;
	}
	public void save(StateWriter out)  throws IOException {
		super.save(out);
		out.writeInt(bitCount);
		out.writeLong(initialPattern);
		out.writeLong(targetPattern);		
		out.writeObjectList(lights);
		out.writeHash(output);
		out.writeLong(outputValue);
		out.writeBoolean(autoRepeat);
		out.writeBoolean(blinking);
	}
	
	public void setLights(ObjectList list) {lights=list;}
	public void setOutput(Actor actor,long value) {output=actor; outputValue=value;}
	
	public void onEvent(long msg) {
		if (msg==EVENT_ON) {
			shiftPattern(false);
		}
		else if (msg==EVENT_OFF) {
			shiftPattern(true);
		}
		else {
			// Any event other than a rotation first stops a running blink; a single-light blink
			// leaves its light on.
			if (activeBlinker!=null) {
				GameScreen.instance.unregister(activeBlinker);
				if (activeBlinker instanceof SingleBlinker) {
					((Actor)lights.get(((SingleBlinker)activeBlinker).index)).onEvent(1);
				}
				activeBlinker=null;
			}
			if (msg==EVENT_SET) {
				// With 4 bits, 0b0110 becomes 0b1101, and the output fires even if nothing new was
				// lit.
				pattern=pattern<<1;
				pattern|=1;
				pattern&=mask;
				if (output!=null) output.onEvent(outputValue);
			}
			else if (msg==EVENT_RESTORE) {
				pattern=initialPattern;
			}
			else if (msg==EVENT_SHIFT) {
				pattern=pattern<<1;
				pattern&=mask;
			}
			else if (msg<bitCount) {
				if (output!=null && ((pattern>>(int)msg)&1)==0) output.onEvent(outputValue);
				if (blinking && ((pattern>>(int)msg)&1)==0) {
					singleBlinker.begin((int)msg);
					activeBlinker=singleBlinker;
					GameScreen.instance.register(activeBlinker);					
				}
				// Set after the checks so they see the light's previous state.
				pattern|=(1<<(int)msg);
			}
		}
		// The pattern resets before the lights are redrawn. If a single blink started in this same
		// event, no group blink runs.
		if (pattern==targetPattern) {
			pattern=initialPattern;
			notifyParent();
			if(autoRepeat && activeBlinker==null) {
				groupBlinker.reset();
				activeBlinker=groupBlinker;
				GameScreen.instance.register(activeBlinker);
			}
		}
		// While a blinker runs it owns the lights and redraws the pattern when its countdown ends.
		if (lights!=null && activeBlinker==null)
		{
			for(int i=0; i<bitCount; i++) ((Actor)lights.get(i)).onEvent((pattern>>i)&1);
		}
	}
	
	public void setPattern(long pat) {
		pattern=pat&mask;
		if (lights!=null && activeBlinker==null)
		{
			for(int i=0; i<bitCount; i++) ((Actor)lights.get(i)).onEvent((pattern>>i)&1);
		}
	}
	public void setAutoRepeat(boolean rept) {
		autoRepeat=rept;
	}
	public void setBlinking(boolean blink) {
		blinking=blink;
	}
	private void shiftPattern(boolean direction) {
		// Here mask holds only the bit that wraps around.
		long mask;
		if (direction) { //rotate right
			mask=pattern&1;
			// With 4 bits, 0b0011 rotates right to 0b1001.
			pattern=pattern>>1|(mask<<bitCount-1);
		}
		else { //rotate left
			mask=pattern&(1<<(bitCount-1));
			// With 4 bits, 0b1001 rotates left to 0b0011.
			pattern=pattern<<1|mask>>(bitCount-1);
			pattern&=((1<<bitCount)-1);
		}
	}
}
