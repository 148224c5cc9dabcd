/*
 * Models an arm pinned at position that swings its angle between startAngle and limit and knocks
 * the controller's ball. onTick starts a swing toward limit, and checkDirection sends the arm back
 * once it has left startAngle. move runs once per frame: it advances the angle, rebuilds the walls
 * and tip circle in place, resolves contact through tryCollide and repaints. move, tryCollide and
 * computeOffset share the scratch vectors offset and tmpOffset, so each use overwrites the last.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;

public class MovingBall extends SpriteNode {

    public static ObjectList instances = new ObjectList();
    public static ObjectList tracks = new ObjectList();

    Sound sound;
    Actor target;
    long targetId;
    BallGameScreen controller;
    boolean reversed;
    boolean curved;
    long startAngle;
    long limit;
    long angle;
    long stepSize;
    long bounce;
    long dampening;
    long length;
    long outerRadius;
    long innerRadius;
    /**
     * The angle change per move: 0 at rest, stepSize while swinging out, and -stepSize while
     * returning.
     */
    long step;
    /**
     * Static, so each newly constructed arm overwrites it with its own offset.y - length.
     */
    static long startOffset;
    Vec2 offset = new Vec2();
    Vec2 tmpOffset = new Vec2();
    Vec2 probe = new Vec2();
    Vec2 diff = new Vec2();
    Vec2 ballTop = new Vec2();
    Vec2 ballBottom = new Vec2();
    AnimatedSprite baseSprite;
    LineWall lowerWall;
    LineWall upperWall;
    CircleEdgeCollider outerCollider;
    CircleEdgeCollider innerCollider;
    Vec2 topB;
    Vec2 bottomB;
    Vec2 topA;
    Vec2 bottomA;
    Vec2 basePos;
    Vec2 lastArm;

    public MovingBall() { }

    public MovingBall(BallGameScreen controller, Sound sound, Actor target, long id, AnimatedSprite sprite, Vec2 offset, long length, long outerRadius, long innerRadius, boolean reversed, long start, long limit, long speed, long dampening, long bounce) {
        super(null);
        this.typeId = 11;
        instances.add(this);
        this.position = offset;
        this.controller = controller;
        this.sound = sound;
        this.target = target;
        this.targetId = id;
        this.length = length;
        this.outerRadius = outerRadius;
        this.innerRadius = innerRadius;
        this.reversed = reversed;
        this.angle = start;
        this.startAngle = start;
        this.limit = limit;
        // A reversed arm counts its angle downward, so its step is negated and every limit check
        // flips from >= to <=.
        this.stepSize = reversed ? -speed : speed;
        this.dampening = dampening;
        this.bounce = bounce;
        this.step = 0;
        startOffset = offset.y - length;
        sprite.originX = sprite.originX + position.roundedX();
        sprite.originY = sprite.originY + position.roundedY();
        setup(sprite);
    }

    public void load(SaveReader reader) throws IOException {
        super.load(reader);
        instances.add(this);
        this.controller = (BallGameScreen)reader.readObject();
        this.sound = (Sound)reader.readObject();
        this.target = (Actor)reader.readObject();
        this.targetId = reader.readLong();
        this.length = reader.readLong();
        this.outerRadius = reader.readLong();
        this.innerRadius = reader.readLong();
        this.reversed = reader.readBoolean();
        // Only startAngle is saved, so a loaded arm comes back at rest in its start pose with step
        // 0.
        this.startAngle = this.angle = reader.readLong();
        this.limit = reader.readLong();
        this.stepSize = reader.readLong();
        this.dampening = reader.readLong();
        this.bounce = reader.readLong();
        this.step = 0;
        setup(this.sprite);
    }

    public void save(StateWriter writer) throws IOException {
        super.save(writer);
        writer.writeHash(controller);
        writer.writeHash(sound);
        writer.writeHash(target);
        writer.writeLong(targetId);
        writer.writeLong(length);
        writer.writeLong(outerRadius);
        writer.writeLong(innerRadius);
        writer.writeBoolean(reversed);
        writer.writeLong(startAngle);
        writer.writeLong(limit);
        writer.writeLong(stepSize);
        writer.writeLong(dampening);
        writer.writeLong(bounce);
    }

    /**
     * Builds the shape from angle: a circle of outerRadius at the pivot, a circle of innerRadius
     * at the tip position + uv, and two walls joining their edges. For an arm of (40,0),
     * outerRadius 10, innerRadius 5 and reversed false, the normal is (0,1). The upper wall then
     * runs from (0,10) to (40,5) relative to position, and the lower wall from (0,-10) to (40,-5).
     */
    private void setup(AnimatedSprite sprite) {
        Vec2 uv = new Vec2().setPolar(angle, length);
        Vec2 normal = new Vec2(reversed ? uv.y : -uv.y, reversed ? -uv.x : uv.x).divide(uv.length());
        Vec2 normalRadius = new Vec2(normal).scale(outerRadius);
        Vec2 normalThick = new Vec2(normal).scale(outerRadius - innerRadius);
        basePos = new Vec2(uv);
        lastArm = new Vec2();
        topA = new Vec2(normalRadius);
        bottomA = new Vec2(uv).subtract(normalThick);
        topB = new Vec2(normalRadius).scale(-1 * (1<<16));
        bottomB = new Vec2(uv).add(normalThick);
        if (curved) {
            CompositeSprite group = new CompositeSprite();
            group.addChild(new Vec2(), new VectorIndicator(outerRadius));
            group.addChild(basePos, new VectorIndicator(innerRadius));
            group.addChild(topA, new LineSprite(bottomA));
            group.addChild(topB, new LineSprite(bottomB));
            this.baseSprite = sprite;
            group.addChild(new Vec2(), sprite);
            setSprite(group);
        } else {
            setSprite(sprite);
        }
        outerCollider = new CircleEdgeCollider(this, position, outerRadius, bounce, true);
        innerCollider = new CircleEdgeCollider(this, new Vec2(position).add(uv), innerRadius, bounce, true);
        upperWall = new LineWall(this, new Vec2(position).add(topA), new Vec2(position).add(topA).add(bottomA), reversed, bounce, true);
        lowerWall = new LineWall(this, new Vec2(position).add(topB), new Vec2(position).add(topB).add(bottomB), !reversed, bounce, true);
        tracks.add(outerCollider);
        tracks.add(innerCollider);
        tracks.add(lowerWall);
        tracks.add(upperWall);
    }

    public void onTick() {
        // Ignored while already swinging out or once the angle has reached limit, so the sound and
        // the target event fire once per swing.
        if (step == stepSize || ((reversed && angle <= limit) || (!reversed && angle >= limit))) return;
        step = stepSize;
        if (GameConfig.soundEnabled) {
            sound.stop();
            sound.play(1);
        }
        if (target != null) target.onEvent(targetId);
    }

    public void checkDirection() {
        // Only an arm that has moved off startAngle is turned back; at rest in the start pose it
        // stays still.
        if ((reversed && angle < startAngle) || (!reversed && angle > startAngle)) step = -stepSize;
    }

    public void move() {
        if (step == 0) return;
        this.angle = this.angle + this.step;
        // The frame goes up by one while swinging toward limit and down by one while returning, in
        // either orientation, since reversed == (step > 0) holds only when moving back.
        this.sprite.setFrame(this.sprite.frameIndex + (reversed == (step > 0)  ? -1 : 1));
        // Stops after the step that reaches either bound. The angle is not clamped, so it can end
        // up to one step past limit or startAngle.
        if ((reversed && (angle <= limit || angle >= startAngle)) ||(!reversed && (angle >= limit || angle <= startAngle))) {
            step = 0;
        }
        offset.setPolar(angle, length);
        tmpOffset.x = reversed ? offset.y : -offset.y;
        tmpOffset.y = reversed ? -offset.x : offset.x;
        tmpOffset.divide(offset.length());
        ballTop.set(tmpOffset).scale(outerRadius);
        ballBottom.set(tmpOffset).scale(outerRadius - innerRadius);
        // lastArm keeps the previous arm vector, which tryCollide uses to tell which side the ball
        // is on.
        lastArm.set(basePos);
        basePos.set(offset);
        topA.set(ballTop);
        bottomA.set(offset).subtract(ballBottom);
        topB.set(ballTop.scale(-1 * (1<<16)));
        bottomB.set(offset).add(ballBottom);
        innerCollider.location.set(offset).add(position);
        lowerWall.location.set(topB).add(position);
        // The walls hold bottomB and bottomA themselves rather than copies, so later writes to
        // those vectors change the walls' directions directly.
        lowerWall.direction = bottomB;
        lowerWall.updateNormal();
        upperWall.location.set(topA).add(position);
        upperWall.direction = bottomA;
        upperWall.updateNormal();
        tryCollide();
        controller.paintRegion(this.sprite.originX, this.sprite.originY, this.sprite.getFrameWidth(), this.sprite.getFrameHeight(), false);
        paint(controller.bufferGraphics, 0, 0);
    }

    private boolean tryCollide() {
        // The sign of the previous arm crossed with the ball's offset from the pivot tells which
        // side of the arm the ball was on, and so which wall it can hit.
        long dir = lastArm.cross(offset.set(controller.ball.position).subtract(position));
        LineWall wall = ((!reversed) == (dir > 0)  ? upperWall : lowerWall);
        long length = wall.direction.length();

        if (length == 0) return false;

        // offset becomes the wall's unit direction. ds is how far along the wall the ball
        // projects, and diff is the perpendicular part.
        offset.set(wall.direction).divide(length);
        probe.set(controller.ball.position).subtract(wall.location);
        long ds = probe.dot(offset);
        diff.set(probe).subtract(offset.scale(ds));

        // No contact if the ball is before the wall start or farther than its radius from the
        // line.
        if (ds < 0 || diff.length() > controller.ball.radius) return false;

        long mag;
        long ratio;
        Vec2 norm;
        // Past the wall's end, contact is tested against the tip circle instead, with ratio set to
        // 1<<32 for the full arm length.
        if (ds > length) {
            tmpOffset.set(controller.ball.position).subtract(innerCollider.location);
            if (tmpOffset.length() > controller.ball.radius + innerCollider.radius) {
                return false;
            }
            // On the wall normal's side, the depth is the radius sum minus the distance; otherwise
            // it is the sum plus the distance, which pushes a ball that crossed the centre all the
            // way out.
            mag = tmpOffset.dot(wall.normal) > 0 ? controller.ball.radius + innerCollider.radius - tmpOffset.length() : controller.ball.radius + innerCollider.radius + tmpOffset.length();
            ratio = 1L<<32;
            norm = tmpOffset.divide(tmpOffset.length());
        } else {
            norm = tmpOffset = wall.normal;
            mag = diff.dot(norm) > 0 ? controller.ball.radius - diff.length() : controller.ball.radius + diff.length();
            // The contact's fraction along the wall in 32-bit fixed point: ds 20 on a wall of
            // length 40 gives 1<<31.
            ratio = (ds << 32) / length;
        }

        long normAmt = controller.ball.velocity.dot(wall.normal);
        // Only a ball moving into or along the surface is reflected. Adding twice |normAmt| flips
        // the normal component, and the second term scales it by bounce in 16.16, so bounce 1<<16
        // keeps the full speed.
        if (normAmt <= 0) {
            controller.ball.velocity.add(offset.set(norm).scale(Math.abs(normAmt)*2));
            controller.ball.velocity.add(offset.set(norm).scale(((bounce-(1<<16)) * controller.ball.velocity.dot(norm)) >> 16));
        }
        controller.ball.velocity.add(computeOffset(ratio, norm));
        // Pushes the ball out along the wall normal by mag, to the ball radius from the surface.
        controller.ball.position.add(offset.set(wall.normal).scale(mag));
        return true;
    }

    public Vec2 computeOffset(long ratio, Vec2 normal)
    {
        if (step == 0)
        {
            offset.x = 0;
            offset.y = 0;
            return offset;
        }
        // Surface speed at the contact point. With ratio 1<<31 and length 40 the radius is 20.
        // PI/11796480 is pi/180, since PI is pi in 16.16 and 11796480 is 180<<16.
        long radius = (ratio * length) >> 32;
        // The division by 11796480 happens before the multiply by radius. Math.abs makes the
        // magnitude non-negative, so the direction comes only from normal.
        long v = Math.abs((Vec2.PI * step * 50 / 11796480 * radius >> 16) * dampening >> 16);
        return offset.set(normal).scale(v);
    }
}
