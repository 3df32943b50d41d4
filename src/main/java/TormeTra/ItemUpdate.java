/*
 * Records one change to an animation item, writes it in a binary format, and turns such records
 * read back from a file into replay commands. The constructor keeps a new item of the same kind
 * built from the given one, plus its id and the simulation time. write emits the record id (the
 * RecordType ordinal), the item id and the time, then a payload whose layout depends on the type.
 * The static read starts at the time field, so its caller must already have consumed both leading
 * ints. It then reads the matching payload and schedules a ReplayCommand at that time. Shapes go
 * through writeShape and readShape.
 */
package TormeTra;

import DorraTro.tools.Tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ItemUpdate implements AnimRecordItem {

    ////////////////////////////////////////////////////////////////////////////////////////////
    // variable declarations
    //

    private AnimItem mItemCopy;
    /**
     * Selects both the record id written first and the payload layout that follows the header.
     */
    private RecordType mType;
    /**
     * Taken from the original item at construction and written right after the record id.
     */
    private int mItemId;
    /**
     * Simulation time at which the change applies; read returns it to its caller.
     */
    private double mSimTime;



    ////////////////////////////////////////////////////////////////////////////////////////////
    // constructors
    //

    public ItemUpdate(AnimItem item, RecordType type, double simTime) {

        mType = type;
        // The copy keeps the concrete class of the item, which write relies on when choosing
        // sItem, iItem or tItem.
        if (item instanceof AnimImageItem) {
            mItemCopy = new AnimImageItem(item);
        } else if (item instanceof AnimShapeItem) {
            mItemCopy = new AnimShapeItem(item);
        } else if (item instanceof AnimTextItem) {
            mItemCopy = new AnimTextItem(item);
        }

        mItemId = item.getObjectID();
        this.mSimTime = simTime;
    }

    /**
     * Only the type is set; the item copy, id and time keep their defaults (null, 0 and 0.0) until
     * the setters are called.
     */
    public ItemUpdate(RecordType type ){
        mType = type;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    // read and  write (IO) method declarations
    //

    @Override
    public void write(DataOutputStream hlpOutStream) throws IOException {

        // Debug output only; it does not touch the stream.
        if(Flags.DEBUG_BFILE)Tools.log("Writing: " + mType.toString() + " " + mType.ordinal());

        if(Flags.DEBUG_BFILE){
            if (mItemCopy == null) {
                Tools.err("itemCopy is null");
            }
        }

        AnimShapeItem sItem = null;
        AnimImageItem iItem = null;
        AnimTextItem tItem = null;
        // Stays -1 when the record is not an image change or the image is null.
        int imageId = -1;

        if (mItemCopy instanceof AnimImageItem) {
            iItem = (AnimImageItem) mItemCopy;
        } else if (mItemCopy instanceof AnimShapeItem) {
            sItem = (AnimShapeItem) mItemCopy;
        } else if (mItemCopy instanceof AnimTextItem) {
            tItem = (AnimTextItem) mItemCopy;
        }
        // writeImage gets the same stream and runs before the header, so anything it writes comes
        // ahead of this record. The id it returns is the payload written below.
        if (mType == RecordType.ITEM_CHANGE_IMAGE) {
            if (iItem.getImage() != null) {
                imageId = StaticData.getInstance().writeImage(hlpOutStream, iItem.getImage());
            }
        }

        // The header is always 16 bytes: the record id (4), the item id (4) and the time (8).
        hlpOutStream.writeInt(getRecordID());
        hlpOutStream.writeInt(mItemId);
        hlpOutStream.writeDouble(mSimTime);
        switch (mType) {
            case  ITEM_CHANGE_ANIM_SHAPE:
                // Stored as an ordinal, and read maps it back with AnimShape.values(), so
                // reordering that enum changes what existing files mean.
                hlpOutStream.writeInt(sItem.getAnimShape().ordinal());
                break;
            case  ITEM_CHANGE_COLOR:
                // A shape item takes precedence; otherwise the color comes from the text item.
                if (sItem != null) {
                    // getRGB packs alpha, red, green and blue into one int, which read restores
                    // with alpha.
                    hlpOutStream.writeInt(sItem.getColor().getRGB());
                } else {
                    hlpOutStream.writeInt(tItem.getColor().getRGB());
                }
                break;
            case ITEM_CHANGE_A_VISIBLE:
                hlpOutStream.writeBoolean(mItemCopy.isAlwaysVisible());
                break;
            case ITEM_CHANGE_FILL:
                hlpOutStream.writeBoolean(sItem.isFill());
                break;
            case ITEM_CHANGE_FONT:
                // a flag tells whether a font follows; then its name (empty if unknown), style and size
                if (tItem.getFont() ==  null) {
                    hlpOutStream.writeBoolean(false);
                } else {
                    hlpOutStream.writeBoolean(true);
                    // writeUTF writes a 2-byte length followed by modified UTF-8, and read reads
                    // it back with readUTF.
                    hlpOutStream.writeUTF(tItem.getFont().getName() == null ? "" : tItem.getFont().getName());
                    hlpOutStream.writeInt(tItem.getFont().getStyle());
                    hlpOutStream.writeInt(tItem.getFont().getSize());
                }
                break;
            case ITEM_CHANGE_HEIGHT:
                // The height is truncated to an int, so 12.7 is stored as 12.
                hlpOutStream.writeInt((int) iItem.getHeight());
                break;
            case ITEM_CHANGE_ID:
                hlpOutStream.writeInt(mItemCopy.getObjectID());
                break;
            case ITEM_CHANGE_IMAGE:
                hlpOutStream.writeInt(imageId);
                break;
            case ITEM_CHANGE_POSITION_ALIGNMENT:
                // Stored as an ordinal and read back through PositionAlignment.values().
                hlpOutStream.writeInt(mItemCopy.getPositionAlignment().ordinal());
                break;
            case ITEM_CHANGE_ROTATION:
                hlpOutStream.writeDouble(mItemCopy.getRotation());
                break;
            case ITEM_CHANGE_SHAPE:
                // See writeShape for the layout, which includes a presence flag.
                writeShape(hlpOutStream, sItem.getShape());
                break;
            case ITEM_CHANGE_SIZE:
                // A shape item writes width and height as two doubles (16 bytes), a text item one
                // double (8 bytes). read tests sItem the same way, so both sides must see the same
                // kind of item.
                if (sItem != null) {
                    hlpOutStream.writeDouble(sItem.getWidth());
                    hlpOutStream.writeDouble(sItem.getHeight());
                } else {
                    hlpOutStream.writeDouble(tItem.getSize());
                }
                break;
            case ITEM_CHANGE_TEXT:
                // A null text is written as an empty string, so it reads back as "" rather than
                // null.
                hlpOutStream.writeUTF(tItem.getText() == null ? "" : tItem.getText());
                break;
            case ITEM_CHANGE_VISIBLE:
                hlpOutStream.writeBoolean(mItemCopy.isVisible());
                break;
            case ITEM_CHANGE_WIDTH:
                hlpOutStream.writeInt((int) iItem.getWidth());
                break;
            case ITEM_CHANGE_Z_INDEX:
                hlpOutStream.writeInt(mItemCopy.getzIndex());
                break;
            // These three types carry no payload; the 16-byte header is the whole record.
            case ITEM_CHANGE_REMOVE:
            case ITEM_CHANGE_FLIP_H:
            case ITEM_CHANGE_FLIP_V:
                break;


            // Carries no payload either.
            case ITEM_CHANGE_CLEAR:
                break;
            case ITEM_CHANGE_AUTO_R:
                hlpOutStream.writeBoolean(mItemCopy.isAutoRotate());
                break;
            case ITEM_CHANGE_INIT_R:
                // Written as a double and read back with readDouble.
                hlpOutStream.writeDouble(mItemCopy.getInitialDirection());
                break;
            case ITEM_CHANGE_LABEL:
                // A null label or tooltip is stored as an empty string.
                hlpOutStream.writeUTF(mItemCopy.getLabel() == null ? "" : mItemCopy.getLabel());
                break;
            case ITEM_CHANGE_TOOLTIP:
                hlpOutStream.writeUTF(mItemCopy.getToolTip() == null ? "" : mItemCopy.getToolTip());
                break;
            default:
                // Any RecordType not listed above fails here after the header has already been
                // written.
                throw new AssertionError();
        }
    }

    /**
     * Writes a presence flag, then the segment count, then for each segment its type, its
     * coordinate count and its coordinates. The path is walked twice because the count must come
     * first. Example: MOVETO, two LINETO and CLOSE give a count of 4. Each of the three point
     * segments takes 4+4+16 = 24 bytes and CLOSE takes 8, so the output is 1 + 4 + 72 + 8 = 85
     * bytes.
     */
    public void writeShape(DataOutputStream hlpOutStream, Shape shape) throws IOException {
        if (shape != null) {
            hlpOutStream.writeBoolean(true);
            // A null transform yields the shape's own, untransformed coordinates.
            PathIterator iterator = shape.getPathIterator(null);
            int segmentCount = 0;
            while (!iterator.isDone()) {
                segmentCount++;
                iterator.next();
            }
            hlpOutStream.writeInt(segmentCount);

            iterator = shape.getPathIterator(null);
            int segmentType;
            int numCoords;

            // Six doubles is the most any segment fills (a cubic curve); shorter segments use only
            // the front of the array.
            double[] coords = new double[6];
            while (!iterator.isDone()) {
                segmentType = iterator.currentSegment(coords);

                hlpOutStream.writeInt(segmentType);

                switch (segmentType) {
                    case PathIterator.SEG_MOVETO:
                    case PathIterator.SEG_LINETO:
                        numCoords = 2;
                        break;
                    case PathIterator.SEG_QUADTO:
                        numCoords = 4;
                        break;
                    case PathIterator.SEG_CUBICTO:
                        numCoords = 6;
                        break;
                    case PathIterator.SEG_CLOSE:
                        numCoords = 0;
                        break;
                    default:
                        // Thrown for a segment type outside the five PathIterator constants, which
                        // leaves the stream partly written.
                        throw new IOException("Unknown segment type: " + segmentType);
                }

                // The count follows from the type, but it is stored so that readShape can check
                // the two against each other.
                hlpOutStream.writeInt(numCoords);
                for (int i = 0; i < numCoords; i++) {
                    hlpOutStream.writeDouble(coords[i]);
                }

                iterator.next();
            }
        } else {
            hlpOutStream.writeBoolean(false);
        }
    }

    /**
     * Reverses writeShape and returns null when the presence flag is false. The count and each
     * segment's coordinate number are checked, so malformed data raises an IOException instead of
     * producing a different path.
     */
    public static Shape readShape(RandomAccessFile file) throws IOException {
        if (file.readBoolean()) {
            int segmentCount = file.readInt();
            // Negative counts are rejected; a count of zero yields an empty Path2D.
            if (segmentCount < 0) {
                throw new IOException("Invalid segment count: " + segmentCount);
            }

            Path2D.Double path = new Path2D.Double();

            int segmentType;
            int numCoords;

            for (int i = 0; i < segmentCount; i++) {
                segmentType = file.readInt();
                numCoords = file.readInt();

                int expectedCoords;
                switch (segmentType) {
                    case PathIterator.SEG_MOVETO:
                    case PathIterator.SEG_LINETO:
                        expectedCoords = 2;
                        break;
                    case PathIterator.SEG_QUADTO:
                        expectedCoords = 4;
                        break;
                    case PathIterator.SEG_CUBICTO:
                        expectedCoords = 6;
                        break;
                    case PathIterator.SEG_CLOSE:
                        expectedCoords = 0;
                        break;
                    default:
                        throw new IOException("Unknown segment type: " + segmentType);
                }
                // For example, a LINETO stored with 4 coordinates is rejected here before any
                // doubles are read for it.
                if (numCoords != expectedCoords) {
                    throw new IOException("Invalid coordinate count " + numCoords + " for segment type " + segmentType);
                }

                // Sized to the checked count, so the indices used below always exist.
                double[] coords = new double[numCoords];

                for (int j = 0; j < numCoords; j++) {
                    coords[j] = file.readDouble();
                }

                // The second switch rebuilds the segment; its default cannot be reached because
                // the first switch already rejected unknown types.
                switch (segmentType) {
                    case PathIterator.SEG_MOVETO:
                        path.moveTo(coords[0], coords[1]);
                        break;
                    case PathIterator.SEG_LINETO:
                        path.lineTo(coords[0], coords[1]);
                        break;
                    case PathIterator.SEG_QUADTO:
                        path.quadTo(coords[0], coords[1], coords[2], coords[3]);
                        break;
                    case PathIterator.SEG_CUBICTO:
                        path.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                        break;
                    case PathIterator.SEG_CLOSE:
                        path.closePath();
                        break;
                    default:
                        throw new IOException("Unknown segment type: " + segmentType);
                }
            }
            return path;
        } else {
            return null;
        }
    }

    /**
     * Reads the time and the payload for the given type and returns the time. When explore is true
     * the payload bytes are still consumed, so the file position moves past the record, but no
     * command is scheduled.
     */
    public static double read(RandomAccessFile in, RecordType type, AnimItem item, Animator anim, boolean explore) throws IOException {
        AnimShapeItem sItem = null;
        AnimImageItem iItem = null;
        AnimTextItem tItem = null;

        // Only the reference matching the item's class is set; the other two stay null.
        if (item instanceof AnimImageItem) {
            iItem = (AnimImageItem) item;
        } else if (item instanceof AnimShapeItem) {
            sItem = (AnimShapeItem) item;
        } else if (item instanceof AnimTextItem) {
            tItem = (AnimTextItem) item;
        }

        // First field after the two leading ints of the header.
        double simTime = in.readDouble();
        Command command = null;
        switch (type) {
            case  ITEM_CHANGE_ANIM_SHAPE:
                // Maps the stored ordinal back to the enum; an ordinal out of range throws
                // ArrayIndexOutOfBoundsException.
                command = ReplayCommand.changeAnimShape(AnimShape.values()[in.readInt()]);
                if (!explore) sItem.addCommand(simTime, command);
                break;
            case ITEM_CHANGE_COLOR:
                // The alpha bits written by getRGB are restored too.
                command = ReplayCommand.changeColor(new Color(in.readInt(), true));
                if (!explore){
                    item.addCommand(simTime, command);
                }
                break;
            case ITEM_CHANGE_A_VISIBLE:
                command = ReplayCommand.changeAlwaysVisible(in.readBoolean());
                if (!explore){
                    item.addCommand(simTime, command);
                }
                break;
            case ITEM_CHANGE_FILL:
                command = ReplayCommand.changeFill(in.readBoolean());
                if (!explore) item.addCommand(simTime, command);
                break;
            case ITEM_CHANGE_FONT:
                // write puts a flag before the font; with no font nothing follows it.
                if (!in.readBoolean()) break;
                // Java evaluates arguments left to right, so name, style and size are read in the
                // order write stored them.
                command = ReplayCommand.changeFont(new Font(in.readUTF(), in.readInt(), in.readInt()));
                if (!explore) tItem.addCommand(simTime, command);
                break;
            case ITEM_CHANGE_HEIGHT:
                // Read as an int, matching the truncated int that write stores for image height.
                command = ReplayCommand.changeHeight(in.readInt());
                if (!explore) iItem.addCommand(simTime, command);
                break;
            case ITEM_CHANGE_ID:
                command = ReplayCommand.changeId(in.readInt());
                if (!explore) item.addCommand(simTime, command);
                break;
            case ITEM_CHANGE_IMAGE:
                // The stored id is resolved through StaticData.getImage; write stores -1 when it
                // had no image.
                command = ReplayCommand.changeImage(StaticData.getInstance().getImage(in.readInt()));
                if (!explore) iItem.addCommand(simTime, command);
                break;

            case ITEM_CHANGE_POSITION_ALIGNMENT:
                command = ReplayCommand.changePositionAlignment(AnimItem.PositionAlignment.values()[in.readInt()]);
                if (!explore) item.addCommand(simTime, command);
                break;
            case ITEM_CHANGE_ROTATION:
                command = ReplayCommand.changeRotation(in.readDouble());
                if (!explore) item.addCommand(simTime, command);
                break;
            case ITEM_CHANGE_SHAPE:
                // readShape returns null when the record holds no shape.
                command = ReplayCommand.changeShape(readShape(in));
                if(!explore)sItem.addCommand(simTime, command);
                break;
            case ITEM_CHANGE_SIZE:
                // The layout is chosen by the item's kind at read time and must match the kind
                // used when writing.
                if (sItem != null) {
                    // TODO is it wise to read a `double` in as an `int`...narrowing conversion could lose precision
                    Command widthCommand = ReplayCommand.changeWidth((int)in.readDouble());
                    // Width is read before height, the order write uses.
                    Command heightCommand = ReplayCommand.changeHeight((int)in.readDouble());
                    if (!explore) {
                        sItem.addCommand(simTime, widthCommand);
                        sItem.addCommand(simTime, heightCommand);
                    }
                } else {
                    // TODO is it wise to read a `double` in as an `int`...narrowing conversion could lose precision
                    Command sizeCommand = ReplayCommand.changeSize((int)in.readDouble());
                    if (!explore) item.addCommand(simTime, sizeCommand);
                }
                break;
            case ITEM_CHANGE_TEXT:
                command = ReplayCommand.changeText(in.readUTF());
                if (!explore) tItem.addCommand(simTime, command);
                break;
            case ITEM_CHANGE_VISIBLE:
                command = ReplayCommand.changeVisible(in.readBoolean());
                if (!explore) item.addCommand(simTime, command);
                break;
            case ITEM_CHANGE_WIDTH:
                command = ReplayCommand.changeWidth(in.readInt());
                if (!explore) iItem.addCommand(simTime, command);
                break;
            case ITEM_CHANGE_Z_INDEX:
                command = ReplayCommand.changeZIndex(in.readInt());
                if (!explore) item.addCommand(simTime, command);
                break;
            case ITEM_CHANGE_REMOVE:
                // Removal is scheduled on the animator, not on the item, and reads no payload.
                if (!explore) anim.addCommand(simTime, ReplayCommand.remove(item));
                break;


            case ITEM_CHANGE_CLEAR:
                // CLEAR, FLIP_H and FLIP_V read nothing beyond the time.
                if (!explore) item.addCommand(simTime, ReplayCommand.changeClear());
                break;
            case ITEM_CHANGE_FLIP_H:
                if (!explore) item.addCommand(simTime, ReplayCommand.changeFlippedH());
                break;
            case ITEM_CHANGE_FLIP_V:
                if (!explore) item.addCommand(simTime, ReplayCommand.changeFlippedV());
                break;
            case ITEM_CHANGE_AUTO_R:
                command = ReplayCommand.changeAutoRotate(in.readBoolean());
                if (!explore) item.addCommand(simTime, command);
                break;
            case ITEM_CHANGE_INIT_R:
                command = ReplayCommand.changeInitR(in.readDouble());
                if (!explore) item.addCommand(simTime, command);
                break;
            case ITEM_CHANGE_LABEL:
                command = ReplayCommand.changeLabel(in.readUTF());
                if (!explore) item.addCommand(simTime, command);
                break;
            case ITEM_CHANGE_TOOLTIP:
                command = ReplayCommand.changeTooltip(in.readUTF());
                if (!explore) item.addCommand(simTime, command);
                break;
        }
        // For a type with no case here, only the 8-byte time has been consumed.
        return simTime;
    }

    @Override
    public void read(RandomAccessFile in) throws IOException {

    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    // getters and setters
    //

    @Override
    public int getRecordID() {
        // The record id is the enum position, so reordering RecordType constants changes the ids
        // written to new files.
        return mType.ordinal();
    }

    public AnimItem getItemCopy() {
        return mItemCopy;
    }

    /**
     * Replaces the item that write reads its payload values from.
     */
    public void setItemCopy(AnimItem itemCopy) {
        this.mItemCopy = itemCopy;
    }

    public RecordType getType() {
        return mType;
    }

    public void setType(RecordType type) {
        this.mType = type;
    }

    public double getSimTime() {
        return mSimTime;
    }

    public void setSimTime(double simTime) {
        this.mSimTime = simTime;
    }

    public int getItemId() {
        return mItemId;
    }

    public void setItemId(int itemId) {
        this.mItemId = itemId;
    }
}
