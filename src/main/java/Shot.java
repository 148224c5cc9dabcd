/*
 * Circle collider carrying a shot angle and an aim angle, each with a unit direction vector built
 * from it. Only the angles and the flipped flag are saved; load rebuilds both vectors from the
 * angles it reads.
 */
import java.io.IOException;

public class Shot extends CircleEdgeCollider {

	public long angle;
	public long aimAngle;

	Vec2 angleVector = null;
	Vec2 aimVector = null;
	boolean flipped;

	public Shot() {
	}

	public Shot(SpriteNode sprite, Vec2 pos, long circleSize, long bounce,
			long angle, long aimAngle, boolean flipped) {
		super(sprite, pos, circleSize, bounce);

		this.typeId = 6;

		// y is negated, matching Vec2.setPolar, so a positive angle points toward smaller y.
		this.angleVector = new Vec2(Vec2.cos(angle), -Vec2.sin(angle));
		this.aimVector = new Vec2(Vec2.cos(aimAngle), -Vec2.sin(aimAngle));

		this.angle = angle;
		this.aimAngle = aimAngle;

		this.flipped = flipped;
	}

	public void load(SaveReader in) throws IOException {
		super.load(in);

		angle = in.readLong();
		aimAngle = in.readLong();
		flipped = in.readBoolean();

		angleVector = new Vec2(Vec2.cos(angle), -Vec2.sin(angle));
		aimVector = new Vec2(Vec2.cos(aimAngle), -Vec2.sin(aimAngle));
	}

	public void save(StateWriter out) throws IOException {
		super.save(out);

		out.writeLong(angle);
		out.writeLong(aimAngle);
		out.writeBoolean(flipped);
	}
}
