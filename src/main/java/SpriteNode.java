import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Persistent node that draws its sprite at position, relative to the origin passed to paint.
 */
public abstract class SpriteNode extends Persistent {
			Vec2 position;
  		AnimatedSprite sprite;
		
		GameWorld target;
		ObjectList listeners;
		
		public SpriteNode() {
			
		}
		
  	public SpriteNode(GameWorld newTarget) {
  			this(newTarget, (Region)null, (AnimatedSprite)null);
  	}
  	
  	public SpriteNode(GameWorld newTarget, Region fireRegion, AnimatedSprite animation) {
  			this(newTarget, fireRegion, animation, new Vec2(0L, 0L));
  	}
  	
  	/**
  	 * place is kept by reference, and setPosition later writes into that same object.
  	 */
  	public SpriteNode(GameWorld newTarget, Region fireRegion, AnimatedSprite animation, Vec2 place) {
  		sprite = animation;
			target = newTarget;
			if(fireRegion != null)
				addListener(fireRegion);
			
			position = place;
  	}
  	
  	/**
  	 * The read order must match save exactly.
  	 */
  	public void load(SaveReader in) throws IOException {	  	
			target = (GameWorld)in.readObject();	  	
	  	position = in.readLocation();
	  	sprite = (AnimatedSprite)in.readObject();
	  	listeners = in.readObjectList();
  	}
  	
  	public void save(StateWriter out) throws IOException {	  	
			out.writeHash(target);	  	
	  	out.writeVec(position);
	  	out.writeHash(sprite);
	  	out.writeObjectList(listeners);
  	}

		public void onTouch(BallGameScreen control) {
			
		}


  	public void setSprite(AnimatedSprite newSprite) {
  		sprite = newSprite;
  	}

  	public void paint(Graphics graphics, int spriteLeft, int spriteTop) {
  		if(sprite != null) {
  			sprite.paint(graphics, spriteLeft + position.roundedX(), spriteTop + position.roundedY());
  		}
  	}
  	
  	/**
  	 * The listener list is created on first use. The listener is also added to target, so target
  	 * must be set.
  	 */
  	public void addListener(Region listener) {
  		if(listeners == null)
  			listeners = new ObjectList();
  		target.addObject(listener);
  		listeners.add(listener);
  	}
  	
  	/**
  	 * Copies the coordinates into the existing position, so position must not be null.
  	 */
  	public void setPosition(Vec2 newPos) {
  		position.x = newPos.x;
  		position.y = newPos.y;
  	}
	}
