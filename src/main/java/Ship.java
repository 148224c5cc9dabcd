/*
 * Sprite node whose velocity is capped by limitSpeed. Radius, maxSpeed and the sprite handle are
 * saved; velocity is not, and it is zero after load.
 */
import java.io.IOException;

public class Ship extends SpriteNode {

	public Vec2 velocity;

	long radius;
	long maxSpeed;

	public Ship() {
	}

	public Ship(long radius, long maxSpeed, AnimatedSprite sprite) {
		super(null);

		this.typeId = 3;
		this.maxSpeed = maxSpeed;
		this.radius = radius;
		this.velocity = new Vec2(0, 0);

		setSprite(sprite);
	}

	public void load(SaveReader in) throws IOException {
		super.load(in);

		radius = in.readLong();
		maxSpeed = in.readLong();
		velocity = new Vec2();

		setSprite((AnimatedSprite) in.readObject());
	}

	public void save(StateWriter out) throws IOException {
		super.save(out);

		out.writeLong(radius);
		out.writeLong(maxSpeed);
		out.writeHash(sprite);
	}

	public void limitSpeed() {
		if (velocity.length() > maxSpeed) {
			// The divisor is length over maxSpeed in 16.16, so velocity ends with length maxSpeed.
			velocity.divide((velocity.length() << 16) / maxSpeed);
		}
	}
}
