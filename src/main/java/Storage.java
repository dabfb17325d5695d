import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One RMS record store, opened (and made on the first run) when the object is made.
 */
public class Storage {

    private RecordStore store;

    public Storage(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bytes of record id, or null where the store has no such record.
     */
    public byte[] read(int id) {
        try {
            return store.getRecord(id);
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /**
     * Leaves record id holding the bytes. A store numbers its records from 1 as they are added,
     * so any missing record up to id is added, empty, first.
     */
    public void write(int id, byte[] bytes) {
        try {
            while (store.getNextRecordID() <= id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, bytes, 0, bytes.length);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
