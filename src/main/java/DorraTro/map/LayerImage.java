package DorraTro.map;

import TormeTra.Settings;

import DorraTro.tools.DrawTools;

import java.awt.image.BufferedImage;

/**
 * Image of one layer within a tile. Images are turned grey when stored if the setting is on.
 */
public class LayerImage {

    private Layer layer;
    private BufferedImage image;
    private boolean visible = false;
    private MapTile tile = null;

    public LayerImage(Layer layer, BufferedImage image, MapTile tile) {
        this.setLayer(layer);
        // This setImage does not read tile, so setting tile afterwards is fine.
        setImage(image);
        this.tile = tile;
    }

    /**
     * @return the layer
     */
    public Layer getLayer() {
        return layer;
    }

    /**
     * @param layer the layer to set
     */
    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    /**
     * @return the image
     */
    public BufferedImage getImage() {
        return image;
    }

    /**
     * @param image the image to set
     */
    public void setImage(BufferedImage image) {
        this.image = image;

        // The grey setting is applied at store time, so changing it later does not alter images
        // already stored.
        if (Settings.getInstance().isGrey()) {
            this.image = DrawTools.imgToGrey(image);
        }
    }

    /**
     * On a position or level mismatch the image is silently dropped and the previous one stays.
     */
    public void setImage(BufferedImage image, int x, int y, int z) {

        // only accept the image if it still belongs to the tile's position
        if (x == tile.getMapX() && y == tile.getMapY() && z == tile.getLevel()) {
            this.image = image;

            if (Settings.getInstance().isGrey()) {
                this.image = DrawTools.imgToGrey(image);
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
