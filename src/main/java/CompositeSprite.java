/*
 * Groups several sprites so they draw as one: each child is painted at the given point plus its
 * own offset, and offsets are kept in a list parallel to the children. update rebuilds each
 * LineSprite child's vector with setPolar from the time value and that vector's current length.
 */
import javax.microedition.lcdui.Graphics;

public class CompositeSprite extends AnimatedSprite {
        public CompositeSprite() {
                
        }
        
        /**
         * Index i here pairs with index i in offsets, and addChild keeps the two lists the same
         * length.
         */
        ObjectList children = new ObjectList();
        ObjectList offsets = new ObjectList();


        public void addChild(Vec2 offset, AnimatedSprite child) {
                offsets.add(offset);
                children.add(child);
        }
        
        public void update(long time) {
                for(int i = 0; i < children.size(); i++) {
                        AnimatedSprite child = (AnimatedSprite)children.get(i);
                        // Changes the LineSprite's own offset field, not its entry in offsets,
                        // which stays where the child is anchored.
                        if(child instanceof LineSprite) {
                                ((LineSprite)child).offset.setPolar(time, ((LineSprite)child).offset.length());
                        }
                }
        }
        
        public void paint(Graphics graphics, int x, int y) {
                for(int i = 0; i < children.size(); i++) {
                        AnimatedSprite child = (AnimatedSprite)children.get(i);
                        Vec2 childPos = (Vec2)offsets.get(i);
                        child.paint(graphics, x+childPos.roundedX(), y+childPos.roundedY());
                }
        }
}
