import java.io.IOException;

/**
 * Switches an {@link AnimatedSprite} between two frames based on an event:
 * {@link #LAMP_OFF} shows the alt frame, {@link #LAMP_ON} shows the normal
 * frame, and {@link #LIGHT_TOGGLE} starts the sprite's animation sequence.
 * Each change repaints the sprite's region on the board.
 *
 * <p>Constructing with only the normal frame index makes the alt index -1
 * and shows the normal frame initially.
 */
public class TargetToggle extends Actor{
	/**
	 * Event 0 selects the alt frame and 1 selects the normal frame.
	 */
	final static long LAMP_OFF=0, LAMP_ON=1, LIGHT_TOGGLE=-1;
	AnimatedSprite target;
	BallGameScreen board;
	int altIndex, normalIndex;
	
	
	public TargetToggle() {}
	public TargetToggle(BallGameScreen owner,AnimatedSprite trg,int normIndex){
		this(owner,trg,normIndex,-1);
	}
	public TargetToggle(BallGameScreen owner,AnimatedSprite trg,int normIndex, int alternate){
		super(null,0);
		typeId=19;
		board=owner;
		target=trg;
		normalIndex=normIndex;
		altIndex=alternate;
		// Without an alt frame (-1) the normal frame shows first; otherwise the alt frame does.
		target.setFrame(alternate!=-1?alternate:normIndex);
	}
	/**
	 * The trigger and message are ignored; this builds a toggle with normal frame 0.
	 */
	public TargetToggle(BallGameScreen owner,AnimatedSprite trg,Actor trigger,long msg){
		this(owner,trg,0);
	}
	public void load(SaveReader in) throws IOException{
		super.load(in);
		board=(BallGameScreen)in.readObject();
		target=(AnimatedSprite)in.readObject();
		normalIndex=in.readInt();
		altIndex=in.readInt();		
		// Loading always shows the normal frame, unlike construction with an alt index.
		target.setFrame(normalIndex);
	}	
	public void save(StateWriter out)  throws IOException{
		super.save(out);
		out.writeHash(board);
		out.writeHash(target);
		out.writeInt(normalIndex);
		out.writeInt(altIndex);
	}
	
	public void onEvent(long msg) {
		if (msg==LIGHT_TOGGLE) {
			target.startSequence();
			board.paintRegion(target.originX,target.originY,target.getFrameWidth(),target.getFrameHeight(),false);
		}
		else if (msg==LAMP_OFF && target.frameIndex!= altIndex){
			// Bounds are read before setFrame, so the repaint covers the old frame's area even if
			// setFrame changes them.
			int x=target.originX,y=target.originY,w=target.getFrameWidth(),h=target.getFrameHeight();
			target.setFrame(altIndex);
			board.paintRegion(x,y,w,h,false);
		}
		else if (msg==LAMP_ON && target.frameIndex!=normalIndex) {
			target.setFrame(normalIndex);
			board.paintRegion(target.originX,target.originY,target.getFrameWidth(),target.getFrameHeight(),false);
		}
	}
}
