/*
 * Holds the game's settings and key bindings as static fields and keeps them in one device record
 * store. loadConfig and saveConfig use one fixed layout, two booleans then ten ints, so both must
 * change together. The static block sets the defaults that stay in effect when no record exists,
 * and KEY_NAMES turns a key code into a display name for keyName.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameConfig {
    /**
     * Choice tables: the static block takes ballCount from index 0 and tableAngle from index 1,
     * giving 3 balls and angle 14 by default.
     */
    public static int[] ballCounts = new int[]{3, 5, 7};
    public static int[] tableAngles = new int[]{11, 14, 17};
    /**
     * Default key codes; each one is a key of KEY_NAMES, so -6 shows as "SOFT1", 35 as "#" and 42
     * as "*".
     */
    public static int soft1Code = -6;
    public static int soft2Code = -7;
    public static int leftCode = -3;
    public static int upCode = -1;
    public static int rightCode = -4;
    public static int hashCode = 35;
    public static int soft3Code = -5;
    public static int starCode = 42;
    public static int ballCount;
    public static int tableAngle;
    public static boolean soundEnabled;
    public static boolean hintsEnabled;
    /**
     * Record store name shared by loadConfig and saveConfig; changing it leaves settings saved
     * under the old name unread.
     */
    public static final String STORE_NAME = "1stClassPinballSnowboardConfig";
    public static Hashtable KEY_NAMES;

    /**
     * Opening with false throws when the store does not exist yet; the catch then leaves the
     * defaults. Fields must be read in saveConfig's order, table angle before ball count.
     */
    public static void loadConfig() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
            if(store.getNumRecords() > 0) {
                // Only the first record the enumeration yields is read; a successful saveConfig
                // leaves exactly one record.
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(store.enumerateRecords(null, null, false).nextRecord()));
                soundEnabled = stream.readBoolean();
                hintsEnabled = stream.readBoolean();
                tableAngle = stream.readInt();
                ballCount = stream.readInt();
                hashCode = stream.readInt();
                leftCode = stream.readInt();
                upCode = stream.readInt();
                rightCode = stream.readInt();
                soft1Code = stream.readInt();
                starCode = stream.readInt();
                soft2Code = stream.readInt();
                soft3Code = stream.readInt();
            }

            store.closeRecordStore();
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        }

    }

    /**
     * Returns null for any code not in KEY_NAMES, for example -9, so callers must handle a missing
     * name.
     */
    public static String keyName(int keyCode) {
        return (String)KEY_NAMES.get(new Integer(keyCode));
    }

    /**
     * Opening with true creates the store on first use; every old record is removed before the new
     * one is added, and failures are dropped silently, leaving the settings only in memory.
     */
    public static void saveConfig() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);

            // record ids are never reused, so walk the existing ids instead of counting from 1
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while(records.hasNextElement()) {
                store.deleteRecord(records.nextRecordId());
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            stream.writeBoolean(soundEnabled);
            stream.writeBoolean(hintsEnabled);
            stream.writeInt(tableAngle);
            stream.writeInt(ballCount);
            // The eight key codes follow the two settings as hash, left, up, right, soft1, star,
            // soft2, soft3; loadConfig reads them back in exactly this sequence.
            stream.writeInt(hashCode);
            stream.writeInt(leftCode);
            stream.writeInt(upCode);
            stream.writeInt(rightCode);
            stream.writeInt(soft1Code);
            stream.writeInt(starCode);
            stream.writeInt(soft2Code);
            stream.writeInt(soft3Code);
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        } finally {
            // Closed on every path, a failed delete or add included.
            try { if(store != null) store.closeRecordStore(); } catch (RecordStoreException e) {}
        }

    }

    static {
        // Defaults used until loadConfig finds a saved record: 3 balls, angle 14, sound and hints
        // on.
        ballCount = ballCounts[0];
        tableAngle = tableAngles[1];
        soundEnabled = true;
        hintsEnabled = true;
        // Both negative codes and the positive values 1, 2, 5, 6 and 8 are named, so -1 and 1 both
        // read "UP"; digits, star and pound sit under their character codes, 48 for "0" through 57
        // for "9", 42 and 35.
        KEY_NAMES = new Hashtable();
        KEY_NAMES.put(new Integer(-1), "UP");
        KEY_NAMES.put(new Integer(-2), "DOWN");
        KEY_NAMES.put(new Integer(-3), "LEFT");
        KEY_NAMES.put(new Integer(-4), "RIGHT");
        KEY_NAMES.put(new Integer(-5), "SOFT3");
        KEY_NAMES.put(new Integer(-6), "SOFT1");
        KEY_NAMES.put(new Integer(-7), "SOFT2");
        KEY_NAMES.put(new Integer(-8), "CLEAR");
        KEY_NAMES.put(new Integer(-10), "SEND");
        KEY_NAMES.put(new Integer(-11), "END");
        KEY_NAMES.put(new Integer(1), "UP");
        KEY_NAMES.put(new Integer(6), "DOWN");
        KEY_NAMES.put(new Integer(2), "LEFT");
        KEY_NAMES.put(new Integer(5), "RIGHT");
        KEY_NAMES.put(new Integer(8), "FIRE");
        KEY_NAMES.put(new Integer(48), "0");
        KEY_NAMES.put(new Integer(49), "1");
        KEY_NAMES.put(new Integer(50), "2");
        KEY_NAMES.put(new Integer(51), "3");
        KEY_NAMES.put(new Integer(52), "4");
        KEY_NAMES.put(new Integer(53), "5");
        KEY_NAMES.put(new Integer(54), "6");
        KEY_NAMES.put(new Integer(55), "7");
        KEY_NAMES.put(new Integer(56), "8");
        KEY_NAMES.put(new Integer(57), "9");
        KEY_NAMES.put(new Integer(42), "*");
        KEY_NAMES.put(new Integer(35), "#");
    }
}
