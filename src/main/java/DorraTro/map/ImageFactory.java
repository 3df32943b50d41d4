/*
 * Splits a tile list among download threads and offers static helpers that fetch a single tile
 * image outside those threads. Tile keys are strings in level;x;y form. generateUrl turns a key
 * into a request URL and getImageFromFile into a disk cache path, and exportImageDownload tries
 * the disk first and the network second. setMapImg fetches one fixed tile on its own thread to
 * give a layer its preview image.
 */
package DorraTro.map;

import TormeTra.Settings;

import DorraTro.tools.Coordinates;
import DorraTro.tools.DrawTools;
import DorraTro.tools.Tools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class ImageFactory {

    private ArrayList<DownloadThread> threads = null;

    public ArrayList<DownloadThread> getThreads() {
        return this.threads;
    }

    //init and start threads that's download images
    public void initThreads(ArrayList<MapTile> tiles) {
        // Old workers are told to stop first. They are not joined, so one may still finish its
        // current download.
        resetThreads();
        // Contiguous ranges are dealt out with the remainder going to the first threads. For
        // example, 10 tiles and 3 threads give base 3 and remainder 1, so the ranges are 0-4, 4-7
        // and 7-10.
        int totalTiles = tiles.size();
        int threadCount = Settings.getInstance().getThreads();
        // No more threads than tiles, so each thread gets at least one tile when both counts are
        // positive.
        threadCount = Math.min(threadCount, totalTiles);

        int baseSize = totalTiles / threadCount;
        int remainder = totalTiles % threadCount;
        threads = new ArrayList<DownloadThread>(threadCount);
        int start = 0;
        for (int i = 0; i < threadCount; i++) {
            int end = start + baseSize + (i < remainder ? 1 : 0);
            // The workers get no ImageCache.
            threads.add(new DownloadThread(tiles, start, end, null));
            start = end;
        }
        startThreads();
    }

    //set new tiles to download
    public void setTiles(ArrayList<MapTile> tiles) {

        // Each worker keeps its start and end, so the new list is read with the old ranges.
        for (int i = 0; i < threads.size(); i++) {
            threads.get(i).setTiles(tiles);
        }
    }

    //stop actual threads proceses 
    public void resetThreads() {

        if (threads == null || threads.isEmpty()) {
            return;
        }

        for (int i = 0; i < threads.size(); i++) {
            // Only live threads are signalled; a finished or never-started thread is left as it
            // is.
            if (threads.get(i).isAlive()) {
                threads.get(i).stopThread();
            }
        }
    }

    //start threads proces
    public void startThreads() {

        for (int i = 0; i < threads.size(); i++) {
            try {
                // A Thread can be started only once. Starting the same one again throws
                // IllegalThreadStateException, which is caught and printed here.
                threads.get(i).start();
            } catch (Exception e) {
                System.out.println("Failed to start thread: " + e.getMessage());
            }
        }
    }

    //try to download img of the selected map 
    public static void setMapImg(Layer m) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the tile at level 15, x 18138, y 11246, and builds its URL like
                // generateUrl: a WMS bounding box or filled placeholders.
                int level = 15;
                Tools tools = new Tools(15);
                int mapX = 18138;
                int mapY = 11246;
                String imageUrl = "";
                if (m.getMapType().equals("WMS")) {
                    tools.setZoom(level);
                    Coordinates c1 = tools.XYToLatLon(mapX, mapY);
                    Coordinates c2 = tools.XYToLatLon(mapX + 1, mapY + 1);

                    imageUrl = m.getLink() + c2.getLat() + "," + c1.getLon() + "," + c1.getLat() + "," + c2.getLon();
                } else {
                    imageUrl = m.getLink().replace("${z}", String.valueOf(level));
                    imageUrl = imageUrl.replace("${x}", String.valueOf(mapX));
                    imageUrl = imageUrl.replace("${y}", String.valueOf(mapY));
                }

                DownloadThread.setupSSL();
                BufferedImage img;
                try {
                    URL url = new URL(imageUrl);
                    URLConnection connection = url.openConnection();
                    DownloadThread.setupConnection(m.getName(), m.getLink(), connection);
                    try (InputStream is = connection.getInputStream()) {
                        img = ImageIO.read(is);
                    }
                    // The layer's image is set only when the response decodes; network errors are
                    // printed and leave it unchanged.
                    if (img != null) {
                        m.setImg(img);
                    }
                    url = null;
                } catch (IOException e) {
                    System.out.println("Network error: " + e.getMessage());
                }
            }
        });
        t.start();
    }

    //export image
    public static BufferedImage exportImageDownload(String key, Layer layer, Settings settings) {

        // The disk cache is tried first, and the network only when that gives null.
        BufferedImage bf = getImageFromFile(key, layer, settings);
        if (bf == null) {
            try {

                URL url = new URL(generateUrl(key, layer));
                URLConnection connection = url.openConnection();
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
                if (layer.getName().contains("MapyCZ")) {
                    connection.setRequestProperty("Referer", "https://mapy.cz/");
                }
                try (InputStream is = connection.getInputStream()) {
                    bf = ImageIO.read(is);
                }
            } catch (Exception e) {
                // Any failure in building the URL, connecting or reading is printed here and
                // leaves bf null.
                System.out.println("Network error: " + e.getMessage());
            }

        }

        if (bf != null) {
            // Grey conversion follows the global settings instance, not the settings argument.
            if (Settings.getInstance().isGrey()) {
                bf = DrawTools.imgToGrey(bf);
            }
        }

        return bf;
    }

    public static BufferedImage getImageFromFile(String key, Layer layer, Settings settings) {
        BufferedImage image = null;

        String[] keys = key.split(";");

        String dirUrl = settings.getCacheLocation() + File.separator + layer.getDir() + File.separator;
        File directory = new File(dirUrl);
        // Returns null when the layer directory or the file is missing, or when reading fails.
        if (directory.exists()) {
            // Integer.valueOf normalises each key part, so key 015;3;04 maps to 15-3-4.png; a
            // non-numeric part throws NumberFormatException.
            File f = new File(dirUrl + Integer.valueOf(keys[0]) + "-" + Integer.valueOf(keys[1]) + "-" + Integer.valueOf(keys[2]) + ".png");
            if (f.exists()) {
                try {
                    image = ImageIO.read(f);
                    return image;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;

            }
        } else {
            return null;
        }
    }

    //generate url of image to download
    public static String generateUrl(String key, Layer layer) {

        String url = "";

        String[] keys = key.split(";");
        if (layer.getMapType().equals("WMS")) {
            Tools tools = new Tools();
            tools.setZoom(Integer.valueOf(keys[0]));
            Coordinates c1 = tools.XYToLatLon(Integer.valueOf(keys[1]), Integer.valueOf(keys[2]));
            Coordinates c2 = tools.XYToLatLon(Integer.valueOf(keys[1]) + 1, Integer.valueOf(keys[2]) + 1);

            url = layer.getLink() + c2.getLat() + "," + c1.getLon() + "," + c1.getLat() + "," + c2.getLon();

        } else {
            // For key 15;18138;11246 the placeholders become 15, 18138 and 11246.
            url = layer.getLink().replace("${z}", String.valueOf(Integer.valueOf(keys[0])));
            url = url.replace("${x}", String.valueOf(Integer.valueOf(keys[1])));
            url = url.replace("${y}", String.valueOf(Integer.valueOf(keys[2])));
        }

        return url;
    }

    public static BufferedImage getImg(int x, int y, int z, Settings s) {
        // A throwaway template layer with a fixed URL and type WMTS, so generateUrl takes the
        // placeholder branch.
        Layer tmpL = new Layer("tmp", "https://mapserver.mapy.cz/turist-m/${z}-${x}-${y}", "WMTS", " ", " ");
        String imageUrl = generateUrl(z + ";" + x + ";" + y, tmpL);
        BufferedImage img;

        try {
            URL url = new URL(imageUrl);
            URLConnection connection = url.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
            connection.setRequestProperty("Referer", "https://mapy.cz/");
            try (InputStream is = connection.getInputStream()) {
                img = ImageIO.read(is);
            }
            // Returns null when ImageIO cannot decode the response or when the request fails.
            if (img == null) {
                return null;
            }

            url = null;
            return img;
        } catch (IOException e) {
            System.out.println("Network error: " + e.getMessage());
            return null;
        }

    }
}
