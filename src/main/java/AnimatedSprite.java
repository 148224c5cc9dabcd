import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation definition (small sprite engine)
 */
public class AnimatedSprite extends Persistent {
	/**
	 * Script opcodes are the negative entries in a sequence row, and non-negative entries are
	 * frame indices. CMD_STOP and CMD_END share -1.
	 */
	public static final int CMD_STOP = -1;
	public static final int CMD_JUMP = -2;
	public static final int CMD_CALL = -3;
	public static final int CMD_NOTIFY = -4;
	public static final int CMD_END = -1;
	
  Image image;
  /**
   * Each row is a sequence. CMD_JUMP is followed by a position. CMD_CALL is followed by a row,
   * then a position.
   */
  int[][] sequences;
  Actor listener = null;// Optional, can be waited upon via the notify command
  ObjectList frames = null;
  
  boolean sequenced = false;
  int frameIndex = 0;
  int sequenceIndex = 0;
  int originX = 0;
  int originY = 0;
  
  public AnimatedSprite() { }
  
  /**
   * Initialize an AnimatedSprite
   * @param image The source (Image) for this sprite 
   * @param tileWidth Width of a single tile
   * @param tileHeight Height of a single tile
   * @param startFrame Tile number that will be drawn first on script-less animations
   * @param left Horizontal drawing offset
   * @param top Vertical drawing offset
   * @param defaultScript An optional animation script
   */
  public AnimatedSprite(Image image, int tileWidth, int tileHeight, int startFrame, int left, int top, int[][] defaultScript) {
  	// Runs after delegation, so the start frame overrides the default of 0.
  	this(image, tileWidth, tileHeight, left, top, defaultScript);
  	setFrame(startFrame);
  }
  
  /**
   * Initialize an AnimatedSprite and set its drawing offset
   * @param image The source (Image) for this sprite 
   * @param tileWidth Width of a single tile
   * @param tileHeight Height of a single tile
   * @param left Horizontal drawing offset
   * @param top Vertical drawing offset
   * @param defaultScript An optional animation script
   */
  public AnimatedSprite(Image image, int tileWidth, int tileHeight, int left, int top, int[][] defaultScript) {
  	this(image, tileWidth, tileHeight, defaultScript);
  	setOrigin(left, top);
  }
  
  public AnimatedSprite(Image image, ObjectList frames, int left, int top, int[][] defaultScript) {
		this(image, frames, defaultScript);
		setOrigin(left, top);
	}
  
  /**
   * Frames are given directly. Each Bounds' left and top are the source offset, and right and
   * bottom are used as width and height.
   */
  public AnimatedSprite(Image image, ObjectList frames, int[][] defaultScript) {
  	typeId = 18;
  	this.image = image;
    sequences = defaultScript;

    this.frames = frames;
	}

	/**
	 * The read order must match save exactly.
	 */
	public void load(SaveReader in) throws IOException {
    image = (Image)in.readObject();
    sequences = in.readIntGrid();
  	frames = in.readObjectList();
  	listener = (Actor)in.readObject();
  	frameIndex = in.readInt();
  	sequenceIndex = in.readInt();
    originX = in.readInt();
    originY = in.readInt();
    sequenced = in.readBoolean();
  }
  	
	public void save(StateWriter out) throws IOException {	  	
		out.writeHash(image);	  	
    out.writeIntGrid(sequences);
  	out.writeObjectList(frames);
  	out.writeHash(listener);
  	out.writeInt(frameIndex);
  	out.writeInt(sequenceIndex);
    out.writeInt(originX);
    out.writeInt(originY);
    out.writeBoolean(sequenced);
  }

		/**
	   * Splits the image into a grid of equally sized frames
	   * @param image The source (Image) for this sprite
	   * @param tileWidth Width of a single tile
	   * @param tileHeight Height of a single tile
	   * @param defaultScript An optional animation script
	   */
	  public AnimatedSprite(Image image, int tileWidth, int tileHeight, int[][] defaultScript) {
	  	typeId = 18;  	
	  	this.image = image;
	    sequences = defaultScript;
	
	    // A tile larger than the image counts as one tile. A 64x32 image with 16x16 tiles gives 4
	    // x 2 = 8 frames, numbered row by row.
	    int imageTilesWidth =  tileWidth > image.getWidth() ? 1 :image.getWidth() / tileWidth;
	    int imageTilesHeight = tileHeight > image.getHeight() ? 1 :image.getHeight() / tileHeight;
	    frames = new ObjectList();
	    for(int tileY = 0; tileY < imageTilesHeight; tileY++) {
	    	for(int tileX = 0; tileX < imageTilesWidth; tileX++) {     	
	    		frames.add(new Bounds( tileX * tileWidth, tileY * tileHeight,  tileWidth, tileHeight));
	    	}
	    }
	  }

	/**
	 * Set an actor that can catch NOTIFY commands
	 * @param actor Actor instance that will catch CMD_NOTIFY messages
	 */
	public void setListener(Actor actor) {
		listener = actor;
	}
	
  /**
   * Set new (scriptless) reference point (default 0,0), think of
   * reference point as the initial view offset on the entire (non-bounded) bitmap
   * (in scriptless animations)
   * @param left Initial horizontal location on Image object
   * @param top Initial vertical location on Image object
   */
	public void setOrigin(int left, int top) {
		originX = left;
		originY = top;
	}
	
