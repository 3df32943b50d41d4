/*
 * Looks up tile images in two places: level-x-y.png files under the layer's directory in the disk
 * cache location, or an in-memory map keyed by a path string.
 */
package DorraTro.map;

import TormeTra.Settings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class ImageCache {

    private HashMap<String, BufferedImage> memoryCache = new HashMap<String, BufferedImage>(10);

    public BufferedImage getImageFromCache(int x, int y, int z, Layer layer) {
        BufferedImage image = null;
        // With disk caching switched off nothing is read, even if the files exist.
        if(!Settings.getInstance().isCacheDisk())
            return null;

        File imageFile = new File(Settings.getInstance().getCacheLocation() + File.separator + layer.getDir() + File.separator + z + "-" + x + "-" + y + ".png");
        if (!imageFile.exists()) {
            return null;
        }
        try {
            image = ImageIO.read(imageFile);
            return image;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    public BufferedImage getImage(String path) {

        return memoryCache.get(path);

    }

    public void cacheImage(String path, BufferedImage image) {

        // The first image stored under a path is kept; later ones for the same path are ignored.
        if (memoryCache.get(path) != null) {
            return;
        }
        memoryCache.put(path, image);

    }

    public int xyzToId() {


        return 0;
    }
}
