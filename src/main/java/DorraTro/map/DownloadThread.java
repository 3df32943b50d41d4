/*
 * Background worker that fills missing tile images for a slice of a shared tile list. Each pass
 * starts with a 500 ms pause, then walks the tiles from start (inclusive) to end (exclusive). For
 * every layer image that is still empty it builds a URL, downloads the image and hands it to the
 * layer image, which keeps it only if the tile has not moved. The tile is then repainted, and its
 * first layer can be written to the disk cache. Passes repeat until stopThread sets the volatile
 * flag, which the loops check between steps.
 */
package DorraTro.map;

import TormeTra.Settings;

import DorraTro.tools.Coordinates;
import DorraTro.tools.Tools;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadThread extends Thread {

    private int posZ = 0;
    private Layer mapData = null;
    private Tools tools = null;
    private ArrayList<MapTile> tiles = null;
    private int start = 0;
    private int end = 0;
    /**
     * Volatile, so a stop request made from another thread is seen by the running loop.
     */
    private volatile boolean stopThread = false;
    private int cacheSize = 0;
    private GraphicsConfiguration config;
    private ImageCache imageCache;
    /** the blank image a failed download gives; it is shown but never written to the disk cache */
    private static final BufferedImage BLANK = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);

    /**
     * The first tile's layer supplies the name and link used for the request headers of every
     * download in this thread.
     */
    public DownloadThread(ArrayList<MapTile> tiles, int start, int end, ImageCache cache) {
        this.setName("Tile downloader");
        this.start = start;
        this.end = end;
        this.tiles = tiles;
        setMapData(tiles.get(0).getMap());
        new Tools();
        imageCache = cache;
        // The default screen configuration, which convertImage uses to make images compatible with
        // the display.
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice device = env.getDefaultScreenDevice();
        this.config = device.getDefaultConfiguration();
    }

    public void setTiles(ArrayList<MapTile> tiles) {
        this.tiles = tiles;
    }

    @Override
    public void run() {
        BufferedImage img;

        while (!stopThread) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Logger.getLogger(DownloadThread.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The range is fixed at construction; setTiles swaps the list but not start and end,
            // so a new list needs at least end elements.
            for (int i = start; i < end; i++) {
                if (stopThread) {
                    break;
                }
                ArrayList<LayerImage> layers = tiles.get(i).getLayers();
                for (int j = 0; j < layers.size(); j++) {
                    if (stopThread) {
                        break;
                    }
                    LayerImage layer = layers.get(j);
                    // Only empty layer images are fetched. A failed download stores the blank
                    // image, so that layer is not requested again on later passes.
                    if (layer.getImage() == null) {
                        MapTile tile = tiles.get(i);
                        Layer mapLayer = tile.getMap();
                        int mapX = tile.getMapX();
                        int mapY = tile.getMapY();
                        int mapZ = tile.getLevel();
                        String imageUrl = generateUrl(mapX, mapY, mapZ, layer.getLayer());
                        // The position was read into locals just above; this compares it with the
                        // tile's current position in case the tile was moved in between.
                        if (mapX == tiles.get(i).getMapX() && mapY == tiles.get(i).getMapY()) {//test if downloading right url
                            img = downloadImg(imageUrl);

                            // Downloads are slow, so the stop flag is checked again before the
                            // result is applied.
                            if (stopThread) {
                                break;
                            }
                            if (img != null) {
                                // The four-argument setter drops the image if the tile's x, y or
                                // level no longer match the ones used to build the URL.
                                layer.setImage(img, mapX, mapY, mapZ);
                                tiles.get(i).paintLayer(j);
                                tiles.get(i).resetSubImages();
                                // Records the position whose image was just applied.
                                tiles.get(i).setOldMapX(tiles.get(i).getMapX());
                                tiles.get(i).setOldMapY(tiles.get(i).getMapY());
                                // Only the first layer of a tile is written to disk, and only when it
                                // was downloaded.
                                if (Settings.getInstance().isCacheDisk() && j == 0 && img != BLANK) {
                                    cacheImage(img, mapX, mapY, mapZ, mapLayer);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //download image
    private BufferedImage downloadImg(String imgUrl) {//MAIN Image downloader
        try {
            // Installs a new default TLS socket factory for all HTTPS connections in the JVM
            // before every download.
            setupSSL();
            URL url = new URL(imgUrl);
            URLConnection connection = url.openConnection();
            // Headers come from this thread's mapData layer, not from the tile's own layer.
            setupConnection(mapData.getName(), mapData.getLink(), connection);
            try (InputStream is = connection.getInputStream()) {
                BufferedImage img = ImageIO.read(is);
                url = null;
                return img;
            }
        } catch (IOException e) {
            System.out.println("error downloading tile " + imgUrl + " " + e.getMessage());
            // Returns the blank transparent 256x256 image instead of null on IO errors. ImageIO.read
            // can still give null for data it cannot decode, and then nothing is stored.
            return BLANK;
        }
    }

    //generate string url
    public String generateUrl(int x, int y, int z, Layer l) {

        String url = "";
        // WMS layers get a bounding box appended to the link, built from the tile's corner at (x,
        // y) and the opposite corner at (x + 1, y + 1). Other layers fill the ${z}, ${x} and ${y}
        // placeholders, so z 3, x 4, y 2 turns .../${z}/${x}/${y}.png into .../3/4/2.png.
        if (l.getMapType().equals("WMS")) {
            if (tools == null) {
                tools = new Tools();
            }
            tools.setZoom(z);
            Coordinates c1 = tools.XYToLatLon(x, y);
            Coordinates c2 = tools.XYToLatLon(x + 1, y + 1);
            url = l.getLink() + c2.getLat() + "," + c1.getLon() + "," + c1.getLat() + "," + c2.getLon();
            // When the link contains this marker, the four values are rebuilt in lon, lat, lon,
            // lat order from the same two corners.
            if (l.getLink().contains("3A4326")) {
                url = l.getLink() + c1.getLon() + "," + c2.getLat() + "," + c2.getLon() + "," + c1.getLat();
            }
        } else {
            url = l.getLink().replace("${z}", String.valueOf(z));
            url = url.replace("${x}", String.valueOf(x));
            url = url.replace("${y}", String.valueOf(y));
        }
        return url;
    }

    private BufferedImage convertImage(BufferedImage bf) {
        // Redraws the source onto a fixed 256x256 translucent image made for the default screen;
        // larger sources are clipped.
        BufferedImage converted = config.createCompatibleImage(256, 256, Transparency.TRANSLUCENT);
        Graphics g = converted.getGraphics();
        g.drawImage(bf, 0, 0, null);
        g.dispose();
        return converted;
    }

    public void cacheImage(BufferedImage img, int x, int y, int z, Layer layer) {
        // Uses the platform's separator, and ':' and '/' are removed from the layer name. mkdir
        // creates only the last directory level.
        String dirUrl = Settings.getInstance().getCacheLocation() + File.separator + layer.getName().replace(":", "").replace("/", "") + File.separator;
        File directory = new File(dirUrl);
        if (!directory.exists()) {
            directory.mkdir();
        }
        double folderSizeInMB = 0;// folder size is not measured
        // Files are named level-x-y.png, so level 15, x 18138, y 11246 gives 15-18138-11246.png.
        File f = new File(dirUrl + z + "-" + x + "-" + y + ".png");
        if (!f.exists() || f.isDirectory()) {
            // With the cache limit off the write always goes ahead; with it on, the write needs
            // folderSizeInMB below the configured cache size.
            if (folderSizeInMB < Settings.getInstance().getCacheSize() || !Settings.getInstance().isLimitCache()) {
                try {
                    f.createNewFile();
                    ImageIO.write(imgToRGB(img), "png", f);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static BufferedImage imgToRGB(BufferedImage sourceBufferedImage) {
        // Makes an opaque RGB copy. Transparent pixels of the source end up black, since the new
        // image starts all zero.
        BufferedImage rgbImage = new BufferedImage(sourceBufferedImage.getWidth(), sourceBufferedImage.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgbImage.getGraphics().drawImage(sourceBufferedImage, 0, 0, null);
        return rgbImage;
    }

    public void stopThread() {
        this.stopThread = true;
    }

    /**
     * @return the mapData
     */
    public Layer getMapData() {
        return mapData;
    }

    /**
     * @param mapData the mapData to set
     */
    public void setMapData(Layer mapData) {
        this.mapData = mapData;
    }

    /**
     * Headers are chosen by substrings of the layer name and link. The later blocks add to the
     * user agent set first.
     */
    public static void setupConnection(String name, String link, URLConnection connection) {
        if (link.contains("openstreetmap")) {
            connection.setRequestProperty("User-Agent", "GISAnimatorMapViewer/1.0");
        } else {
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
        }
        if (name.contains("MapyCZ")) {
            connection.setRequestProperty("Referer", "https://mapy.cz/");
        }

        if (name.contains("nlcsk") || link.contains("nlcsk")) {

            connection.setRequestProperty("Referer", "https://gis.nlcsk.org/");
            connection.setRequestProperty("Referrer-Policy", "strict-origin-when-cross-origin");
            connection.setRequestProperty("sec-fetch-mode", "cors");
            connection.setRequestProperty("sec-fetch-site", "same-site");
        }
        
        if (link.contains("arcanum")){
            
            connection.setRequestProperty("Referer", "https://maps.arcanum.com/en/map/europe-19century-secondsurvey/?layers=osm%2C158%2C164&bbox=2096043.415808343%2C6286613.145734873%2C2154211.994333362%2C6307327.580400156");
            connection.setRequestProperty("Origin", "https://maps.arcanum.com");
            connection.setRequestProperty("sec-ch-ua-mobile", "?0");
             connection.setRequestProperty("sec-Fetch-Mode", "cors"); 
              connection.setRequestProperty("sec-fetch-site", "same-site"); 
               connection.setRequestProperty("sec-fetch-dest", "image"); 
                connection.setRequestProperty("mode", "cors"); 
                          
            
        }
        
        
    }

    /**
     * Failures are only printed, and the previous default socket factory stays in place.
     */
    public static void setupSSL() {
        try {
            // default trust managers verify server certificates
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }
}
