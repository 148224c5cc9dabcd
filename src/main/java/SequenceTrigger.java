import java.io.IOException;

public class SequenceTrigger extends Actor {
   static final long NONE = -1L;
   int index;
   ObjectList values;

   public SequenceTrigger() {
   }

   public SequenceTrigger(Actor parent) {
      super(parent, 0L);
      this.typeId = 24;
      this.values = new ObjectList();
      this.index = 0;
   }

   public void load(SaveReader in) throws IOException {
      super.load(in);
      this.values = in.readLongList();
      // The cursor is not saved, so it restarts at 0 after load.
      this.index = 0;
   }

   public void save(StateWriter out) throws IOException {
      super.save(out);
      out.writeLongList(this.values);
   }

   public void addValue(long value) {
      this.values.add(new Long(value));
   }

   /**
    * NONE rewinds. A positive value picks that entry without moving the cursor; any other value
    * sends the entry at the cursor and steps it. A picked index must be below values.size().
    */
   public void onEvent(long value) {
      if(value == NONE) {
         this.index = 0;
      } else if(this.parent != null) {
         // a positive value picks an entry directly, anything else steps to the next one
         int itemIndex;
         if(value > 0L) {
            itemIndex = (int)value;
         } else {
            this.index = (itemIndex = this.index) + 1;
         }

         parent.onEvent(((Long)values.get(itemIndex)).longValue());
         // Wraps after the last entry.
         if(this.index >= this.values.size()) {
            this.index = 0;
         }
      }

   }
}
