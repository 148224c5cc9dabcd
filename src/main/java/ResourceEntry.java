/*
 * Maps objects to integer handles for saving and restores them lazily by handle. An entry holds a
 * live source, serialized bytes, or both. A Persistent is saved into bytes when it is registered,
 * and a Sound or Image keeps only its resource name. Entries built from stored bytes have no
 * source until getByHandle or findByType calls load. load rebuilds the object by type, and
 * createTypeInstance maps the typeId codes that Persistent classes set in their constructors.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

class ResourceEntry {

    static ObjectList registry = new ObjectList();
    /**
     * Starts at 1 because handle 0 stands for null in getHandle and getByHandle; clearRegistry
     * does not reset it.
     */
    static int nextId = 1;
    static int loadCount = 0;

    int handle;
    int type;
    Object source;
    ByteArrayInputStream data;

    public ResourceEntry(Persistent p) throws IOException {
        // The entry is registered before source.save runs, so a getHandle lookup of the same
        // object during its own save finds this handle instead of creating another entry.
        registry.add(this);
        this.type = p.typeId;
        this.source = p;
        this.handle = nextId++;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ((Persistent)source).save(new StateWriter(bout));
        this.data = new ByteArrayInputStream(bout.toByteArray());
    }

    public ResourceEntry(int handle, int type, ByteArrayInputStream data) throws IOException {
        registry.add(this);
        this.source = null;
        this.handle = handle;
        this.type = type;
        this.data = data;
    }

    public ResourceEntry(Object source, String name) throws IOException {
        registry.add(this);
        if (source instanceof Sound) {
            // Sound is type 2 and Image type 1; any other object leaves type at 0.
            this.type = 2;
        } else if (source instanceof Image) {
            this.type = 1;
        }
        this.source = source;
        this.handle = nextId++;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        new DataOutputStream(bout).writeUTF(name);
        this.data = new ByteArrayInputStream(bout.toByteArray());
    }

    private Object load() throws IOException {
        SaveReader reader = new SaveReader(data);
        if (type == 2) {
            String path = reader.readUTF();
            InputStream stream = path.getClass().getResourceAsStream(path);
            byte[] content = new byte[32768];
            // Reads until end of stream or until the buffer is full, since a zero-length read
            // returns 0. Data beyond 32768 bytes is not read, and the whole buffer goes to Sound.
            for (int size = 0, n; (n = stream.read(content, size, content.length - size)) > 0; size += n);
            stream.close();
            source = new Sound(content, 5);
        } else if (type == 1) {
            source = Image.createImage(reader.readUTF());
        } else {
            Persistent p = createTypeInstance();
            // The new instance becomes source before its fields are read.
            source = p;
            p.load(reader);
        }
        loadCount++;
        GameScreen.instance.repaint();
        return source;
    }

    /**
     * Maps typeId codes to empty instances for load to fill; a code not listed returns null.
     */
    private Persistent createTypeInstance() {
        Persistent p = null;
        switch (type) {
            case 3:
                p = new Ship(); break;
            case 4:
                p = new SoundEvent(); break;
            case 5:
                p = new CircleEdgeCollider(); break;
            case 6:
                p = new Shot(); break;
            case 7:
                p = new CountdownTimer(); break;
            case 8:
                p = new ScoreLabel(); break;
            case 9:
                p = new TargetGroup(); break;
            case 10:
                p = new GameWorld(); break;
            case 11:
                p = new MovingBall(); break;
            case 12:
                p = new ToggleTrigger(); break;
            case 13:
                p = new JackpotController(); break;
            case 14:
                p = new CounterTrigger(); break;
            case 15:
                p = new BallPath(); break;
            case 16:
                p = new LineWall();	break;
            case 17:
                p = new DelayedTrigger(); break;
            case 18:
                p = new AnimatedSprite(); break;
            case 19:
                p = new TargetToggle(); break;
            case 20:
                p = new TimedEventGroup(); break;
            case 21:
                p = new ToggleTrigger2();
                break;
            case 22:
                p = new LightSequence(); break;
            case 23:
                p = new CarryOverTrigger();
                break;
            case 24:
                p = new SequenceTrigger(); break;
            case 25:
                p = new SoundEffect(); break;
            case 26:
                p = new BallGameScreen(); break;
            case 27:
                p = new ScrollingTicker(); break;
            case 28:
                p = new BonusWheel(); break;
            case 29:
                p = new Bounds(); break;
            case 30:
                p = new Chooser(); break;
            case 31:
                p = new DodgeGame(); break;
            case 32:
                p = new GoalMenu(); break;
        }
        return p;
    }

    /**
     * Returns the first registered entry of that type, loading it if needed, or null when none
     * matches.
     */
    public static Object findByType(int type) throws IOException {
        for (int i = 0; i < registry.size(); i++) {
            ResourceEntry e = (ResourceEntry)registry.get(i);
            if (e.type == type) {
                return e.source == null ? e.load() : e.source;
            }
        }
        return null;
    }

    public static int getHandle(Object obj) throws IOException {
        if (obj == null) return 0;
        for (int i = 0; i < registry.size(); i++) {
            ResourceEntry re = (ResourceEntry)registry.get(i);
            // Matches by identity, not equals.
            if (re.source == obj) return re.handle;
        }
        // An unregistered object is cast to Persistent and saved into a new entry, so only
        // Persistent objects can be registered here.
        ResourceEntry re = new ResourceEntry((Persistent)obj);
        return re.handle;
    }

    public static Object getByHandle(int h) throws IOException {
        if (h == 0) return null;
        for (int i = 0; i < registry.size(); i++) {
            ResourceEntry e = (ResourceEntry)registry.get(i);
            if (e.handle == h) {
                return e.source == null ? e.load() : e.source;
            }
        }
        return null;
    }

    public static void clearRegistry() {
        registry = new ObjectList();
    }
}
