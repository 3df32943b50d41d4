/*
 * Keeps an off-screen RGB copy of the map so a frame is painted with one image draw. update
 * redraws the copy through MapManager.Draw only when forced or when the map reports a tile change.
 * render copies it to the screen at the bufferX/bufferY offset and records the viewport size that
 * the next resetLayer uses. move shifts that offset between redraws, and clearAroundBuffer paints
 * the strips the shifted image leaves bare.
 */
package DorraTro.map;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class Buffer {

    //buffer mapLayers only if any change in image occure
    private BufferedImage oImage;
    private boolean update = false;
    private int bufferX = 0;
    private int bufferY = 0;
    private int drawCount = 0;
    private Graphics2D graphics = null;
    private final MapManager map;
    private int mWidth = 100;
    private int mHeight = 100;

    /**
     * Starts with a 100x100 image until render supplies the real viewport size, and registers
     * itself with the map so the map can reach it.
     */
    public Buffer(MapManager map) {
        oImage = new BufferedImage(mWidth, mHeight, BufferedImage.TYPE_INT_RGB);
        graphics = (Graphics2D) oImage.getGraphics();
        this.map = map;
        map.setBuffer(this);
    }

    //reset buffer
    public void resetLayer() {
        // A viewport resize makes the map update with an empty rectangle before the image is
        // recreated at the new size.
        if (oImage.getWidth() != mWidth || oImage.getHeight() != mHeight) {
            map.update(true, new Rectangle(0, 0, 0, 0));
        }
        oImage = new BufferedImage(mWidth, mHeight, BufferedImage.TYPE_INT_RGB);
        graphics = (Graphics2D) oImage.getGraphics();
        graphics.setColor(map.getAnimator().getBackground());
        graphics.fillRect(0, 0, mWidth, mHeight);
        // The fresh image is drawn at the origin, so any pan offset is dropped.
        setBufferX(0);
        setBufferY(0);
    }

    //update buffered image
    public boolean update(boolean forceUpdate) {
        if(!forceUpdate && !map.tileChange())
            return false;

        this.resetLayer();
        map.Draw(graphics);
        return true;
    }

    //draw buffered image
    public void render(Graphics2D g, double width, double height) {
        // Only recorded here; the current image keeps its size until the next resetLayer.
        mWidth = (int) width;
        mHeight = (int) height;
        clearAroundBuffer(g);
        g.drawImage(oImage, getBufferX(), getBufferY(), null);
    }

    public void clearAroundBuffer(Graphics2D g) {

        if (getBufferX() == 0 && getBufferY() == 0) {
            return;
        }

        g.setColor(map.getAnimator().getBackground());

        // A positive x leaves a bare strip of that width on the left, and a negative x leaves one
        // on the right. For example, width 800 and x -50 fill from 750 with width 50.
        if (getBufferX() > 0) {
            g.fillRect(0, 0, getBufferX(), mHeight);
        } else if (getBufferX() < 0) {
            g.fillRect(mWidth + getBufferX(), 0, mWidth - (mWidth + getBufferX()), mHeight);
        }

        if (getBufferY() > 0) {
            g.fillRect(0, 0, mWidth, getBufferY());
        } else if (getBufferY() < 0) {
            g.fillRect(0, mHeight + getBufferY(), mWidth, mHeight - (mHeight + getBufferY()));
        }
    }

    /**
     * @return the oImage
     */
    public BufferedImage getoImage() {
        return oImage;
    }

    /**
     * @param oImage the oImage to set
     */
    public void setoImage(BufferedImage oImage) {
        this.oImage = oImage;
    }

    /**
     * @return the update
     */
    public boolean isUpdate() {
        return update;
    }

    /**
     * @param update the update to set
     */
    public void setUpdate(boolean update) {
        // True rebuilds the image at once; false is kept only while drawCount is above zero.
        if (update) {
            this.resetLayer();
            this.update = update;
        } else if (drawCount > 0) {
            this.update = update;
        }
    }

    /**
     * @return the bufferX
     */
    public int getBufferX() {
        return bufferX;
    }

    /**
     * @param bufferX the bufferX to set
     */
    public void setBufferX(int bufferX) {
        this.bufferX = bufferX;
    }

    /**
     * @return the bufferY
     */
    public int getBufferY() {
        return bufferY;
    }

    /**
     * @param bufferY the bufferY to set
     */
    public void setBufferY(int bufferY) {
        this.bufferY = bufferY;
    }

    public void move(int x, int y) {

        // The values are subtracted, so move(10, 0) draws the image 10 pixels further left.
        bufferX = bufferX - x;
        bufferY = bufferY - y;


    }

    /**
     * @return the graphics
     */
    public Graphics2D getGraphics() {
        return graphics;
    }

    /**
     * @return the mWidth
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * @return the mHeight
     */
    public int getHeight() {
        return mHeight;
    }
}
