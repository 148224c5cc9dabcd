/*
 * Draws a green line from the given point along its offset vector in place of any frame image, so
 * painting never steps through an animation script.
 */
import javax.microedition.lcdui.Graphics;

public class LineSprite extends AnimatedSprite {
        Vec2 offset;
  
        public LineSprite(Vec2 vec) {
                offset = vec;
        }
                
        public void paint(Graphics g, int x, int y) {
                g.setColor(0x00ff00);
                g.drawLine(x,y,x+offset.roundedX(),y+offset.roundedY());
        }
}
