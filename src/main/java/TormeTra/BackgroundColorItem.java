/*
 * Records a change of background colour at a simulation time. write() puts out the record ID, the
 * time, a flag for whether a colour is present and then the ARGB int. read() starts at the time
 * because the caller has already read the record ID to choose this type.
 */
package TormeTra;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Item refreshing background color.
 */
class BackgroundColorItem implements AnimRecordItem{
    
    private Color color;
    private double simTime;
    
    BackgroundColorItem(Color color, double simTime){
        this.color = color;
        this.simTime = simTime;
    }
    
    BackgroundColorItem(){
        
    }
    
    @Override
    public void write(DataOutputStream hlpOutStream) throws IOException{
        
        hlpOutStream.writeInt(getRecordID());
        hlpOutStream.writeDouble(simTime);
        
        // A null colour is written as a false flag alone and reads back as null.
        if(color == null)
            hlpOutStream.writeBoolean(false);
        else{
            hlpOutStream.writeBoolean(true);
            hlpOutStream.writeInt(color.getRGB());
        }      
    }

    @Override
    public void read(RandomAccessFile file) throws IOException {
        
        simTime = file.readDouble();
        
        if(file.readBoolean())
            color = new Color(file.readInt(), true);
    }

    @Override
    public int getRecordID() {
        return RecordType.ANIM_BACKGROUND_COLOR.ordinal();
    }
    
    public Color getColor() {
        return color;
    }
    
    public double getSimTime() {
        return simTime;
    }    
}
