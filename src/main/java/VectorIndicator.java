import javax.microedition.lcdui.Graphics;

/**
 * A sprite that draws a filled or outlined circle at runtime, optionally with
 * two direction-indicator lines from a pair of angles.
 *
 * <p>Directional lines are drawn in green (first vector) and red (second
 * vector).
 */
public class VectorIndicator extends AnimatedSprite {
	long radius;
	boolean filled;
	Vec2 firstVector=null,secondVector=null;
	
	public VectorIndicator() {}
	
	public VectorIndicator(long sz,boolean fill,long vec1,long vec2) {
		radius=sz;
		filled=fill;
		if (vec1>=0 && vec2>=0) {
			// Y is negated because screen y grows downward; negative angles mean no direction
			// lines.
			firstVector=new Vec2(Vec2.cos(vec1),-Vec2.sin(vec1));
			secondVector=new Vec2(Vec2.cos(vec2),-Vec2.sin(vec2));
		}
	}
	public VectorIndicator(long sz) { this(sz,true,-1,-1); }
	
	public void paint(Graphics g,int x, int y) {
		g.setColor(0x00FF00);
		// Radius is 16.16 fixed point: 0x50000 draws a 5-pixel radius, 10 pixels wide.
		if(filled) g.fillArc(x-(int)(radius>>16),y-(int)(radius>>16),(int)(radius>>16<<1),(int)(radius>>16<<1),0,360);
		else g.drawArc(x-(int)(radius>>16),y-(int)(radius>>16),(int)(radius>>16<<1),(int)(radius>>16<<1),0,360);
		if (firstVector!=null && secondVector!=null) {
			g.setColor(0x00FF00);
			// Each component times the radius carries 32 fraction bits, hence the shift by 32.
			g.drawLine(x,y,x+(int)(firstVector.x*radius>>32),y+(int)(firstVector.y*radius>>32));
			g.setColor(0xFF0000);
			g.drawLine(x,y,x+(int)(secondVector.x*radius>>32),y+(int)(secondVector.y*radius>>32));			
		}
	}	
}
