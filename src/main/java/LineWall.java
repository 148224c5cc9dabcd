import java.io.IOException;

/**
 * A straight-line collision region between two points in board space.
 *
 * <p>The {@link #reversed} flag flips the side the unit normal points to.
 * Overlap with a bounding box is tested by intersecting the box edges with
 * the wall via {@link Vec2#intersect}.
 *
 * @see CircleEdgeCollider for the circular equivalent
 */
public class LineWall extends Region{
	public boolean reversed;
	public Vec2 direction,normal;
	
	public LineWall() {}	
	public LineWall(SpriteNode receiver,Vec2 originIn,Vec2 endPoint,boolean rev,long bounce,boolean moving) {
		super(receiver,originIn,bounce,moving);
		this.typeId=16;
		reversed=rev;
		direction=new Vec2(endPoint).subtract(originIn);
		updateNormal();
	}	
	public LineWall(SpriteNode receiver,Vec2 originIn,Vec2 endPoint,long bounce) {
		this(receiver,originIn,endPoint,false,bounce,false);
	}	
	public void load(SaveReader in) throws IOException {
		super.load(in);
		// Only the direction and flag are stored; the normal is recomputed rather than saved.
		direction=in.readLocation();
		reversed=in.readBoolean();
		updateNormal();
	}
	public void save(StateWriter out)  throws IOException {
		super.save(out);
		out.writeVec(direction);
		out.writeBoolean(reversed);
	}
	public void updateNormal() {
		// Direction (1,0) gives the normal (0,-1) when reversed and (0,1) otherwise.
		if (reversed) normal=new Vec2(direction.y,-direction.x);
		else normal=new Vec2(-direction.y,direction.x);
		// The wall needs a nonzero length for this division to give a unit normal.
		normal.divide(normal.length());
	}	
	private boolean canReach(Vec2 location,Vec2 offsetVector) {		
		Vec2 result=Vec2.intersect(direction,new Vec2().subtract(offsetVector),new Vec2(location).subtract(this.location));
		// Both parameters in 0..0x10000, which is 0 to 1 in 16.16, mean the hit lies on both the
		// wall and the box edge.
		if (result!=null && result.x>=0 && result.x<=0x10000 && result.y>=0 && result.y<=0x10000) return true;
		return false;
	}	
		
	public boolean overlaps(Vec2 boundMin,Vec2 boundMax) {
		// An endpoint inside the box overlaps outright, so no edge intersection is needed.
		if (location.x>=boundMin.x && location.y>=boundMin.y && location.x<=boundMax.x && location.y<=boundMax.y) return true;
		if (location.x+direction.x>=boundMin.x && location.y+direction.y>=boundMin.y && location.x+direction.x<=boundMax.x && location.y+direction.y<=boundMax.y) return true;
		return canReach(boundMin,new Vec2(boundMax.x-boundMin.x,0)) || canReach(boundMin,new Vec2(0,boundMax.y-boundMin.y))  ||
			   canReach(boundMax,new Vec2(boundMin.x-boundMax.x,0)) || canReach(boundMax,new Vec2(0,boundMin.y-boundMax.y)); 
	}
}
