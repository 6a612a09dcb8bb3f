/*
 * Stores and reads text as the bytes of a record store's records, using the platform's default
 * character encoding both ways.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Record store helpers; records hold text.
public class RS {

    public static void add(RecordStore rs, String text) throws RecordStoreException {
        byte[] data = text.getBytes();
        rs.addRecord(data, 0, data.length);
    }

    /**
     * record must be an existing record id, and its bytes are replaced whole.
     */
    public static void set(RecordStore rs, String text, int record) throws RecordStoreException {
        byte[] data = text.getBytes();
        rs.setRecord(record, data, 0, data.length);
    }

    public static String get(RecordStore rs, int record) throws RecordStoreException {
        return new String(rs.getRecord(record));
    }
}
