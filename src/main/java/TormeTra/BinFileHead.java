/*
 * Holds a list of string attributes for a binary file header. ToByteArray writes the count as an
 * int followed by each string in modified UTF-8. FromByteArray reads the same layout straight from
 * the file at its current position. A write error becomes an IllegalStateException, while a read
 * error is only printed, and the attributes read up to that point are kept.
 */
package TormeTra;

import DorraTro.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class BinFileHead {
    
    public ArrayList<String> getAttributes() {
        return attributes;
    }
    
    protected ArrayList<String> attributes = new ArrayList<String>();
    
    public byte[] ToByteArray() {
        ByteArrayOutputStream hlpByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream hlpOutStream = new DataOutputStream(hlpByteArrayOutputStream);
        try {
            
            hlpOutStream.writeInt(attributes.size());
            for(int i = 0; i < attributes.size(); i++){
                String at = attributes.get(i);
                // Null entries are written as empty strings so that the written count still
                // matches the number of strings.
                hlpOutStream.writeUTF(at == null ? "" : at);
            }
            
            return hlpByteArrayOutputStream.toByteArray();
        } 
        catch(Exception e) {
            throw new IllegalStateException("Error during conversion to byte array.");
        }
    }

    public void FromByteArray(RandomAccessFile file) {
            try {
                int att = file.readInt();
                Tools.log("Extended head att: " + att);
                // Attributes are appended, so reading into a head that already has attributes
                // keeps the old ones as well.
                for(int i = 0; i < att; i++)
                    attributes.add(file.readUTF());
            } 
            catch(Exception e) {
                System.out.println("Error during conversion from byte array.");
            }
    }
    
    public void print(){
        for(int i = 0; i < attributes.size(); i++){
            String at = attributes.get(i);
            // Null entries are skipped, but their index is still counted in the numbering of later
            // entries.
            if(at != null)
                System.out.println("At:" + i + " - " + at);
        }
    }
}
