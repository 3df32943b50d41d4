package TormeTra;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The `AnimRecordItem` interface defines the basic functionality for serializing
 * and deserializing animation records to and from a file. Classes that represent
 * animation items should implement this interface to ensure they can be written
 * to and read from disk in a consistent manner.
 * <p>
 * Implementing classes must provide methods to write their data to a `DataOutputStream`
 * and read their data from a `RandomAccessFile`. Additionally, they must provide a unique
 * record ID to identify the type of record during deserialization.
 * </p>
 */
public interface AnimRecordItem {

    /**
     * Writes the animation item's data to the provided `DataOutputStream`.
     * <p>
     * This method should serialize all necessary fields of the animation item
     * to the output stream so that it can be written to a file or other output.
     * </p>
     *
     * @param out The `DataOutputStream` to which the animation item's data should be written.
     * @throws IOException If an I/O error occurs during the writing process.
     */
    public void write(DataOutputStream out) throws IOException;

    /**
     * Reads the animation item's data from the provided `RandomAccessFile`.
     * <p>
     * This method should deserialize all necessary fields of the animation item
     * from the given file stream, restoring it to its original state.
     * </p>
     *
     * @param in The `RandomAccessFile` from which the animation item's data should be read.
     * @throws IOException If an I/O error occurs during the reading process.
     */
    public void read(RandomAccessFile in) throws IOException;

    /**
     * Returns the unique record ID that identifies the type of this animation item
     * during deserialization.
     * <p>
     * The record ID is used to associate the data in the file with the correct
     * class type when reconstructing the animation object.
     * </p>
     *
     * @return The record ID that identifies this animation item type.
     */
    public int getRecordID();
}
