import java.io.IOException;

/**
 * An {@link Actor} that accumulates tick values up to a threshold and
 * notifies its parent when the threshold is reached.
 *
 * <p>On each {@link #onEvent} tick the elapsed accumulator grows by the event
 * value; when it reaches the threshold and looping is on, the timer resets to
 * zero, re-arms according to the repeat flag and notifies its parent.  The
 * value -1 resets and re-arms without notifying; -2 disables the timer
 * (active = false) until reset.  While active, the elapsed time is passed on
 * to the target.
 */
public class CountdownTimer extends Actor {
	static final int EVENT_RESET=-1, EVENT_DISABLE=-2;
	long threshold, elapsed;
	boolean active, repeat, loop;
	Actor target;
	
	public CountdownTimer() {}
	
	public CountdownTimer(Actor parent,long id,long threshold,boolean repeat) {
		this(parent,id,threshold,repeat,true);
	}
	public CountdownTimer(Actor parent,long id,long threshold,boolean repeat,boolean loop) {
		super(parent,id);
		typeId=7;
		this.threshold=threshold;
		this.repeat=repeat;
		elapsed=0;
		active=repeat;
		this.loop=loop;
	}
	
	public void load(SaveReader in) throws IOException {
		super.load(in);
		threshold=in.readLong();
		repeat=in.readBoolean();
		loop=in.readBoolean();
		target=(Actor)in.readObject();
		// Elapsed time is not saved, so a loaded timer restarts at zero and is armed only if it
		// repeats.
		active=repeat;
		elapsed=0;		
	}
	public void save(StateWriter out)  throws IOException {
		super.save(out);
		out.writeLong(threshold);
		out.writeBoolean(repeat);
		out.writeBoolean(loop);
		out.writeHash(target);
	}
	
	public void setTarget(Actor tgt) { target=tgt; }
	
	public void onEvent(long value) {
		// Elapsed only grows while active and for a positive value, so EVENT_RESET and EVENT_DISABLE
		// never add to it.
		if (!active || value<=0 || (elapsed+=value)<threshold){
			if (value==EVENT_RESET) {
				elapsed=0;
				active=true;
			}
			else if (value==EVENT_DISABLE) {
				active=false;
			}
		}
		else if (loop) {			
			elapsed=0;
			active=repeat;			
			notifyParent();
		}		
		if (active && target!=null) {
			target.onEvent(elapsed);
		}
	}	
}
