/**
 * Two-dimensional vector in 16.16 fixed point, where 65536 means 1.0; most instance methods change
 * this vector in place and return it for chaining. Angles are 16.16 degrees looked up in a sine
 * table at whole-degree steps. sqrt runs Newton iteration, and intersect solves a two-by-two
 * linear system.
 */
public class Vec2 {

	public static final long PI = 205887;

	public static final long GRAVITY = 642688L;

	public long x;
	public long y;

	public static final long[] SIN_TABLE = {
		0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252,
		11380, 12505, 13626, 14742, 15855, 16962, 18064, 19161, 20252, 21336,
		22415, 23486, 24550, 25607, 26656, 27697, 28729, 29753, 30767, 31772,
		32768, 33754, 34729, 35693, 36647, 37590, 38521, 39441, 40348, 41243,
		42126, 42995, 43852, 44695, 45525, 46341, 47143, 47930, 48703, 49461,
		50203, 50931, 51643, 52339, 53020, 53684, 54332, 54963, 55578, 56175,
		56756, 57319, 57865, 58393, 58903, 59396, 59870, 60326, 60764, 61183,
		61584, 61966, 62328, 62672, 62997, 63303, 63589, 63856, 64104, 64332,
		64540, 64729, 64898, 65048, 65177, 65287, 65376, 65446, 65496, 65526,
		65536, 65526, 65496, 65446, 65376, 65287, 65177, 65048, 64898, 64729,
		64540, 64332, 64104, 63856, 63589, 63303, 62997, 62672, 62328, 61966,
		61584, 61183, 60764, 60326, 59870, 59396, 58903, 58393, 57865, 57319,
		56756, 56175, 55578, 54963, 54332, 53684, 53020, 52339, 51643, 50931,
		50203, 49461, 48703, 47930, 47143, 46341, 45525, 44695, 43852, 42995,
		42126, 41243, 40348, 39441, 38521, 37590, 36647, 35693, 34729, 33754,
		32768, 31772, 30767, 29753, 28729, 27697, 26656, 25607, 24550, 23486,
		22415, 21336, 20252, 19161, 18064, 16962, 15855, 14742, 13626, 12505,
		11380, 10252, 9121, 7987, 6850, 5712, 4572, 3430, 2287, 1144,
		0, -1144, -2287, -3430, -4572, -5712, -6850, -7987, -9121, -10252,
		-11380, -12505, -13626, -14742, -15855, -16962, -18064, -19161, -20252,
		-21336, -22415, -23486, -24550, -25607, -26656, -27697, -28729, -29753,
		-30767, -31772, -32768, -33754, -34729, -35693, -36647, -37590, -38521,
		-39441, -40348, -41243, -42126, -42995, -43852, -44695, -45525, -46341,
		-47143, -47930, -48703, -49461, -50203, -50931, -51643, -52339, -53020,
		-53684, -54332, -54963, -55578, -56175, -56756, -57319, -57865, -58393,
		-58903, -59396, -59870, -60326, -60764, -61183, -61584, -61966, -62328,
		-62672, -62997, -63303, -63589, -63856, -64104, -64332, -64540, -64729,
		-64898, -65048, -65177, -65287, -65376, -65446, -65496, -65526, -65536,
		-65526, -65496, -65446, -65376, -65287, -65177, -65048, -64898, -64729,
		-64540, -64332, -64104, -63856, -63589, -63303, -62997, -62672, -62328,
		-61966, -61584, -61183, -60764, -60326, -59870, -59396, -58903, -58393,
		-57865, -57319, -56756, -56175, -55578, -54963, -54332, -53684, -53020,
		-52339, -51643, -50931, -50203, -49461, -48703, -47930, -47143, -46341,
		-45525, -44695, -43852, -42995, -42126, -41243, -40348, -39441, -38521,
		-37590, -36647, -35693, -34729, -33754, -32768, -31772, -30767, -29753,
		-28729, -27697, -26656, -25607, -24550, -23486, -22415, -21336, -20252,
		-19161, -18064, -16962, -15855, -14742, -13626, -12505, -11380, -10252,
		-9121, -7987, -6850, -5712, -4572, -3430, -2287, -1144
	};

