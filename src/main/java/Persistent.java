/*
 * Base for objects that write themselves to a save stream and read themselves back, each tagged
 * with a typeId.
 */
import java.io.IOException;

public abstract class Persistent {
    /**
     * Left 0 here; the shown subclasses set it in their main constructors, for example GameWorld
     * 10, ScrollingTicker 27 and DelayedTrigger 17.
     */
    public int typeId = 0;
    
    /**
     * Each TYPE_n equals n; the shown constructors assign typeId as literal numbers rather than
     * through these names.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;
    public static final int TYPE_12 = 12;
    public static final int TYPE_13 = 13;
    public static final int TYPE_14 = 14;
    public static final int TYPE_15 = 15;
    public static final int TYPE_16 = 16;
    public static final int TYPE_17 = 17;
    public static final int TYPE_18 = 18;
    public static final int TYPE_19 = 19;
    public static final int TYPE_20 = 20;
    public static final int TYPE_21 = 21;
    public static final int TYPE_22 = 22;
    public static final int TYPE_23 = 23;
    public static final int TYPE_24 = 24;
    public static final int TYPE_25 = 25;
    public static final int TYPE_26 = 26;
    public static final int TYPE_27 = 27;
    public static final int TYPE_28 = 28;
    public static final int TYPE_29 = 29;
    public static final int TYPE_30 = 30;
    public static final int TYPE_31 = 31;
    public static final int TYPE_32 = 32;

    /**
     * Subclasses of other Persistent classes in this document call super.save and super.load
     * first, so each level's data follows its parent's and both methods must keep one order.
     */
    public abstract void save(StateWriter out) throws IOException;

    public abstract void load(SaveReader in) throws IOException;
}
