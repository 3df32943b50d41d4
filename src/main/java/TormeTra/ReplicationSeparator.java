/*
 * Marks a replication boundary in the record stream. write emits the record ID and then the index
 * as two ints, while read takes only the index, so the caller must already have consumed the ID.
 */
package TormeTra;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

class ReplicationSeparator implements AnimRecordItem {
    private int index;

    ReplicationSeparator(int index) {
        this.index = index;
    }

    ReplicationSeparator() {
    }

    @Override
    public void write(DataOutputStream hlpOutStream) throws IOException {
        hlpOutStream.writeInt(getRecordID());
        hlpOutStream.writeInt(index);
    }

    @Override
    public void read(RandomAccessFile file) throws IOException {
        index = file.readInt();
    }

    @Override
    public int getRecordID() {
        // The ID is the ordinal of the enum constant, so reordering RecordType changes the value
        // written.
        return RecordType.ANIM_REPLICATION_SEPARATOR.ordinal();
    }

    public int getIndex() {
        return index;
    }
}
