import java.io.IOException;

/**
 * A circular collision region of a given radius around its location,
 * attached to a receiving {@link SpriteNode}.
 */
public class CircleEdgeCollider extends Region{
	public long radius;
	
	public CircleEdgeCollider() {}
	public CircleEdgeCollider(SpriteNode receiver,Vec2 originIn,long radIn,long bounce,boolean moving) {
		super(receiver,originIn,bounce,moving);
		this.typeId=5;
		radius=radIn;
	}
	public CircleEdgeCollider(SpriteNode receiver,Vec2 originIn, long radIn,long bounce) {
		this(receiver,originIn,radIn,bounce,false);
	}
	
	public void load(SaveReader in) throws IOException {
		super.load(in);
		radius=in.readLong();
	}
	public void save(StateWriter out) throws IOException {
		super.save(out);
		out.writeLong(radius);
	}	
	private boolean crossesEdge(Vec2 location,Vec2 direction) {
		Vec2 orLoc=new Vec2(location).subtract(this.location);
		long D=direction.dot(direction), tval;
		// A zero-length edge cannot be tested and counts as no crossing.
		if (D==0) return false;
		tval=((orLoc.dot(direction)<<16)/D);
		// Discriminant test in 16.16 on the edge's line: a negative value means the line misses
		// the circle.
		long disc=(tval*tval>>16)-(orLoc.dot(orLoc)-(radius*radius>>16)<<16)/D;
		if (disc<0) return false;
		// The line is inside the circle from -tval-root to -tval+root; the edge runs from 0 to 1.
		long root=Vec2.sqrt(disc);
		return -tval+root>=0 && -tval-root<=65536;
	}	
	public boolean overlaps(Vec2 boundMin,Vec2 boundMax) {
		// A centre inside the box overlaps outright; otherwise each of the four box edges is
		// tested.
		if (location.x>=boundMin.x && location.y>=boundMin.y && location.x<=boundMax.x && location.y<=boundMax.y) return true;
		return crossesEdge(boundMin,new Vec2(boundMax.x-boundMin.x,0)) || crossesEdge(boundMin,new Vec2(0,boundMax.y-boundMin.y))  ||
			   crossesEdge(boundMax,new Vec2(boundMin.x-boundMax.x,0)) || crossesEdge(boundMax,new Vec2(0,boundMin.y-boundMax.y)); 
	}
	
}
