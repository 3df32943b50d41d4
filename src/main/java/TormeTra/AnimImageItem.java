/*
 * An animated item that shows a bitmap, optionally stretched to a set width and height and
 * mirrored on either axis. Each setter updates its field and then records the change through save
 * with a matching RecordType. The simTime overloads instead schedule the change as a command.
 * write and read store the image in StaticData by id, followed by the size and flip flags and then
 * the inherited item data. draw paints the image into a rectangle of the resolved size.
 */
package TormeTra;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.imageio.ImageIO;

public class AnimImageItem extends AnimItem {

    /**
     * May be null; draw then paints nothing and the original sizes report 0.
     */
    protected BufferedImage _image;

    /**
     * -1 means the image's own dimension is used, as resolved by getWidth and getHeight.
     */
    protected int width = -1;
    protected int height = -1;

    protected boolean flippedHorizontally = false;
    protected boolean flippedVertically = false;

    public AnimImageItem() {
    }

    public AnimImageItem(BufferedImage img) {
        this._image = img;
    }

    public AnimImageItem(Image img) {
        this._image = toBufferedImage(img);
    }

    public AnimImageItem(String path) {
        setImage(path);
    }

    public AnimImageItem(BufferedImage img, int width, int height) {
        this._image = img;
        this.width = width;
        this.height = height;
    }

    public AnimImageItem(String path, int width, int height) {
        this(path);
        this.width = width;
        this.height = height;
    }

    /**
     * A null source leaves all defaults. The image fields are copied only from another
     * AnimImageItem, and the image object itself is shared, not duplicated.
     */
    public AnimImageItem(AnimItem item) {
        if (item == null) {
            return;
        }

        copy(item);

        if (item instanceof AnimImageItem) {
            // getWidth returns the resolved size, so the copy fixes it: a source with width -1 and
            // a 64 px image gets width 64, not the -1 default.
            this.width = (int) ((AnimImageItem) item).getWidth();
            this.height = (int) ((AnimImageItem) item).getHeight();
            this._image = ((AnimImageItem) item).getImage();
            this.flippedHorizontally = ((AnimImageItem) item).isFlippedHorizontally();
            this.flippedVertically = ((AnimImageItem) item).isFlippedVertically();
        }
    }

    public BufferedImage getImage() {
        return _image;
    }

    public void setImage(BufferedImage _image) {
        this._image = _image;
        save(RecordType.ITEM_CHANGE_IMAGE);
    }

    /**
     * The cache is tried first. On a miss the file is read and cached, and on an IOException the
     * image becomes null. In every case the change is saved.
     */
    public void setImage(String path) {
        // Try to get image from cache first
        _image = AppCache.getInstance().getImageCache().getImage(path);

        if (_image != null) {
            save(RecordType.ITEM_CHANGE_IMAGE);
            return;
        }

        try {
            _image = ImageIO.read(new File(path));

            // Add the image to cache
            AppCache.getInstance().getImageCache().cacheImage(path, _image);

        } catch (IOException ex) {
            _image = null;
        }

        save(RecordType.ITEM_CHANGE_IMAGE);
    }

    /**
     * Records three changes in order: image, then width, then height.
     */
    public void setImage(String path, int width, int height) {
        setImage(path);
        this.width = width;
        this.height = height;
        save(RecordType.ITEM_CHANGE_WIDTH);
        save(RecordType.ITEM_CHANGE_HEIGHT);
    }

    public void setImage(Image _image, int width, int height) {
        this._image = toBufferedImage(_image);
        this.width = width;
        this.height = height;
        save(RecordType.ITEM_CHANGE_IMAGE);
        save(RecordType.ITEM_CHANGE_WIDTH);
        save(RecordType.ITEM_CHANGE_HEIGHT);
    }

    public void setImage(Image _image) {
        this._image = toBufferedImage(_image);
        save(RecordType.ITEM_CHANGE_IMAGE);
    }

    /**
     * Queues a ChangeCommand for simTime rather than changing the image now or recording a change.
     */
    public void setImage(double simTime, Image _image) {
        mCommands.add(new ChangeCommand(simTime, _image));
    }

    @Override
    public double getWidth() {
        // A 64x48 image with width -1 reports 64; with no image, it reports 0.
        if (this.width == -1) {
            return getOriginalWidth();
        }
        return this.width;
    }

    @Override
    public double getHeight() {
        if (this.height == -1) {
            return getOriginalHeight();
        }

        return this.height;
    }

    public void setWidth(int width) {
        this.width = width;
        save(RecordType.ITEM_CHANGE_WIDTH);
    }

    public int getOriginalWidth() {
        return this._image == null ? 0 : this._image.getWidth();
    }

    public int getOriginalHeight() {
        return _image == null ? 0 : _image.getHeight();
    }


    /**
     * The casts truncate, so 12.9 becomes 12; width and height are each recorded as a separate
     * change.
     */
    public void setImageSize(double width, double height) {
        setWidth((int) width);
        setHeight((int) height);
    }

    /**
     * Sets the image size at the given simulation time.
     * @param simTime simulation time
     * @param width new width of the image
     * @param height new height of the image
     */
    public void setImageSize(double simTime, double width, double height){
        // At run time the command resizes the item it is given, which need not be this one; items
        // that are not AnimImageItem are ignored.
        Command c = new Command(simTime) {
            @Override
            protected void execute(double simTime, AnimItem item) {
                if (item instanceof AnimImageItem) {
                    ((AnimImageItem) item).setImageSize(width, height);
                }
            }
        };
        addCommand(c);
    }

