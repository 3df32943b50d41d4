package DorraTro.tools;

import TormeTra.Flags;

import DorraTro.map.MapTile;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.net.URI;

/**
 * Map arithmetic of the Web-Mercator tile grid (tiles of 256 pixels, 2^zoom tiles a side) and the
 * animator's small static helpers (debug log, warnings, sleep).
 */
public class Tools {
    private static final double MAX_LAT = 85.0511287798066;
    /**
     * Metres per pixel at zoom 0 on the equator: the earth's circumference over 256 pixels.
     */
    private static final double PIXEL_SIZE_Z0 = 40075016.686 / 256.0;

    private int zoom = 0;

    public Tools() {
    }

    public Tools(int zoom) {
        this.zoom = zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    /**
     * Debug line, printed only while Flags.DEBUG_LOG is on.
     */
    public static void log(String text) {
        if (Flags.DEBUG_LOG) {
            System.out.println(text);
        }
    }

    /**
     * Warning on standard error.
     */
    public static void err(String text) {
        System.err.println(text);
    }

    /**
     * Sleeps for the given milliseconds; an interrupt ends the sleep early and is swallowed.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            err("Sleep interrupted: " + ex.getMessage());
        }
    }

    /**
     * Tile column holding the longitude at this instance's zoom.
     */
    public int gpsToMapX(double lon) {
        return gpsToMapX(lon, zoom);
    }

    /**
     * Tile row holding the latitude at this instance's zoom.
     */
    public int gpsToMapY(double lat) {
        return gpsToMapY(lat, zoom);
    }

    /**
     * Pixel inside the tile column mapX (of size tileSize) where the longitude lies.
     */
    public int getPixelsX(double lon, int mapX, int tileSize) {
        return getPixelsX(lon, mapX, tileSize, zoom);
    }

    /**
     * Pixel inside the tile row mapY (of size tileSize) where the latitude lies.
     */
    public int getPixelsY(double lat, int mapY, int tileSize) {
        return getPixelsY(lat, mapY, tileSize, zoom);
    }

    public static int gpsToMapX(double lon, int zoom) {
        return (int) Math.floor(lonToTiles(lon, zoom));
    }

    public static int gpsToMapY(double lat, int zoom) {
        return (int) Math.floor(latToTiles(lat, zoom));
    }

    public static int getPixelsX(double lon, int mapX, int tileSize, int zoom) {
        return (int) Math.floor((lonToTiles(lon, zoom) - mapX) * tileSize);
    }

    public static int getPixelsY(double lat, int mapY, int tileSize, int zoom) {
        return (int) Math.floor((latToTiles(lat, zoom) - mapY) * tileSize);
    }

    /**
     * Longitude as a fractional tile column.
     */
    private static double lonToTiles(double lon, int zoom) {
        return (lon + 180.0) / 360.0 * (1 << zoom);
    }

    /**
     * Latitude as a fractional tile row.
     */
    private static double latToTiles(double lat, int zoom) {
        double latRad = Math.toRadians(lat);
        return (1.0 - Math.log(Math.tan(latRad) + 1.0 / Math.cos(latRad)) / Math.PI) / 2.0 * (1 << zoom);
    }

    private static double tilesToLon(double x, int zoom) {
        return x / (1 << zoom) * 360.0 - 180.0;
    }

    private static double tilesToLat(double y, int zoom) {
        double n = Math.PI - 2.0 * Math.PI * y / (1 << zoom);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /**
     * Longitude under the screen pixel x, over the tile t drawn at its position.
     */
    public double pixelsToLon(int x, MapTile t) {
        return tilesToLon(t.getMapX() + (x - t.getPosX()) / 256.0, zoom);
    }

    /**
     * Latitude under the screen pixel y, over the tile t drawn at its position. With clamp the
     * result is held inside the Mercator limits (about ±85.05°), so it can be turned back into a
     * tile row.
     */
    public double pixelsToLat(int y, MapTile t, boolean clamp) {
        double lat = tilesToLat(t.getMapY() + (y - t.getPosY()) / 256.0, zoom);
        if (clamp) {
            lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
        }
        return lat;
    }

    /**
     * North-west corner of the tile x, y; x + 1, y + 1 give its south-east corner.
     */
    public Coordinates XYToLatLon(int x, int y) {
        return new Coordinates(tilesToLat(y, zoom), tilesToLon(x, zoom));
    }

    /**
     * Metres per pixel at the zoom (on the equator).
     */
    public static double getPixelSize(int zoom) {
        return PIXEL_SIZE_Z0 / (1 << zoom);
    }

    /**
     * Width of the text in pixels when drawn in the font.
     */
    public static int getStringW(Font font, String text) {
        return (int) Math.ceil(font.getStringBounds(text, new FontRenderContext(null, true, true)).getWidth());
    }

    /**
     * Opens the address in the desktop's browser; where the desktop has none, only a warning is
     * printed.
     */
    public static void openWebpage(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                err("No browser available to open " + url);
            }
        } catch (Exception ex) {
            err("Cannot open " + url + ": " + ex.getMessage());
        }
    }
}