	public Vec2(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public Vec2() {
		this.x = 0;
		this.y = 0;
	}

	public Vec2(Vec2 other) {
		this.x = other.x;
		this.y = other.y;
	}

	public Vec2 add(Vec2 other) {
		x += other.x;
		y += other.y;

		return this;
	}

	public Vec2 subtract(Vec2 other) {
		x -= other.x;
		y -= other.y;

		return this;
	}

	public static long sin(long theta) {
		// Drops the fraction, then folds negatives into 0 to 359: -90 degrees gives (-90 + 360) %
		// 360 = 270.
		return SIN_TABLE[((((int) (theta >> 16)) % 360) + 360) % 360];
	}

	// degree in 90..270 whose sine is nearest to the given value
	public static int nearestAngle(long sinVal) {
		int degree;

		// Stops at the first degree whose sine is nearer than the next one's; if none is, it
		// returns 270.
		for (degree = 90; degree < 270; ++degree) {
			if (Math.abs(sin((long) degree << 16) - sinVal) < Math.abs(sin((long) (degree + 1) << 16) - sinVal)) {
				break;
			}
		}

		return degree;
	}

	public static long cos(long theta) {
		// Adding 450, which is 360 + 90, reads sin(theta + 90).
		return SIN_TABLE[((((int) (theta >> 16)) % 360) + 450) % 360];
	}

	public Vec2 setPolar(long theta, long r) {
		this.x = (r * cos(theta)) >> 16;
		this.y = -(r * sin(theta)) >> 16;

		return this;
	}

	public int roundedX() {
		// Adding half of 65536 rounds to nearest: 1.5, stored as 98304, gives 2.
		return (int) ((x + 0x8000) >> 16);
	}

	public int roundedY() {
		return (int) ((y + 0x8000) >> 16);
	}

	public long dot(Vec2 other) {
		return (x * other.x >> 16) + (y * other.y >> 16);
	}

	public long dotUnscaled(Vec2 other) {
		// The result is in 32.32 scale, about 65536 times what dot returns.
		return x * other.x + y * other.y;
	}

	public long cross(Vec2 other) {
		return ((x * other.y) >> 16) - ((y * other.x) >> 16);
	}

	public Vec2 scale(long scale) {
		x = (x * scale) >> 16;
		y = (y * scale) >> 16;

		return this;
	}

	public Vec2 scaleDown(long scale) {
		// Scale is read with 32 fraction bits, so 2^31 halves the vector.
		x = (x * scale) >> 32;
		y = (y * scale) >> 32;

		return this;
	}

	public Vec2 divide(long scale) {
		// Pre-shifting keeps the quotient in 16.16: 2.0 (131072) divided by 0.5 (32768) gives
		// 262144, which is 4.0.
		x = (x << 16) / scale;
		y = (y << 16) / scale;

		return this;
	}

	public Vec2 set(Vec2 other) {
		x = other.x;
		y = other.y;

		return this;
	}

	public boolean equalTo(Vec2 other) {
		if ((x == other.x) && (y == other.y)) {
			return true;
		}

		return false;
	}

	public boolean isZero() {
		if ((x == 0) && (y == 0)) {
			return true;
		}

		return false;
	}

	public long length() {
		// Each square is shifted back to 16.16 before the root is taken.
		return sqrt(((x * x) >> 16) + ((y * y) >> 16));
	}

	public static long sqrt(long l) {
		// Zero and negative inputs return 0.
		if (l <= 0) {
			return 0;
		}

		long last = 0;
		long ans = l;
		// Newton's step for the root of l * 65536, which is the 16.16 root of a 16.16 value: 4.0
		// (262144) settles at 131072, which is 2.0.
		long max = ans << 16;
		int i = 0;

		// Ends when a step repeats the last value, or after 64 steps.
		while ((last != ans) && (i < 64)) {
			last = ans;
			ans = (ans + (max / ans)) >> 1;
			i++;
		}

		return ans;
	}

	/**
	 * Returns (s, t) with s*i + t*j = k, all in 16.16, or null when no single answer is found.
	 */
	public static Vec2 intersect(Vec2 i, Vec2 j, Vec2 k) {
		long t;
		long s;

		if (i.x != 0) {
			// c equals the cross product of i and j divided by i.x, so it is zero when j is
			// parallel to i.
			long m = -((i.y << 16) / i.x);
			long c = j.y + ((m * j.x) >> 16);

			if (c == 0) {
				return null;
			}

			t = ((k.y + ((k.x * m) >> 16)) << 16) / c;
			s = ((k.x - ((j.x * t) >> 16)) << 16) / i.x;
		} else if (j.x != 0 && i.y != 0) {
			// With i.x zero, the x equation reduces to t*j.x = k.x.
			t = (k.x << 16) / j.x;
			s = (k.y - ((j.y * t) >> 16)) << 16;
			s /= i.y;
		} else {
			return null;
		}

		return new Vec2(s, t);
	}

	// linear interpolation
	public static int interpolate(int origin, int end, int time, int length) {
		// Multiplies time/length in 16.16 by the span: origin 10, end 30, time 1 and length 4 give
		// 16384 * 20 >> 16 = 5, so the result is 15.
		return (int) (origin
				+ (((((long) (time)) << 32) / ((long) length << 16)) * (end - origin) >> 16));
	}
}
