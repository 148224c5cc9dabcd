import java.io.IOException;

/**
 * Groups a set of {@link ScoreLabel}s so they are pushed as a set into a
 * {@link ScrollingTicker} when fired.
 */
public class TargetGroup extends Actor {
	ObjectList items;
	ScrollingTicker owner;
	
	public TargetGroup() {}
	
	public TargetGroup(ScrollingTicker target,ScoreLabel item) {
		this(target);
		addItem(item);
	}
	public TargetGroup(ScrollingTicker target) {
		super(null,0);
		typeId=9;
		owner=target;
		items=new ObjectList();
	}
	public void load(SaveReader in) throws IOException{
		super.load(in);
		owner=(ScrollingTicker)in.readObject();
		// Items are restored as a list in their saved order.
		items=in.readObjectList();
	}
	public void save(StateWriter out)  throws IOException{
		super.save(out);
		out.writeHash(owner);
		out.writeObjectList(items);		
	}
	public void addItem(ScoreLabel item) {
		items.add(item);
	}	
	
	/**
	 * Any event value pushes every item in insertion order, and the same labels are pushed again
	 * on each event.
	 */
	public void onEvent(long msg) {
		int i;
		for (i=0;i<items.size();i++) {
			owner.pushItem((ScoreLabel)items.get(i));
		}
	}
	
}
