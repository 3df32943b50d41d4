package TormeTra;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * Singleton that deduplicates images by content hash and gives each distinct image a numeric id.
 */
public class StaticData {

	private static StaticData instance = null;
	private HashMap<String, Integer> imagesByHash = null;
	private HashMap<Integer, BufferedImage> imagesById = null;
	StaticData() {
		//Initializing the hash maps
		this.imagesByHash = new HashMap<String, Integer>();
		this.imagesById = new HashMap<Integer, BufferedImage>();
	}

    /**
     * Hashes the PNG encoding of the image. Each digest byte becomes two lowercase hex digits, so
     * SHA-256 gives 64 characters.
     */
    public String getImageHash(BufferedImage image, String algorithm) {
        try {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        ImageIO.write(image, "png", baos);
	        byte[] imageBytes = baos.toByteArray();
	    	
	        MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] digest = md.digest(imageBytes);
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
	
	public int getImageId(BufferedImage image, String hash) {
		try {
	        Integer i = imagesByHash.get(hash);
	        if (i == null) {
	        	// The id equals the map size at insertion, so ids run 0, 1, 2 in first-seen order
	        	// within a recording.
	        	i = imagesByHash.size();
	        	imagesByHash.put(hash, i);
	        }
	        return i;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
    /**
     * Forgets the images written, so a new recording writes each image it uses again.
     */
    void clearWritten() {
        imagesByHash.clear();
    }

    /**
     * Emits a record only the first time a hash is seen in a recording: record type ordinal, id,
     * byte length, then the PNG bytes. Repeats return the existing id and write nothing. A null
     * image returns -1.
     */
    public int writeImage(DataOutputStream hlpOutStream, BufferedImage image) throws IOException {
        if (image == null) return -1;
        
        String hash = getImageHash(image, "SHA-256");
        Integer imageId = imagesByHash.get(hash);
        
        if (imageId == null) {
        	imageId = getImageId(image,  hash);
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        ImageIO.write(image, "png", baos);
	        byte[] imageBytes = baos.toByteArray();
	
	        hlpOutStream.writeInt(RecordType.STATIC_IMAGE.ordinal());
	        hlpOutStream.writeInt(imageId);
	        hlpOutStream.writeInt(imageBytes.length);
	        hlpOutStream.write(imageBytes);
	        return imageId;
        }
        else {
        	return imageId;
        }
    }
	
    
    /**
     * Expects the file pointer just past the record type int. The length is checked against the
     * remaining bytes before allocating. With explore set, the record is read and skipped without
     * being stored.
     */
    public void readImage(RandomAccessFile file, boolean explore) {
		try {
	        int imageId = file.readInt();
	        int length = file.readInt();
	        if (length < 0 || length > file.length() - file.getFilePointer()) {
	        	throw new IOException("Invalid image length: " + length);
	        }
	        byte[] imageBytes = new byte[length];
	        file.readFully(imageBytes);
	
	        // Convert byte array to BufferedImage
	        ByteArrayInputStream bais = new ByteArrayInputStream(imageBytes);
	        BufferedImage image = ImageIO.read(bais);
	        if(explore) {
	        	
	        }else {
	        	imagesById.put(imageId, image);
	        }
		}catch(IOException e) {
			// The caller stops reading the file instead of going on from a wrong position.
			throw new IllegalStateException("Error reading image.", e);
		}
    }
	
	public BufferedImage getImage(Integer id) {
		return imagesById.get(id);
	}
	
	public static StaticData getInstance() {
	       
	      if (instance == null)
	    	  instance = new StaticData();
	  
	      return instance;
	}
}
