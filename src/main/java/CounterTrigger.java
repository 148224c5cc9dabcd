import java.io.IOException;

/**
 * Actor that passes its points value to GameWorld.selectWorld whenever it receives any event.
 */
public class CounterTrigger extends Actor {
        int points = 0;
        
        public CounterTrigger() { }
        
        public CounterTrigger(int setPoints) {
                super(null, 0L);
                typeId = 14;
                     
                points = setPoints;
        }

        /**
         * Reads after the superclass, in the same order save writes.
         */
        public void load(SaveReader in) throws IOException {
                super.load(in);
                points = in.readInt();
        }
        
        public void save(StateWriter out) throws IOException {
                super.save(out);
                out.writeInt(points);
        }
        
        public void onEvent(long ev) {
                GameWorld.selectWorld(points);
        }
}
