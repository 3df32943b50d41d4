package TormeTra;

import DorraTro.AnimGISPath;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One timed move of an item along a path, stored and replayed as an animation record.
 */
public class Anim implements AnimRecordItem {

    /**
     * Records which queue operation produced this animation; only toString reads it here.
     */
    enum Source {
        DEFAULT,
        QUEUE_INSERT,
        QUEUE_MOVE,
        QUEUE_REMOVE
    }

    private AnimPath mPath;
    private AnimItem mItem;
    private double mStartTime;
    private double mEndTime;
    /**
     * Used only when no parent item is set, as after read.
     */
    private int mParentID = -1;
    private Source generated = Source.DEFAULT;

    public Anim(AnimPath path, double pStartTime, double pDuration) {
        mPath = path;
        double duration = Math.abs(pDuration);

        // A negative duration ends the interval at pStartTime, so start never exceeds end. Start
        // 10 with duration -3 gives 7 to 10.
        if (pDuration < 0) {
            mStartTime = pStartTime + pDuration;
            mEndTime = pStartTime;
        } else {
            mStartTime = pStartTime;
            mEndTime = mStartTime + duration;
        }
    }

    /**
     * Empty path; both times stay 0.
     */
    public Anim() {
        mPath = new AnimPath();
    }

    public void draw(Graphics g) {
        g.setColor(Color.RED);
        Font originalFont = g.getFont();
        // Time labels use a 10-point version of the current font, which is restored at the end.
        Font smallFont = new Font(originalFont.getName(), originalFont.getStyle(), 10);
        g.setFont(smallFont);

        if (mPath != null) {
            mPath.draw(g);

            // Zobrazenie času začiatku – umiestnime nad začiatkom cesty (prvý bod)
            Point2D start = mPath.getPoint(0);
            if (start != null) {
                int startX = (int) start.getX();
                int startY = (int) start.getY();
                int offsetY = -15; // Posunúť o 15 pixelov nad bod
                g.drawString(String.format("Start: %.2f", mStartTime), startX, startY + offsetY);
            }

            // Zobrazenie času konca – umiestnime nad koncom cesty (posledný bod)
            int size = mPath.getSize();
            if (size > 0) {
                Point2D end = mPath.getPoint(size - 1);
                if (end != null) {
                    int endX = (int) end.getX();
                    int endY = (int) end.getY();
                    int offsetY = -15; // Posunúť o 15 pixelov nad bod
                    g.drawString(String.format("End: %.2f", mEndTime), endX, endY + offsetY);
                }
            }
        }

        g.setFont(originalFont);
    }


    public AnimPath getPath() {
        return mPath;
    }

    public double getStartTime() {
        return mStartTime;
    }

    public double getEndTime() {
        return mEndTime;
    }

    public AnimItem getParent() {
        return mItem;
    }

    /**
     * Set parent item for this animation
     * @param mItem parent item
     */
    public void setParent(AnimItem mItem) {
        this.mItem = mItem;
    }

    public int getParentID() {
        if(mItem == null) return mParentID;
        return mItem.getObjectID();
    }

    public void setParentID(int parentID) {
        this.mParentID = parentID;
    }

    @Override
    public String toString() {

        String generatedString = "";
        if (generated != Source.DEFAULT) {
            generatedString += " Source:";
            switch (generated) {
                case QUEUE_INSERT:
                    generatedString += " QUEUE INSERT (moved into queue)";
                    break;
                case QUEUE_MOVE:
                    generatedString += " QUEUE MOVE (moved forward one place in line)";
                    break;
                case QUEUE_REMOVE:
                    generatedString += " QUEUE REMOVE (moved to the start of the queue after removal)";
                    break;
            }

        }

        return "Anim{ time: <" + mStartTime + " ; " + mEndTime + generatedString + "> \n" +
                "     : " + mPath + " }";
    }

    /**
     * Write this Anim object to the application stream.
     *
     * @param hlpOutStream output stream
     * @throws IOException if an I/O error occurs
     */
    @Override
    public void write(DataOutputStream hlpOutStream) throws IOException {
        // Layout: record ID, start time, parent object ID, end time, then the path. read starts
        // after the record ID, so the caller must consume it first. Without a parent item, as
        // after read, the stored parent ID is written.
        hlpOutStream.writeInt(getRecordID());
        hlpOutStream.writeDouble(getStartTime());
        hlpOutStream.writeInt(getParentID());

        hlpOutStream.writeDouble(getEndTime());

        if (mPath != null) mPath.write(hlpOutStream);
    }

    /**
     * Read this Anim object from the application stream.
     *
     * @param hlpInStream input stream
     * @throws IOException if an I/O error occurs
     */
    @Override
    public void read(RandomAccessFile hlpInStream) throws IOException {
        mStartTime = hlpInStream.readDouble();
        // The parent is restored as an ID only. mItem stays unset, so getParentID returns this
        // value.
        mParentID = hlpInStream.readInt();
        mEndTime = hlpInStream.readDouble();
        AnimPath p;
        int id = hlpInStream.readInt();
        // The path's record ID picks its type: PATH gives AnimPath, and any other ID gives
        // AnimGISPath.
        if (id == RecordType.PATH.ordinal()) p = new AnimPath();
        else p = new AnimGISPath();
        p.read(hlpInStream);
        mPath = p;
    }

    @Override
    public int getRecordID() {
        return RecordType.ANIMATION.ordinal();
    }

    public Source getGenerated() {
        return generated;
    }

    public void setGenerated(Source generated) {
        this.generated = generated;
    }
}
