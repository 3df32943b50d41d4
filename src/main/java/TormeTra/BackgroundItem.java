/*
 * Records a change of background image at a simulation time, storing an image ID in place of the
 * pixels. write() gets that ID from StaticData.writeImage on the same stream before the record
 * header, so anything that call writes comes first. read() starts at the time, since the record ID
 * has already been read by the caller, and turns the ID back into an image through StaticData.
 */
package TormeTra;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Item refreshing background image.
 */
class BackgroundItem implements AnimRecordItem{
    
    private BufferedImage image;
    private double simTime;
    
    BackgroundItem(BufferedImage image, double simTime){
        this.image = image;
        this.simTime = simTime;
    }
    
    BackgroundItem(){
        
    }
    
    @Override
    public void write(DataOutputStream hlpOutStream) throws IOException{
        if(image != null){
            // Called before the record ID is written, so the image's data precedes the record that
            // refers to it.
            int imageId = StaticData.getInstance().writeImage(hlpOutStream, image);
            
            hlpOutStream.writeInt(getRecordID());
            hlpOutStream.writeDouble(simTime);
            
            hlpOutStream.writeBoolean(true);
            hlpOutStream.writeInt(imageId);
        } else {
            hlpOutStream.writeInt(getRecordID());
            hlpOutStream.writeDouble(simTime);
            
            // A null image is written as a false flag with no ID and reads back as null.
            hlpOutStream.writeBoolean(false);
        }
    }

    @Override
    public void read(RandomAccessFile file) throws IOException {
        
        simTime = file.readDouble();
        
        boolean hasImage = file.readBoolean(); 
        if(hasImage){
            int imageId = file.readInt();
            // The ID is resolved at once, so the image must already be held by StaticData when
            // this record is read.
            image = StaticData.getInstance().getImage(imageId);
        }   
    }

    @Override
    public int getRecordID() {
        return RecordType.ANIM_BACKGROUND_IMAGE.ordinal();
    }
    
    public BufferedImage getImage() {
        return image;
    }
    
    public double getSimTime() {
        return simTime;
    }    
}
