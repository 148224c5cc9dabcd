/*
 * Holds the state shared by collision areas and leaves the overlap test to subclasses;
 * GameWorld.buildStaticGrid calls overlaps to sort walls into cells.
 */
import java.io.IOException;

/**
 * Collision area belonging to a SpriteNode; the stream order is owner, location, bounce,
 * moving, enabled.
 */
public abstract class Region extends Persistent {
   public long bounce;
   public Vec2 location;
   public boolean moving = false;
   /**
    * Starts true; DelayedTrigger clears it on its wall and ToggleTrigger2 sets it from events.
    */
   public boolean enabled = true;
   public SpriteNode owner;

   public Region() {
   }

   public Region(SpriteNode owner, Vec2 location, long bounce, boolean moving) {
      this.owner = owner;
      this.location = location;
      this.bounce = bounce;
      this.moving = moving;
   }

   public void load(SaveReader in) throws IOException {
      this.owner = (SpriteNode)in.readObject();
      this.location = in.readLocation();
      this.bounce = in.readLong();
      this.moving = in.readBoolean();
      this.enabled = in.readBoolean();
   }

   public void save(StateWriter out) throws IOException {
      out.writeHash(this.owner);
      out.writeVec(this.location);
      out.writeLong(this.bounce);
      out.writeBoolean(this.moving);
      out.writeBoolean(this.enabled);
   }

   /**
    * min and max come from GameWorld.buildStaticGrid already shifted left 16 bits, with max at the
    * cell's last pixel rather than one past it.
    */
   public abstract boolean overlaps(Vec2 min, Vec2 max);
}