	/**
	 * Set animation sequence index on the script
	 * (generally, set named sequences in the script
	 * for easy access)
	 * @param newIndex Index to reference point on the sequences IntGrid
	 */
	public void setSequence(int newIndex) {
		// Selecting the current sequence again does not restart it.
		if(sequenceIndex == newIndex)
			return;
		frameIndex = 0;
		sequenceIndex = newIndex;
	}
	
	/**
	 * Set animation cell index
	 * @param frame Index to reference point (generally for calling animations individually)
	 */
	public void setFrame(int frame) {
		frameIndex = frame;
	}

	/**
	 * Start running current animation sequence
	 */
	public void startSequence() {
		// The listener is notified with CMD_NOTIFY every time a sequence starts.
		sequenced = true;
		if(listener != null) {
    	listener.onEvent(AnimatedSprite.CMD_NOTIFY);
    }
	}
	
	/**
	 * Stop any animation sequence (will continue to draw the current cell)
	 */
	public void stopSequence() {
		sequenced = false;
	}
  
	/**
	 * Get current cell's pixel width
	 * @return Number of pixels
	 */
  public int getFrameWidth() {
  	// While sequenced, the cell is the script entry drawn last (frameIndex points past it), or
  	// the first one before any draw. A negative entry yields a size of 0.
  	int currentIndex = sequenced ? sequences[sequenceIndex][Math.max(frameIndex - 1, 0)] : frameIndex;
  	if(currentIndex < 0)
  		return 0;
  	return ((Bounds)frames.get(currentIndex)).right;
  }

	/**
	 * Get current cell's pixel height
	 * @return Number of pixels
	 */
	public int getFrameHeight() {
  	int currentIndex = sequenced ? sequences[sequenceIndex][Math.max(frameIndex - 1, 0)] : frameIndex;
  	if(currentIndex < 0)
  		return 0;
  	return ((Bounds)frames.get(currentIndex)).bottom;
  }
	
  
  /**
   * Returns the frame to draw next, or a negative value when nothing should be drawn. An
   * unsequenced sprite with a negative frameIndex stays hidden.
   */
  private int nextFrame() {
  	if(!sequenced && frameIndex < 0)
  		return CMD_END;
  	
  	int index = 0;
  	if(sequenced) {
  		// Post-increment: frameIndex already points past the entry just read.
  		index = sequences[sequenceIndex][frameIndex++];
  		if(index < 0) {
  			switch(index) {
  				case CMD_END:
  					// The sequence ends; later paints draw nothing until a sequence restarts or a
  					// frame is set.
  					sequenced = false;
  					frameIndex = CMD_END;
  					if(listener != null)
  						listener.onEvent(CMD_END); // A stopped sequence is reported as "no frame"
  					return CMD_END;
  				case CMD_JUMP:
  					// Jump to location
			  		frameIndex = sequences[sequenceIndex][frameIndex];
			  		index = sequences[sequenceIndex][frameIndex++];
			  		if(listener != null)
  						listener.onEvent(CMD_JUMP);
  					break;
  				case CMD_CALL:
  					// Jump to another sequence
  					int callIndex = sequences[sequenceIndex][frameIndex++];
  					frameIndex = sequences[sequenceIndex][frameIndex];
			  		sequenceIndex = callIndex;
			  		index = sequences[sequenceIndex][frameIndex++];
			  		if(listener != null)
  						listener.onEvent(CMD_CALL);
  					break;
  				case CMD_NOTIFY:
  					// Tell the listener, then draw the entry that follows
  					index = sequences[sequenceIndex][frameIndex++];
  					if(listener != null)
  						listener.onEvent(CMD_NOTIFY);
  					break;
  			}
  		}
  	} else {
  		index = frameIndex;
  	}
  	return index;
  }
  
  /**
   * Draws the animation at given location on target render-context.
   * WARNING, this changes the clipping region of graphics
   * @param graphics Render target
   * @param left Initial x position of origin point
   * @param top Initial y position of origin point
   */
  public void paint(Graphics graphics, int left, int top) {
  	// Next image
  	int index = nextFrame();
		// Negative means this tick draws nothing.
		if(index < 0)
			return;
		
		left += originX;
		top += originY;
		
		Bounds frameBounds = (Bounds)frames.get(index);
		// Clips to the frame's size and shifts the sheet so the frame's source corner lands at
		// left and top.
		graphics.setClip(left, top, frameBounds.right, frameBounds.bottom);
		graphics.drawImage(image, left - frameBounds.left, top - frameBounds.top,  Graphics.LEFT | Graphics.TOP);
  }
  
  /**
   * Draws the animation clipped within given region
   * WARNING, will affect the current clip of graphics
   * @param graphics Render target
   * @param clipLeft Screen x location of the region
   * @param clipTop Screen y location of the region
   * @param clipWidth Width of the region
   * @param clipHeight Height of the region
   */
  public void paintClipped(Graphics graphics, int clipLeft, int clipTop, int clipWidth, int clipHeight) {  	
  	int index = nextFrame();
		if(index < 0)
			return;
		
  	// Set clipping region explicitly, and only draw viewable portions
  	int left = Math.max(originX, clipLeft);
		int top = Math.max(originY, clipTop);
		Bounds frameBounds = (Bounds)frames.get(index);
		int right = Math.min(originX + frameBounds.right, clipLeft + clipWidth);
		int bottom = Math.min(originY + frameBounds.bottom, clipTop + clipHeight);
		graphics.setClip(left, top, right - left, bottom - top);
		graphics.drawImage(image, originX -frameBounds.left, originY - frameBounds.top, Graphics.LEFT | Graphics.TOP);
  }
}
