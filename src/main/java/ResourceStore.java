import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads and writes the resource archive: a sequence of records, each made of
 * two int header fields, a length and that many bytes of data.
 */
class ResourceStore {
	static int formatVersion=1;
	
	public static void loadEntries(byte[] buffer,int size) throws IOException {
		DataInputStream in=new DataInputStream(new ByteArrayInputStream(buffer,0,size));
		int pos=0;
		while(in.available()>0) {
			int id=in.readInt();
			int type=in.readInt();
			int len=in.readInt();			
			// The entry's stream starts at the current offset, size minus available, and shares
			// the buffer without copying.
			new ResourceEntry(type,id,new ByteArrayInputStream(buffer,size-in.available(),len));
			in.skip(len);
		}
	}
	public static void saveEntries(OutputStream out) throws IOException {
		int i;
		DataOutputStream output=new DataOutputStream(out);		
		ResourceEntry item;		
		for (i=0;i<ResourceEntry.registry.size();i++) {
			item=(ResourceEntry)ResourceEntry.registry.get(i);
			output.writeInt(item.type);
			output.writeInt(item.handle);
			// available() counts only unread bytes. Saving or loading drains each entry's stream,
			// so it is rewound to its start first.
			item.data.reset();
			output.writeInt(item.data.available());
			byte[] dataBuffer=new byte[item.data.available()];
			item.data.read(dataBuffer);
			output.write(dataBuffer);
		}
	}
}
