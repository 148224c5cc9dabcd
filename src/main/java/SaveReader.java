/*
 * Reads a save stream in which object references are int handles resolved through
 * ResourceEntry.getByHandle, lists are an int count followed by the items, and grids are two int
 * dimensions followed by one int or list per cell, outer index first.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SaveReader extends DataInputStream {
   public SaveReader(InputStream stream) {
      super(stream);
   }

   public Vec2 readLocation() throws IOException {
      // Java evaluates arguments left to right, so x is read before y.
      return new Vec2(this.readLong(), this.readLong());
   }

   public Object readObject() throws IOException {
      return ResourceEntry.getByHandle(this.readInt());
   }

   public ObjectList readObjectList() throws IOException {
      ObjectList list = new ObjectList();

      // A count of zero or below yields an empty list, never null.
      for(int count = this.readInt(); count > 0; --count) {
         list.add(this.readObject());
      }

      return list;
   }

   public ObjectList readLongList() throws IOException {
      ObjectList list = new ObjectList();

      for(int count = this.readInt(); count > 0; --count) {
         list.add(new Long(this.readLong()));
      }

      return list;
   }

   public int[][] readIntGrid() throws IOException {
      // The first int read is the outer length: 2 then 3 makes a 2 by 3 grid filled from six
      // values, row by row.
      int[][] grid = new int[this.readInt()][this.readInt()];

      for(int row = 0; row < grid.length; ++row) {
         for(int col = 0; col < grid[0].length; ++col) {
            grid[row][col] = this.readInt();
         }
      }

      return grid;
   }

   public ObjectList[][] readObjectGrid() throws IOException {
      ObjectList[][] grid = new ObjectList[this.readInt()][this.readInt()];

      for(int row = 0; row < grid.length; ++row) {
         for(int col = 0; col < grid[0].length; ++col) {
            grid[row][col] = this.readObjectList();
         }
      }

      return grid;
   }
}
