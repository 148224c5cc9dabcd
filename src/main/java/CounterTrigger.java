/*
 * Keeps the layer index in the Actor save format, writing it after the base state so that load
 * reads it back from the same position.
 */
import java.io.IOException;

/**
 * Actor that passes its layer index to GameWorld.selectWorld whenever it receives any event.
 */
public class CounterTrigger extends Actor {
        int layer = 0;
        
        public CounterTrigger() { }
        
        public CounterTrigger(int setLayer) {
                // Passes a null first argument and 0L to Actor and then sets typeId to 14.
                super(null, 0L);
                typeId = 14;
                     
                layer = setLayer;
        }

        /**
         * Must stay in step with save: the Actor fields are read first, then layer.
         */
        public void load(SaveReader in) throws IOException {
                super.load(in);
                layer = in.readInt();
        }
        
        public void save(StateWriter out) throws IOException {
                super.save(out);
                out.writeInt(layer);
        }
        
        /**
         * The event value is ignored, so every event selects the same layer.
         */
        public void onEvent(long ev) {
                GameWorld.selectWorld(layer);
        }
}
