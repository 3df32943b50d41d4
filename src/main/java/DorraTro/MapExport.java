/*
 * Exports the visible map area and its animation as a PNG file. run() works in one pass: it scales
 * the requested size against the animator's size and, with autoLevel, may raise the zoom level. It
 * then turns the view's corner coordinates into tile indices and in-tile pixel offsets, downloads
 * each tile into a map, and draws the tiles onto a canvas. After that it layers the animator's
 * drawTo output on top and writes the file. The flags downloading, drawing and readyToSave mark
 * the current stage, and draw() paints a matching status line with the progress text. The private
 * steps rely on run's order, and saveImage writes nothing until render has set readyToSave.
 */
package DorraTro;

import TormeTra.Animator;
import TormeTra.Settings;

import DorraTro.gui.ExportMenu;
import DorraTro.map.ImageFactory;
import DorraTro.map.MapManager;
import DorraTro.tools.Coordinates;
import DorraTro.tools.Tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class MapExport {

    /**
     * Output image size in pixels.
     */
    private int width;
    private int height;

    private String url;
    private int mapLevel;
    /**
     * Tile indices, at zoom posZ, of the view's top-left (start) and bottom-right (end) corners.
     */
    private int startX;
    private int startY;

    /**
     * Pixel offsets of those corners inside their 256-px tiles.
     */
    private int offsetY;
    private int offsetX;
    private int endX;
    private int endY;
    private int endOffsetX;
    private int endOffsetY;

    /**
     * Zoom level used for downloading tiles. It may be higher than the on-screen level when
     * autoLevel is on.
     */
    private int posZ;
    private boolean saving = false;
    private boolean downloading = false;
    private boolean drawing = false;
    private boolean active = false;
    private MapManager mapManager;
    /**
     * pole dlazdic
     */
    private HashMap<String, BufferedImage> tiles = null;
    /**
     * inicializacia platna
     */
    private BufferedImage canvas = null;

    /**
     * inicializacia platna 2
     */
    private BufferedImage outputImage = null;
    /*
     * Scaling factor between default screen settings and imported settings
     */
    private double scaleX = 0;
    /**
     * Tile scale factors. After run they are corrected for any zoom difference, and renderMap uses
     * them.
     */
    private double scaleY = 0;
    private Tools tools = null;

    private boolean waitingForRender = false;
    private boolean readyToSave = false;

    private String outputPath;

    private ExportMenu exportMenu = null;
    private Font exportInfoFont;
    /**
     * Percentage text shown by draw(), updated as tiles download.
     */
    private String progress = new String("");

    public MapExport(MapManager mapManager) {
        this.mapManager = mapManager;
        exportMenu = new ExportMenu(this);
        exportInfoFont = new Font("Arial", Font.PLAIN, 24);
    }

    /**
     * Main run of export
     *
     * @param width
     * @param height
     * @param url
     * @param mapLevel
     * @param autoLevel
     */
    public void run(int width, int height, String url, int mapLevel, boolean autoLevel) {
        this.width = width;
        this.height = height;
        progress = new String("");

        outputPath = url;
        int deffaultWidth = mapManager.getAnimator().getWidth();
        int deffaultHeight = mapManager.getAnimator().getHeight();
        // Scale from the on-screen size to the output size. A 1600 px wide export of an 800 px
        // view gives scaleX = 2.0.
        scaleX = width / (double) deffaultWidth;
        scaleY = height / (double) deffaultHeight;
        // The unadjusted scales are kept for the animation layer, since the animator always draws
        // at screen size.
        double calculatedScaleX = scaleX;
        double calculatedScaleY = scaleY;
        this.posZ = mapLevel;
        tiles = new HashMap<>();
        downloading = true;

        setUrl(url);

        // The bottom-right map coordinate of the current view.
        Coordinates right = mapManager.getCoords(deffaultWidth, deffaultHeight);
        if (autoLevel) {
            // Only the horizontal scale picks the extra zoom. scaleX 2.0 gives scaleUp 1.0 (over
            // 0.95), so posZ + 1. scaleX 3.5 gives 2.5, so posZ + 2. scaleX 1.5 gives 0.5, so no
            // change.
            double scaleUp = scaleX - 1;
            if (scaleUp > 2) {
                posZ = posZ + 2;
            } else if (scaleUp > 0.95) {
                posZ = posZ + 1;
            }
        }

        tools = new Tools();
        tools.setZoom(posZ);

        Coordinates left = mapManager.getCoords(0, 0);

        // Tile indices are computed at posZ, which may be the raised level.
        this.startX = tools.gpsToMapX(left.getLon());
        this.startY = tools.gpsToMapY(left.getLat());

        offsetX = tools.getPixelsX(left.getLon(), startX, 256);
        offsetY = tools.getPixelsY(left.getLat(), startY, 256);

        this.endX = tools.gpsToMapX(right.getLon());
        this.endY = tools.gpsToMapY(right.getLat());

        endOffsetX = tools.getPixelsX(right.getLon(), endX, 256);
        endOffsetY = tools.getPixelsY(right.getLat(), endY, 256);

        if (posZ != mapManager.getPosZ()) {
            // The view's pixel span at the export level: whole tiles times 256, minus the left
            // offset, plus the right offset. With an 800 px view that spans about 1600 px one
            // level up, scaleX 2.0 becomes 2.0 × 800 / 1600 = 1.0, so tiles are drawn at their own
            // size.
            double levelWidth = ((endX - startX) * 256) - offsetX + endOffsetX;
            double levelHeight = ((endY - startY) * 256) - offsetY + endOffsetY;

            scaleX *= deffaultWidth / levelWidth;
            scaleY *= deffaultHeight / levelHeight;
        }

        setMapLevel(posZ);

        getImages();
        renderMap();
        render(calculatedScaleX, calculatedScaleY);
        saveImage();
    }

    /**
     * Loads images of all tiles in the exported area
     */
    private void getImages() {
        // Every tile in the inclusive range is entered first with a null value, so tiles.size() is
        // the full count for the progress figure.
        for (int i = startX; i <= endX; i++) {
            for (int j = startY; j <= endY; j++) {
                tiles.put(posZ + ";" + (i) + ";" + j, null);
            }
        }
        int i = 0;
        for (Map.Entry<String, BufferedImage> entry : tiles.entrySet()) {
            // Tiles are fetched one after another from the first active layer, and each download
            // replaces its placeholder.
            entry.setValue(ImageFactory.exportImageDownload(entry.getKey(), mapManager.getMapMenu().getActiveLayers().get(0), Settings.getInstance()));
            i++;
            // With 3 of 12 tiles done, progress is 3 / 12 × 100 formatted as "25.00%".
            progress = new DecimalFormat("0.00").format((i / (double) tiles.size() * 100)) + "%";
        }

        drawing = true;

        downloading = false;
    }

    /**
     * Draws the exporting process
     *
     * @param g
     */
    public void draw(Graphics2D g) {
        int w = this.mapManager.getAnimator().getWidth();
        int h = this.mapManager.getAnimator().getHeight();

        // Each active stage draws its text starting at the view's centre point; the messages are
        // not exclusive.
        if (isDownloading()) {
            g.setFont(exportInfoFont);
            g.drawString("Sťahujú sa dlaždice " + progress, w / 2, h / 2);

        }
        if (drawing) {
            g.setFont(exportInfoFont);
            g.drawString("Vykresluje sa " + progress, w / 2, h / 2);

        }

        if (isReadyToSave()) {
            g.setFont(exportInfoFont);
            g.drawString("Ukladá sa" + progress, w / 2, h / 2);

        }

    }

    /**
     * Renders the map and the animation into the output image
     *
     * @param scaleX
     * @param scaleY
     */
    public void render(double scaleX, double scaleY) {

        Graphics2D g2 = null;

        // The output is filled white, then the tile canvas is drawn unscaled, since renderMap
        // already sized it to width × height.
        outputImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g2 = (Graphics2D) outputImage.getGraphics();

        g2.setColor(Color.white);
        g2.fillRect(0, 0, width, height);

        g2.drawImage(canvas, 0, 0, null);

        // The animator draws in screen pixels, so scaling by the output/screen ratio stretches the
        // animation to the output size.
        AffineTransform transform = new AffineTransform();
        transform.scale(scaleX, scaleY);
        g2.setTransform(transform);
        

        this.mapManager.getAnimator().drawTo(g2);
        if (transform != null) {
            try {
                g2.transform(transform.createInverse());
            } catch (NoninvertibleTransformException ex) {
                Logger.getLogger(Animator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        g2.dispose();

        // Marks rendering as done so that saveImage will write.
        waitingForRender = false;
        readyToSave = true;
        drawing = false;
    }

    /**
     * Renders the map
     */
    private void renderMap() {
        // The canvas has no alpha channel.
        this.canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

        Graphics2D g = (Graphics2D) canvas.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        for (int i = startX; i <= endX; i++) {
            for (int j = startY; j <= endY; j++) {
                // Tile (i, j) is placed at its index offset times the scaled tile size, minus the
                // scaled start offset. With scale 1.0 and offsetX 100, the first column starts at
                // -100 and the next at 156.
                g.drawImage(tiles.get(posZ + ";" + (i) + ";" + j), (i - startX) * (int) (256 * scaleX) - (int) (offsetX * scaleX), (j - startY) * (int) (256 * scaleY) - (int) (offsetY * scaleY), (int) (256 * scaleX), (int) (256 * scaleY), null);
            }
        }
        g.dispose();
        canvas.flush();
        waitingForRender = true;
    }

    /**
     * Exports the image to the specified output file
     */
    public void saveImage() {

        // Nothing is written unless render has finished.
        if (!isReadyToSave()) {
            return;
        }

        File outputfile = new File(outputPath);

        try {
            // Written as PNG to the path given to run. An IOException is only printed, and
            // readyToSave is cleared anyway.
            ImageIO.write(outputImage, "png", outputfile);

        } catch (IOException e) {
            e.printStackTrace();
        }

        readyToSave = false;

    }

    /**
     * Gets the default zoom
     *
     * @return int
     */
    public int getDefaultZoom() {
        // The map manager's current on-screen zoom level.
        return this.mapManager.getPosZ();
    }

    /**
     * Gets the outputfile urls
     *
     * @return String
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the output file url
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gets the map z-level
     *
     * @return int
     */
    public int getMapLevel() {
        // The zoom level chosen by the last run, after any autoLevel increase.
        return mapLevel;
    }

    /**
     * Sets the z-level of the imported map
     *
     * @param mapLevel
     */
    public void setMapLevel(int mapLevel) {
        this.mapLevel = mapLevel;
    }

    /**
     * Is downloading ?
     *
     * @return boolean
     */
    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Sets the downloading state
     *
     * @param downloading
     */
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isSaving() {
        return saving;
    }

    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isReadyToSave() {
        return readyToSave;
    }

    public int getDefaultWidth() {
        return this.mapManager.getAnimator().getWidth();
    }

    public int getDefaultHeight() {
        return this.mapManager.getAnimator().getHeight();
    }

    public void setReadyToSave(boolean readyToSave) {
        this.readyToSave = readyToSave;
    }

    public ExportMenu getExportMenu() {
        return exportMenu;
    }

    public MapManager getMapManager() {
        return mapManager;
    }

    public void setMapManager(MapManager mapManager) {
        this.mapManager = mapManager;
    }

}