    public void setHeight(int height) {
        this.height = height;
        save(RecordType.ITEM_CHANGE_HEIGHT);
    }

    /**
     * The whole source image is mapped onto a destination rectangle anchored at 0,0 with the
     * resolved size.
     */
    @Override
    public void draw(Graphics2D g, double simTime) {
        if (_image != null) {
            int x1 = 0;
            int y1 = 0;
            int x2 = (int) getWidth();
            int y2 = (int) getHeight();
            int sx1 = 0;
            int sy1 = 0;
            int sx2 = _image.getWidth(null);
            int sy2 = _image.getHeight(null);

            // Swapping destination corners makes drawImage mirror the image: with width 50, x runs
            // from 50 down to 0.
            if (flippedHorizontally) {
                int temp = x1;
                x1 = x2;
                x2 = temp;
            }

            if (flippedVertically) {
                int temp = y1;
                y1 = y2;
                y2 = temp;
            }

            g.drawImage(_image, x1, y1, x2, y2, sx1, sy1, sx2, sy2, null);
        }
    }

    public void flipHorizontal() {
        flippedHorizontally = !flippedHorizontally;
        save(RecordType.ITEM_CHANGE_FLIP_H);
    }

    public void flipVertical() {
        flippedVertically = !flippedVertically;
        save(RecordType.ITEM_CHANGE_FLIP_V);
    }

    /**
     * A BufferedImage is returned as is. Any other image is drawn into a new ARGB buffer, which
     * needs its size to be known; getWidth(null) reports -1 while the size is still unknown.
     */
    public static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }

        // Create a buffered image with transparency
        BufferedImage bufferedImage = new BufferedImage(
                image.getWidth(null), image.getHeight(null),
                BufferedImage.TYPE_INT_ARGB);

        // Draw the image on to the buffered image
        Graphics2D g2d = bufferedImage.createGraphics();
        g2d.drawImage(image, 0, 0, null);
        g2d.dispose();

        return bufferedImage;
    }

    /**
     * Scales a BufferedImage to the desired size
     * @param image Original image to scale
     * @param width Desired width
     * @param height Desired height
     * @return Scaled image
     */
    public BufferedImage scaleImage(BufferedImage image, int width, int height) {
        // Create a new image with the target dimensions
        GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice()
                .getDefaultConfiguration();

        // Matches the default screen configuration and keeps the source's transparency; scaling
        // uses bilinear interpolation.
        BufferedImage scaledImage = gc.createCompatibleImage(
                width, height, image.getTransparency());

        // Create high-quality scaled version
        Graphics2D g2d = scaledImage.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        // Draw original image scaled to the target dimensions
        g2d.drawImage(image, 0, 0, width, height, null);
        g2d.dispose();

        return scaledImage;
    }

    // binary format functions

    /**
     * Write this AnimImageItem to the application stream.
     *
     * @param hlpOutStream output stream
     * @throws IOException if an I/O error occurs
     */
    @Override
    public void write(DataOutputStream hlpOutStream) throws IOException {

        // this part is not written by super.write() method, so write it here
        if (_image != null) {
            // The image data goes to StaticData before the record ID is written. Then come the
            // register time, a has-image flag, the image id, the raw size (including -1), the
            // flips and the inherited data.
            int imageId = StaticData.getInstance().writeImage(hlpOutStream, _image);
            hlpOutStream.writeInt(getRecordID());
            hlpOutStream.writeDouble(mRegisterTime);
            hlpOutStream.writeBoolean(true);
            hlpOutStream.writeInt(imageId);
        } else {
            hlpOutStream.writeInt(getRecordID());
            hlpOutStream.writeDouble(mRegisterTime);
            hlpOutStream.writeBoolean(false);
        }
        // write additional data
        hlpOutStream.writeInt(width);
        hlpOutStream.writeInt(height);
        hlpOutStream.writeBoolean(flippedHorizontally);
        hlpOutStream.writeBoolean(flippedVertically);

        super.write(hlpOutStream);
    }

    /**
     * Read this AnimImageItem from the application stream.
     *
     * @param file input stream
     * @throws IOException if an I/O error occurs
     */
    @Override
    public void read(RandomAccessFile file) throws IOException {
        // Expects the caller to have consumed the record ID already, and reads the fields in the
        // order write produced them.
        mRegisterTime = file.readDouble();

        boolean hasImage = file.readBoolean();
        if (hasImage) {
            int imageId = file.readInt();
            // Without the has-image flag, the current _image is left unchanged rather than
            // cleared.
            _image = StaticData.getInstance().getImage(imageId);
        }

        width = file.readInt();
        height = file.readInt();
        flippedHorizontally = file.readBoolean();
        flippedVertically = file.readBoolean();

        super.read(file);
    }

    /**
     * Get the unique identifier for this record type.
     *
     * @return unique identifier for this record type
     */
    @Override
    public int getRecordID() {
        return RecordType.ANIM_ITEM_IMAGE.ordinal();
    }

    @Override
    public Rectangle getBoundingBox() {
        // Returns null when the item is hidden. Otherwise the box starts at the aligned position
        // for the resolved size, with every value truncated to int.
        if (!displayed)
            return null;

        Point2D alignedPosition = alignPosition(posX, posY, getWidth(), getHeight());

        return new Rectangle((int) alignedPosition.getX(), (int) alignedPosition.getY(), (int) getWidth(), (int) getHeight());
    }

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    public boolean isFlippedVertically() {
        return flippedVertically;
    }

}
