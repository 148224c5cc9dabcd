/*
 * Fans one incoming event out to a list of actors, in the order they were added. objects and times
 * are parallel lists kept in step by addEvent. Each actor receives its own stored value, or the
 * incoming event itself when that value is NO_TIME. The longer constructors add two to five pairs
 * in argument order.
 */
import java.io.IOException;

public class TimedEventGroup extends Actor {

    static final long NO_TIME = -255;

    ObjectList objects;
    ObjectList times;

    public TimedEventGroup(Actor a, long t1, Actor b, long t2, Actor c, long t3, Actor d, long t4, Actor e, long t5) {
        this(a, t1, b, t2, c, t3, d, t4);
        addEvent(e, t5);
    }

    public TimedEventGroup(Actor a, long t1, Actor b, long t2, Actor c, long t3, Actor d, long t4) {
        this(a, t1, b, t2, c, t3);
        addEvent(d, t4);
    }

    public TimedEventGroup(Actor a, long t1, Actor b, long t2, Actor c, long t3) {
        this(a, t1, b, t2);
        addEvent(c, t3);
    }

    public TimedEventGroup(Actor a, long t1, Actor b, long t2) {
        this();
        addEvent(a, t1);
        addEvent(b, t2);
    }

    public TimedEventGroup() {
        super(null, 0);
        this.typeId = 20;
        this.objects = new ObjectList();
        this.times = new ObjectList();
    }

    public void load(SaveReader reader) throws IOException {
        super.load(reader);
        this.objects = reader.readObjectList();
        this.times = reader.readLongList();
    }

    public void save(StateWriter writer) throws IOException {
        super.save(writer);
        writer.writeObjectList(objects);
        writer.writeLongList(times);
    }

    public void addEvent(Actor event, long time) {
        objects.add(event);
        times.add(new Long(time));
    }

    @Override
    public void onEvent(long event) {
        for (int i = 0; i < objects.size(); i++) {
            // With times 5 and NO_TIME, an incoming 3 sends 5 to the first actor and 3 to the
            // second.
            long t = ((Long)times.get(i)).longValue();
            ((Actor)objects.get(i)).onEvent(t == NO_TIME ? event : t);
        }
    }
}
