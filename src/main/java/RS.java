import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Record store helpers; records hold text.
public class RS {

    // opens the store of that name, creating it
    public static RecordStore open(String name) throws RecordStoreException {
        return RecordStore.openRecordStore(name, true);
    }

    public static int count(RecordStore rs) throws RecordStoreException {
        return rs.getNumRecords();
    }

    public static void add(RecordStore rs, String text) throws RecordStoreException {
        byte[] data = text.getBytes();
        rs.addRecord(data, 0, data.length);
    }

    public static void set(RecordStore rs, String text, int record) throws RecordStoreException {
        byte[] data = text.getBytes();
        rs.setRecord(record, data, 0, data.length);
    }

    public static void close(RecordStore rs) throws RecordStoreException {
        rs.closeRecordStore();
    }

    public static String get(RecordStore rs, int record) throws RecordStoreException {
        return new String(rs.getRecord(record));
    }
}
