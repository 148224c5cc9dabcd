import java.io.IOException;

/**
 * Collision area belonging to a SpriteNode; the stream order is owner, location, timestamp,
 * triggered, enabled.
 */
public abstract class Region extends Persistent {
   public long timestamp;
   public Vec2 location;
   public boolean triggered = false;
   public boolean enabled = true;
   public SpriteNode owner;

   public Region() {
   }

   public Region(SpriteNode owner, Vec2 location, long timestamp, boolean triggered) {
      this.owner = owner;
      this.location = location;
      this.timestamp = timestamp;
      this.triggered = triggered;
   }

   public void load(SaveReader in) throws IOException {
      this.owner = (SpriteNode)in.readObject();
      this.location = in.readLocation();
      this.timestamp = in.readLong();
      this.triggered = in.readBoolean();
      this.enabled = in.readBoolean();
   }

   public void save(StateWriter out) throws IOException {
      out.writeHash(this.owner);
      out.writeVec(this.location);
      out.writeLong(this.timestamp);
      out.writeBoolean(this.triggered);
      out.writeBoolean(this.enabled);
   }

   /**
    * GameWorld passes cell corners as pixel values shifted left by 16, with max inclusive.
    */
   public abstract boolean overlaps(Vec2 min, Vec2 max);
}
