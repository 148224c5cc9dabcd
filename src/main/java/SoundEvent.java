/*
 * A touch target with a circle or arc collider that, when touched, replays its sound if sound is
 * on, sends chainValue to a chained actor, and restarts its sprite animation. Each constructor
 * sets position to the center and, in debug mode, attaches a sprite drawing the shape.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;

public class SoundEvent extends SpriteNode {
   Actor chainedTrigger;
   long chainValue;
   Sound sound;

   public SoundEvent() {
   }

   /**
    * Builds the plain circle first, then stores the chained actor, value and sound; the
    * circle-only constructor leaves these unset, so its onTouch skips sound and chaining.
    */
   public SoundEvent(GameWorld world, Vec2 center, long radius, long bounce, Actor trigger, long value, Sound sound) {
      this(world, center, radius, bounce);
      this.chainedTrigger = trigger;
      this.chainValue = value;
      this.sound = sound;
   }

   public SoundEvent(GameWorld world, Vec2 center, long radius, long bounce) {
      super(world);
      this.typeId = 4;
      this.position = center;
      this.addListener(new CircleEdgeCollider(this, center, radius, bounce));
      if(world.debugMode) {
         this.setSprite(new VectorIndicator(radius));
      }

   }

   public SoundEvent(GameWorld world, Vec2 center, long radius, long bounce, long startAngle, long endAngle, boolean inverted) {
      super(world);
      this.typeId = 4;
      this.position = center;
      this.addListener(new Shot(this, center, radius, bounce, startAngle, endAngle, inverted));
      // Unit direction of each arc end from cos and negated sin, later scaled by radius and moved
      // to center to give the end point.
      Vec2 startDirection = new Vec2(Vec2.cos(startAngle), -Vec2.sin(startAngle));
      Vec2 endDirection = new Vec2(Vec2.cos(endAngle), -Vec2.sin(endAngle));
      // the arc's two end points get their own colliders
      this.addListener(new CircleEdgeCollider(this, startDirection.scale(radius).add(center), 0L, bounce));
      this.addListener(new CircleEdgeCollider(this, endDirection.scale(radius).add(center), 0L, bounce));
      if(world.debugMode) {
         this.setSprite(new VectorIndicator(radius, false, startAngle, endAngle));
      }

   }

   /**
    * Same order as save: trigger, value, sound.
    */
   public void load(SaveReader in) throws IOException {
      super.load(in);
      this.chainedTrigger = (Actor)in.readObject();
      this.chainValue = in.readLong();
      this.sound = (Sound)in.readObject();
   }

   public void save(StateWriter out) throws IOException {
      super.save(out);
      out.writeHash(this.chainedTrigger);
      out.writeLong(this.chainValue);
      out.writeHash(this.sound);
   }

   public void onTouch(BallGameScreen game) {
      if(this.sound != null && GameConfig.soundEnabled) {
         // Stopping first makes a sound that is still playing start again from the beginning.
         this.sound.stop();
         this.sound.play(1);
      }

      if(this.chainedTrigger != null) {
         // chainValue is passed as the event value; the receiver decides its meaning.
         this.chainedTrigger.onEvent(this.chainValue);
      }

      if(this.sprite != null) {
         this.sprite.startSequence();
         this.sprite.setSequence(1);
      }

   }
}
