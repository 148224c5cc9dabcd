import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Forms the base for positioned world objects that hold an optional sprite and a list of Region
 * listeners, each of which is also added to the GameWorld. save writes world, position, sprite and
 * listeners in that order, and load has to read them in the same order.
 */
public abstract class SpriteNode extends Persistent {
			Vec2 position;
  		AnimatedSprite sprite;
		
		GameWorld world;
		ObjectList listeners;
		
		public SpriteNode() {
			
		}
		
  	public SpriteNode(GameWorld newWorld) {
  			// The casts pick the three-argument constructor, so the node starts with no listener,
  			// no sprite and position (0, 0).
  			this(newWorld, (Region)null, (AnimatedSprite)null);
  	}
  	
  	public SpriteNode(GameWorld newWorld, Region fireRegion, AnimatedSprite animation) {
  			this(newWorld, fireRegion, animation, new Vec2(0L, 0L));
  	}
  	
  	public SpriteNode(GameWorld newWorld, Region fireRegion, AnimatedSprite animation, Vec2 place) {
  		sprite = animation;
			// world is assigned before addListener runs, because addListener adds the region to
			// world.
			world = newWorld;
			if(fireRegion != null)
				addListener(fireRegion);
			
			position = place;
  	}
  	
  	public void load(SaveReader in) throws IOException {	  	
			world = (GameWorld)in.readObject();	  	
	  	position = in.readLocation();
	  	sprite = (AnimatedSprite)in.readObject();
	  	listeners = in.readObjectList();
  	}
  	
  	public void save(StateWriter out) throws IOException {	  	
			out.writeHash(world);	  	
	  	out.writeVec(position);
	  	out.writeHash(sprite);
	  	out.writeObjectList(listeners);
  	}

		/**
		 * Does nothing by default.
		 */
		public void onTouch(BallGameScreen control) {
			
		}


  	public void setSprite(AnimatedSprite newSprite) {
  		sprite = newSprite;
  	}

  	public void paint(Graphics graphics, int spriteLeft, int spriteTop) {
  		if(sprite != null) {
  			// Offsets the draw point by the node's rounded position; a node without a sprite draws
  			// nothing.
  			sprite.paint(graphics, spriteLeft + position.roundedX(), spriteTop + position.roundedY());
  		}
  	}
  	
  	/**
  	 * The listener list is created on first use. The listener is also added to world, so world
  	 * must be set.
  	 */
  	public void addListener(Region listener) {
  		if(listeners == null)
  			listeners = new ObjectList();
  		world.addObject(listener);
  		listeners.add(listener);
  	}
  	
  	/**
  	 * Copies the components into the existing Vec2, so position must be non-null; newPos is not
  	 * kept, and anything already holding position sees the change.
  	 */
  	public void setPosition(Vec2 newPos) {
  		position.x = newPos.x;
  		position.y = newPos.y;
  	}
	}
