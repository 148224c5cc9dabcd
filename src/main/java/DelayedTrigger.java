/*
 * A collision node laid along a line segment: touching it forwards a stored value as an event to
 * another actor, and its save and load keep that target and value in the same fixed order.
 */
import java.io.IOException;

public class DelayedTrigger extends SpriteNode {
    Actor next;
    long nextValue;

    public DelayedTrigger(){
    }

    public DelayedTrigger(GameWorld world, Vec2 start, Vec2 end, Actor next, long nextValue) {
        super(world);
        this.typeId = 17;
        this.next = next;
        this.nextValue = nextValue;
        this.position = start;
        Region line = new LineWall(this, start, end, false, 0L, false);
        // The wall starts disabled and is still attached below, so whatever holds this region can
        // switch it on later.
        line.enabled = false;
        this.addListener(line);
        if(world.debugMode) {
            this.setSprite(new LineSprite(end.subtract(start)));
        }

    }

    public void load(SaveReader in) throws IOException {
        super.load(in);
        this.next = (Actor)in.readObject();
        this.nextValue = in.readLong();
    }

    public void save(StateWriter out) throws IOException {
        super.save(out);
        out.writeHash(this.next);
        out.writeLong(this.nextValue);
    }

    /**
     * nextValue is passed on as the event value.
     */
    public void onTouch(BallGameScreen game) {
        if(this.next != null) {
            this.next.onEvent(this.nextValue);
        }

    }
}
