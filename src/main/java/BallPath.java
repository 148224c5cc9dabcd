/*
 * Builds a fixed ball guide out of collision listeners. Each segment is a LineWall, and each
 * endpoint gets a radius-1 CircleEdgeCollider, so the ball meets a round cap at corners and ends.
 * The two-point constructors make one segment and the array constructor chains a polyline; a line
 * sprite is attached only in debug mode. When touched, it can replay nextSound and then forwards
 * nextValue to next.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;

public class BallPath extends SpriteNode {

    Actor next;
    long nextValue;
    Sound nextSound;

    public BallPath() { }

    public BallPath(GameWorld world, Vec2 a, Vec2 b, long bounce, Actor next, long nextValue, Sound nextSound) {
        this(world, a,b,bounce);
        this.next = next;
        this.nextValue = nextValue;
        this.nextSound = nextSound;
    }

    public BallPath(GameWorld world, Vec2 a, Vec2 b, long bounce) {
        super(world);
        typeId = 15;
        this.position = a;
        addListener(new LineWall(this, a, b, bounce));
        addListener(new CircleEdgeCollider(this, a, 1, bounce));
        addListener(new CircleEdgeCollider(this, b, 1, bounce));
        if (world.debugMode) setSprite(new LineSprite(b.subtract(a)));
    }

    /**
     * Needs at least two vertices, because the final cap reads the vertex one step past the last
     * segment start.
     */
    public BallPath(GameWorld world, Vec2[] verts, long bounce, boolean reverse) {
        super(world);
        typeId = 15;
        position = new Vec2();
        if (world.debugMode) setSprite(new CompositeSprite());
        int i = 0;
        // With reverse set, the segments are walked from the last vertex backwards. For three
        // vertices the walls run 2 to 1 and then 1 to 0, and the end cap lands on vertex 0 rather
        // than vertex 2.
        int ds = reverse ? -1 : 1;
        for (int n = 0; n < verts.length-1; n++) {
        	i = reverse ? (verts.length-1) - n : n;
            addListener(new LineWall(this, verts[i], verts[i + ds], bounce));
            addListener(new CircleEdgeCollider(this, verts[i], 1, bounce));
            if (world.debugMode) ((CompositeSprite)sprite).addChild(new Vec2(verts[i]), new LineSprite(new Vec2(verts[i + ds]).subtract(verts[i])));
        }
        addListener(new CircleEdgeCollider(this, verts[i+ds], 1, bounce));
    }

    /**
     * Reads fields in exactly the order save writes them, after the superclass data.
     */
    public void load(SaveReader reader) throws IOException {
        super.load(reader);
        this.next = (Actor)reader.readObject();
        this.nextValue = reader.readLong();
        this.nextSound = (Sound)reader.readObject();
    }

    public void save(StateWriter writer) throws IOException {
        super.save(writer);
        writer.writeHash(next);
        writer.writeLong(nextValue);
        writer.writeHash(nextSound);
    }

    public void onTouch(BallGameScreen machine) {
        if (nextSound != null && GameConfig.soundEnabled) {
            // stop comes before play(1), so a touch while the sound is still playing starts it
            // over once.
            nextSound.stop();
            nextSound.play(1);
        }
        if (next != null) next.onEvent(this.nextValue);
    }
}
