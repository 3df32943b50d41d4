/*
 * Holds an item's timeline of Anim objects, kept sorted by end time, and turns it into a position
 * and a drawing for any simulation time. drawItem picks the current Anim, reads a point on its
 * path from the fraction of its interval that has elapsed, then aligns, rotates and calls the
 * subclass draw hook. update runs the time-stamped Command list, follows the item with the view
 * and turns recent movement into an auto-rotation angle. While a parent Animator is set, each
 * setter records its change through save, and new Anims go through parent.saveItem. The
 * transformTo methods hand the same lists to a new item of another kind, and write and read store
 * the fields in one fixed order.
 */
package TormeTra;

import DorraTro.AnimGISPath;
import DorraTro.tools.Coordinates;
import DorraTro.tools.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.function.BiConsumer;

/**
 * Drawing and timeline methods lock on the item itself. The base class reports zero width and
 * height, no bounding box and a scale of 1, so subclasses supply those along with the draw hook.
 */
public class AnimItem implements AnimRecordItem
{
    /**
     * Chooses which point of the item's box posX/posY refer to; alignPosition shifts the drawing
     * corner by whole or half the width and height to match.
     */
    public enum PositionAlignment {
         TOP_LEFT, TOP_CENTER, TOP_RIGHT,
         CENTER_LEFT, CENTER, CENTER_RIGHT,
         BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
    }
      
    /**
     * With alwaysVisible set, the item is still drawn when simTime falls outside the interval of
     * its current Anim. With visible cleared, isDrawable fails and getCurrentAnim returns null.
     */
    protected boolean       alwaysVisible = true,
                            visible = true;
    
    /**
     * Last position drawn by drawItem. It stays at -Double.MAX_VALUE until the first draw, and
     * getPosition falls back to it outside the Anim interval.
     */
    protected double        posX          = -Double.MAX_VALUE,
                            posY          = -Double.MAX_VALUE;

    /**
     * Sorted ascending by end time by insertAnim, with equal end times kept in insertion order;
     * getCurrentAnim, getPreviousAnim and findBetween all depend on that order. After move,
     * another item may hold this same list.
     */
    protected ArrayList<Anim> anims = new ArrayList<>();
    
    /**
     * Run by updateCommands on each update. Outside replay, commands that report themselves
     * finished are removed from the list.
     */
    protected ArrayList<Command> mCommands = new ArrayList<>();

    protected int           zIndex = 0;
    protected PositionAlignment  positionAlignment = PositionAlignment.TOP_LEFT;

    protected Animator parent;
    protected ArrayList<AnimItem> mParentList = null;
   
    /**
     * -1 means no id; setObjectID ignores -1 as an argument.
     */
    protected int id = -1;
     
    /**
     * mEndTimeOfAllAnims is the largest end time insertAnim has seen; clear does not lower it.
     * setLastPosition starts new Anims there.
     */
    protected double mRotation = 0,
                     mRegisterTime = 0,
                     mEndTimeOfAllAnims = 0;
    
    /**
     * Reset at the start of each drawItem and set only once a position was computed, so drawLater
     * and updateFollow act only on items drawn in that frame.
     */
    protected boolean displayed = false;
    
    protected boolean followed = false;

    /**
     * Vector from the newest position sample to the previous one, so it points against the
     * direction of travel; updateAutoRotate negates it.
     */
    protected Point2D movementDiff;
    protected double initialDirection = 0;

    protected boolean autoRotate = false;
    /**
     * Added to mRotation by getRotation; only updateAutoRotate changes it.
     */
    protected double autoRotation = 0.0;

    protected String label;
    protected String toolTip;

    /**
     * Set by hover(); it enables the tooltip and the hover-only path display.
     */
    protected boolean hover;

    /**
     * Replay scans commands after lastExecutedIndex; addCommand and a backward replay step reset
     * it to -1. lastUpdateTime is the time of the previous update and is used to detect stepping
     * backwards. lastPosUpdate is the position sample used for auto-rotation.
     */
    private int lastExecutedIndex = -1;
    private double lastUpdateTime = 0;
    private Point2D lastPosUpdate;

    protected Anim currentAnim;


    protected synchronized boolean isDrawable() {
        return !anims.isEmpty() && isVisible();
    }

    /**
     * Draws the path of every Anim when paths are shown for all items, or only on hover while the
     * mouse is over this item; unregistered items draw nothing.
     */
    private synchronized void drawDebug(Graphics2D g) {
            if (!(Settings.getInstance().isShowAnimPaths() || (Settings.getInstance().isShowAnimPathsOnHover() && hover))) {
                return;
            }
            if (!isRegistered()) {
                return;
            }

            for (int i = 0; i < anims.size(); i++) {
                anims.get(i).draw(g);
            }
    }

    public void drawItem(Graphics2D g, double simTime) {
        // Cleared first, so every early return below leaves the item marked as not displayed for
        // this frame.
        displayed = false;
        
        if (!isDrawable()) {
            return;
        }

        drawDebug(g);

        // getCurrentAnim can return an Anim whose interval does not contain simTime (the one
        // before a gap, or the first or last one), hence the interval test below.
        currentAnim = getCurrentAnim(simTime);
            if (currentAnim == null) {
                return;
            }
            
            if ((simTime > currentAnim.getEndTime() || simTime < currentAnim.getStartTime()) && !alwaysVisible) {
                return;
            }
            Point2D currentPosition = null;
            if (currentAnim.getPath() != null) {
                // elapsed gives the fraction of the interval that has passed; e.g. an Anim from 10
                // to 20 at simTime 15 yields 0.5, the middle of the path.
                currentPosition = currentAnim.getPath().getPosition(elapsed(simTime));
            } else return;

            // The stored sample is replaced only when the item moved more than 4 units on some
            // axis, so small steps do not change the heading. E.g. stored (100,100), now (103,98):
            // dx -3, dy 2, nothing changes; now (110,100): movementDiff becomes (-10,0).
            if (autoRotate && lastPosUpdate != null) {
                double dx = lastPosUpdate.getX() - currentPosition.getX();
                double dy = lastPosUpdate.getY() - currentPosition.getY();
                if (Math.abs(dx) > 4 || Math.abs(dy) > 4) {
                    movementDiff = new Point2D.Double(dx, dy);
                    lastPosUpdate = currentPosition;
                }
            } else if (autoRotate) lastPosUpdate = currentPosition;


            posX = currentPosition.getX();
            posY = currentPosition.getY();
            displayed = true;

            // Alignment uses the scaled size so the chosen anchor matches what draw paints; the
            // position is then truncated to int for the translation.
            Point2D alignedPosition = alignPosition(posX, posY, getWidth() * getCurrentScale(), getHeight() * getCurrentScale());
            
            g.translate((int)alignedPosition.getX(), (int)alignedPosition.getY());

            // draw label
            AffineTransform orig = g.getTransform();
            customTransformLabel(g);
            drawLabel(g);
            g.setTransform(orig);


            // Rotates in degrees about the centre of the scaled box, in local coordinates after
            // the translate.
            if (getRotation() != 0) {
                g.rotate(Math.toRadians(getRotation()),
                        getWidth() * getCurrentScale() / 2,
                        getHeight() * getCurrentScale() / 2);
            }

            // customTransform affects only the draw call; the saved transform is restored
            // afterwards.
            orig = g.getTransform();
            customTransform(g);
            draw(g, simTime);
            g.setTransform(orig);

            // The inverse rotation about the same centre, then the inverse translate with the same
            // truncated ints, hand g back to the caller with the transform it came in with.
            if (getRotation() != 0) {
                g.rotate(Math.toRadians(-getRotation()),
                        getWidth() * getCurrentScale() / 2,
                        getHeight() * getCurrentScale() / 2);
            }

            g.translate(-(int)alignedPosition.getX(), -(int)alignedPosition.getY());
    }

    /**
     * Hook for subclasses; called with g already translated to the aligned corner and rotated.
     */
    protected void draw(Graphics2D g, double simTime) {}

    /**
     * Lines split on newlines go into a rounded box placed at (width+10, height+10) in the item's
     * local coordinates. Box width is the widest line plus 2*8 and height is lines*lineHeight plus
     * 16; e.g. two lines at lineHeight 17 with the widest at 60 px give a 76 by 50 box. A
     * translucent copy 3 px down and right is filled first as a shadow.
     */
    protected void drawLabel(Graphics2D g) {
        if (label == null || label.isEmpty()) return;

        int x = (int) getWidth() + 10;
        int y = (int) getHeight() + 10;

        Font f = g.getFont();
        Font modernFont = new Font("SansSerif", Font.PLAIN, 14);
        g.setFont(modernFont);

        String[] lines = label.split("\n");
        int padding = 8;
        FontMetrics fm = g.getFontMetrics();
        int lineHeight = fm.getHeight();

        int maxLineWidth = 0;
        for (String line : lines) {
            int lineWidth = fm.stringWidth(line);
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }
        }
        int boxWidth = maxLineWidth + (padding * 2);
        int boxHeight = (lines.length * lineHeight) + (padding * 2);

        g.setColor(new Color(0, 0, 0, 100));
        g.fillRoundRect(x + 3, y + 3, boxWidth, boxHeight, 12, 12);

        g.setColor(new Color(50, 50, 50, 230));
        g.fillRoundRect(x, y, boxWidth, boxHeight, 12, 12);

        g.setColor(new Color(200, 200, 200));
        g.setStroke(new BasicStroke(1.5f));
        g.drawRoundRect(x, y, boxWidth, boxHeight, 12, 12);

        g.setColor(Color.WHITE);
        // drawString takes a baseline, so the first line sits at the top padding plus the font
        // ascent.
        int textY = y + padding + fm.getAscent();
        for (String line : lines) {
            g.drawString(line, x + padding, textY);
            textY += lineHeight;
        }

        g.setFont(f);
    }

    /**
     * Second pass that paints only the tooltip, and only for items displayed in the last drawItem.
     * It aligns with the unscaled size and applies no rotation.
     */
    public void drawLater(Graphics2D g) {
        if (!displayed) return;
        Point2D alignedPosition = 
                alignPosition(posX, posY, getWidth(), getHeight());
        g.translate((int)alignedPosition.getX(), (int)alignedPosition.getY());

        drawToolTip(g);

        g.translate(-(int)alignedPosition.getX(), -(int)alignedPosition.getY());
    }

    /**
     * Same layout as drawLabel, with 6 px padding, a light box and black text, drawn only while
     * the item is hovered.
     */
    protected void drawToolTip(Graphics2D g) {
        if (!hover) return;
        if (toolTip == null || toolTip.isEmpty()) return;

        Font modernFont = new Font("SansSerif", Font.PLAIN, 14);
        g.setFont(modernFont);

        int x = (int) getWidth() + 10;
        int y = (int) getHeight() + 10;

        String[] lines = toolTip.split("\n");
        int padding = 6;
        FontMetrics fm = g.getFontMetrics();
        int lineHeight = fm.getHeight();

        int maxLineWidth = 0;
        for (String line : lines) {
            int lineWidth = fm.stringWidth(line);
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }
        }
        int boxWidth = maxLineWidth + (padding * 2);
        int boxHeight = (lines.length * lineHeight) + (padding * 2);

        g.setColor(new Color(0, 0, 0, 80));
        g.fillRoundRect(x + 3, y + 3, boxWidth, boxHeight, 10, 10);

        g.setColor(new Color(255, 255, 225));
        g.fillRoundRect(x, y, boxWidth, boxHeight, 10, 10);

        g.setColor(new Color(150, 150, 150));
        g.setStroke(new BasicStroke(1.0f));
        g.drawRoundRect(x, y, boxWidth, boxHeight, 10, 10);

        g.setColor(Color.BLACK);
        int textY = y + padding + fm.getAscent();
        for (String line : lines) {
            g.drawString(line, x + padding, textY);
            textY += lineHeight;
        }
    }


    /**
     * Binary search by end time finds the insertion point. On a match it walks past every Anim
     * with the same end time, so ties stay in insertion order. E.g. ends [5,10,10,20] and a new
     * end of 10: the search lands on 1 or 2 and the loop moves to 3. A new end of 15 is not found,
     * binarySearch returns -4, and the index becomes 3.
     */
    public synchronized void insertAnim(Anim newAnim) {
        int index = Collections.binarySearch(anims, newAnim, new Comparator<Anim>() {
            @Override
            public int compare(Anim a1, Anim a2) {
                return Double.compare(a1.getEndTime(), a2.getEndTime());
            }
        });

        if (index < 0) {
            index = -index - 1;
        } else {
            while (index < anims.size() && 
                    Double.compare(anims.get(index).getEndTime(), newAnim.getEndTime()) == 0) {
                index++;
            }
        }
        
        anims.add(index, newAnim);

        // The Anim gets this item as its parent. When this item is registered, the Anim is also
        // handed to the Animator to be recorded.
        newAnim.setParent(this);
        
        if (isRegistered()) parent.saveItem(newAnim);

        if (newAnim.getEndTime() > mEndTimeOfAllAnims) {
                mEndTimeOfAllAnims = newAnim.getEndTime();
        }
        // Overlap is checked against the neighbours at the final index.
        check(index, newAnim);
    }

    /**
     * Scans from the end for the latest Anim that ended by simTime. If none qualifies, it falls
     * back to the last Anim in the list, and a single Anim is returned whatever its times. E.g.
     * ends [5,10,20]: simTime 12 gives the one ending at 10, simTime 3 gives the one ending at 20.
     * An empty list gives null.
     */
    public synchronized Anim getPreviousAnim(double simTime, boolean createIfNone) {
        if (anims == null || anims.isEmpty()) return null;
        if (anims.size() == 1) {
            return anims.get(0);
        }
        int index = anims.size() - 1;
        for (int i = anims.size() - 1; i >= 0; i--) {
                if (anims.get(i).getEndTime() <= simTime) {
                index = i;
                    break;
            }
        }
        return anims.get(index);
    }

    /**
     * Skipped when the simulation runs at max speed or warnings are switched off. The new Anim a
     * overlaps the Anim before it if a starts before that one ends, and overlaps any later Anim
     * that starts before a ends. When either Anim of an overlapping pair came from a non-DEFAULT
     * source, ThrowQueueException is called; otherwise, or when that exception is disabled, a
     * warning is printed.
     */
    public synchronized void check(int index, Anim a) {
        if ((isRegistered() && parent.getSimulation().isMaxSpeed()) || !Flags.SHOW_WARNING) return;

        if (index > 0) {
            Anim prev = anims.get(index - 1);
            if (a.getStartTime() < prev.getEndTime()) {
                if (prev.getGenerated() != Anim.Source.DEFAULT ||
                        a.getGenerated() != Anim.Source.DEFAULT) {
                    ThrowQueueException(a, prev);
                }
                System.err.println("");
                Tools.err("Animator warning: conflicting intervals! " + "\n  1. : " + prev
                        + " \n  2. : " + a);
                System.err.println("");
            }
        }

        for (int i = index + 1; i < anims.size(); i++) {
            Anim next = anims.get(i);
            if (next.getStartTime() < a.getEndTime()) {
                if (next.getGenerated() != Anim.Source.DEFAULT ||
                        a.getGenerated() != Anim.Source.DEFAULT) {
                    ThrowQueueException(a, next);
                }
                System.err.println("");
                Tools.err("Animator warning: conflicting intervals! item: " + this + " \n  1. : " + a
                        + " \n  2. : " + next);
                System.err.println("");
            }
        }
    }

    /**
     * The message names the existing Anim when the new one is the generated one, and the new Anim
     * otherwise; either way it ends with the generated Anim.
     */
    protected void ThrowQueueException(Anim newAnim, Anim overlapAnim) {
        if (Flags.IgnoreQueueExceptions) return;

        String error = "";
        if (newAnim.getGenerated() != Anim.Source.DEFAULT) {
            error += "Animation generated from AnimQueue overlaps with existing animation! \n";
            error += "Existing animation: " + overlapAnim.toString() + "\n";
        } else {
            error += "New animation overlaps with existing animation generated from AnimQueue! \n";
            error += "New animation: " + newAnim.toString() + "\n";
        }
        Anim generated = newAnim.getGenerated() != Anim.Source.DEFAULT ? newAnim : overlapAnim;
        error += "Generated animation: " + generated.toString();
        error += "\n AnimQueue exceptions can be disabled using Flags.IgnoreQueueExceptions = true \n";
        throw new RuntimeException(error);
    }

    public synchronized long getAnimsCount() {
        return anims.size();
    }

    /**
     * The startAnim overloads wrap the given path in an Anim covering startTime to startTime +
     * duration and insert it in order.
     */
    public Anim startAnim (double startTime, double duration, AnimPath path) {
        Anim anim = new Anim(path, startTime, duration);
        insertAnim(anim);
        return anim;
    }
    
    public Anim startAnim(double startTime, double duration, ArrayList<Point2D> path) {
        Anim anim = new Anim(createPath(path), startTime, duration);
        insertAnim(anim);
        return anim;
    }
    
    public Anim startAnim(double startTime, double duration, Point2D[] path) {
        Anim anim = new Anim(createPath(path), startTime, duration);
        insertAnim(anim);
        return anim;
    }
    
    /**
     * The array argument binds to the Point2D[] createPath overload.
     */
    public Anim startAnim(double startTime, double duration, Point2D.Double[] path) {
        Anim anim = new Anim(createPath(path), startTime, duration);
        insertAnim(anim);
        return anim;
    }
    
    public Anim startAnim(double startTime, double duration, int startX, int startY,
                                               int endX, int endY) {
        double[][] path = new double[][]{{startX, startY}, {endX, endY}};
        AnimPath p = createPath(path);
        Anim anim = new Anim(p, startTime, duration);
        insertAnim(anim);
        return anim;
    }
    
    /**
     * Starts where the path of the Anim returned by getPreviousAnim ends and adds the offset; e.g.
     * a previous path ending at (50,20) with xDiff 10 and yDiff -5 gives a path from (50,20) to
     * (60,15).
     */
    public Anim move(double startTime, double duration, double xDiff, double yDiff) {
        Point2D previous = getPreviousAnim(startTime, true).getPath().lastPoint();

        double startX = previous.getX(),
               startY = previous.getY();
        double[][] points = new double[][]{{startX, startY}, {startX + xDiff, startY + yDiff}};
        AnimPath p = createPath(points);
        Anim anim = new Anim(p, startTime, duration);
        insertAnim(anim);
        return anim;
    }
    
    /**
     * A null or DEFAULT source behaves like the plain move. Otherwise, if the previous Anim came
     * from the default source and the new source is not QUEUE_INSERT, it throws; with queue
     * exceptions ignored, it starts from the last generated Anim instead. Tagging the new Anim
     * with its source lets check tell the two kinds apart.
     */
    public Anim move(double startTime, double duration, double xDiff, double yDiff, Anim.Source source) {
        if (source == null || source == Anim.Source.DEFAULT) return move(startTime, duration, xDiff, yDiff);

        Anim prev = getPreviousAnim(startTime, true);
        Point2D previous = prev.getPath().lastPoint();
        if (prev.getGenerated() == Anim.Source.DEFAULT && 
                source != Anim.Source.QUEUE_INSERT) {
            if (!Flags.IgnoreQueueExceptions) {
                throw new RuntimeException("Cannot move item in AnimQueue to next position! Previous animation was created outside AnimQueue. \n Previous animation: "
                        + prev.toString());
            }
            prev = getLastGeneratedAnim();
            previous = prev.getPath().lastPoint();
        }

        double startX = previous.getX(),
               startY = previous.getY();
        double[][] points = new double[][]{{startX, startY}, {startX + xDiff, startY + yDiff}};
        AnimPath p = createPath(points);
        Anim anim = new Anim(p, startTime, duration);
        anim.setGenerated(source);
        insertAnim(anim);
        return anim;
    }
    public Anim moveTo(double startTime, double duration, Point2D point) {
        return moveTo(startTime, duration, point.getX(), point.getY());
    }

    /**
     * Same guard as move with a source, but when exceptions are ignored the path still starts at
     * the previous Anim. prevAnim is null only for an empty list; the path is then a single point
     * at the target.
     */
    public Anim moveTo(double startTime, double duration, double x, double y, Anim.Source source) {
        if (source == null || source == Anim.Source.DEFAULT) return moveTo(startTime, duration, x, y);

        Anim prevAnim = getPreviousAnim(startTime, true);
        if (prevAnim != null && prevAnim.getGenerated() == Anim.Source.DEFAULT && source != Anim.Source.QUEUE_INSERT
                && !Flags.IgnoreQueueExceptions) {
            throw new RuntimeException("Cannot move item in AnimQueue to next position! Previous animation was created outside AnimQueue. \n Previous animation: "
                    + prevAnim.toString());
        }
        Point2D previous;
        if (prevAnim == null) previous = new Point2D.Double(x, y);
        else
            previous = getPreviousAnim(startTime, true).getPath().lastPoint();

        double[][] points = new double[][]{{previous.getX(), previous.getY()}, {x, y}};
        AnimPath p = createPath(points);
        Anim anim = new Anim(p, startTime, duration);
        anim.setGenerated(source);
        insertAnim(anim);
        return anim;
    }

    /**
     * Runs from the end of the previous Anim to (x, y); with no Anims, the path is a standstill at
     * the target.
     */
    public Anim moveTo(double startTime, double duration, double x, double y) {
        Anim prevAnim = getPreviousAnim(startTime, true);
        Point2D previous;
        if (prevAnim == null) previous = new Point2D.Double(x, y);
        else
            previous = getPreviousAnim(startTime, true).getPath().lastPoint();

        double[][] points = new double[][]{{previous.getX(), previous.getY()}, {x, y}};
        AnimPath p = createPath(points);
        Anim anim = new Anim(p, startTime, duration);
        insertAnim(anim);
        return anim;
    }
    
    /**
     * A path of two equal points holds the item still. Start and duration 0 give the interval
     * [0,0], which sorts in front of every Anim with a later end.
     */
    public Anim setPosition(Coordinates c) {
                AnimGISPath path = new AnimGISPath(new Coordinates[]{c, c});
        Anim anim = new Anim(path, 0, 0);
        insertAnim(anim);
        return anim;
    }
    
    
    public Anim setPosition(double x, double y) {
        double startX = x, startY = y;
        double[][] points = new double[][]{{startX, startY}, {startX, startY}};
        AnimPath p = createPath(points);
        Anim anim = new Anim(p, 0, 0);
        insertAnim(anim);
        return anim;
    }
    
    public Anim setPosition(double startTime, double x, double y) {
        double startX = x, startY = y;
        double[][] points = new double[][]{{startX, startY}, {startX, startY}};
        AnimPath p = createPath(points);
        Anim anim = new Anim(p, startTime, 0);
        insertAnim(anim);
        return anim;
    }
    
    public Anim setPosition(Point2D p) {
        double startX = p.getX(), 
               startY = p.getY();
        double[][] points = new double[][]{{startX, startY}, {startX, startY}};
        AnimPath path = createPath(points);
        Anim anim = new Anim(path, 0, 0);
        insertAnim(anim);
        return anim;
    }
    
    public Anim setPosition(double startTime, Point2D p) {
        double startX = p.getX(), 
               startY = p.getY();
        double[][] points = new double[][]{{startX, startY}, {startX, startY}};
        AnimPath path = createPath(points);
        Anim anim = new Anim(path, startTime, 0);
        insertAnim(anim);
        return anim;
    }

    public Anim setPosition(double startTime, double duration, Point2D p) {
        double startX = p.getX(),
               startY = p.getY();
        double[][] points = new double[][]{{startX, startY}, {startX, startY}};
        AnimPath path = createPath(points);
        Anim anim = new Anim(path, startTime, duration);
        insertAnim(anim);
        return anim;
    }

    /**
     * Starts at the largest end time seen so far, so the new standstill sorts after every existing
     * Anim.
     */
    public Anim setLastPosition(Point2D p) {
        double startX = p.getX(),
               startY = p.getY();
        double[][] points = new double[][]{{startX, startY}, {startX, startY}};
        AnimPath path = createPath(points);
        Anim anim = new Anim(path, getEndTimeOfAllAnims(), 0);
        insertAnim(anim);
        return anim;
    }

    public Anim setLastPosition(double x, double y) {
        double[][] points = new double[][]{{x, y}, {x, y}};
        AnimPath path = createPath(points);
        Anim anim = new Anim(path, getEndTimeOfAllAnims(), 0);
        insertAnim(anim);
        return anim;
    }
    
    /**
     * Empties the list in place, which also empties it for any item sharing it; mEndTimeOfAllAnims
     * keeps its value.
     */
    public synchronized void clear() {
        anims.clear();
        save(RecordType.ITEM_CHANGE_CLEAR);
    }
    
    public void remove() {
        if (parent != null) {
            // Following is cleared while the parent is still set, because setFollowed does nothing
            // on an unregistered item.
            if(isFollowed()) setFollowed(false);
            parent.remove(this);
        }
        setVisible(false);
        save(RecordType.ITEM_CHANGE_REMOVE);
    }

    /**
     * Following, commands, then auto-rotation; lastUpdateTime is written last so updateCommands
     * compares against the previous call's time.
     */
    protected synchronized void update(double simTime) {
        updateFollow();
        updateCommands(simTime);
        updateAutoRotate();

        lastUpdateTime = simTime;
    }

    /**
     * Centres the view on getX and getY of the bounding box, which are its top-left corner.
     */
    protected void updateFollow() {
        if (isFollowed() && isRegistered() && displayed) {
            Rectangle r = getBoundingBox();
            parent.setViewPositionCenter(r.getX(), r.getY());
        }
    }

    /**
     * During replay, commands stay in the list. Moving forward, it runs each command from
     * lastExecutedIndex+1 (capped at the list size) whose check passes; moving backwards, it
     * checks all of them from last to first and resets the index. Outside replay, it runs every
     * command whose check passes.
     */
    protected synchronized void updateCommands(double simTime) {
        if (!isRegistered() || mCommands.isEmpty()) return;
        if (parent.isReplaying()) {
            if (simTime >= lastUpdateTime) {
                for (int i = Math.min(lastExecutedIndex + 1, mCommands.size());
                     i < mCommands.size();
                     i++) {
                    if (mCommands.get(i).check(simTime)) {
                        mCommands.get(i).execute(simTime, this);
                    }
                }
            } else {
                for (int i = mCommands.size() - 1; i >= 0; i--) {
                    if (mCommands.get(i).check(simTime)) {
                        mCommands.get(i).execute(simTime, this);
                    }
                }
                lastExecutedIndex = -1;
            }
        } else {
            for (int i = 0; i < mCommands.size(); i++) {
                if (mCommands.get(i).check(simTime)) {
                    mCommands.get(i).execute(simTime, this);
                    // A command such as REMOVE can unregister the item; the loop stops there
                    // because later steps need the parent.
                    if (!isRegistered()) return;
                    if (mCommands.get(i).isFinished(simTime)) {
                        // i is stepped back so the command that moved into this slot is not
                        // skipped.
                        mCommands.remove(i);
                        i--;
                    }
                }
            }
        }
    }
    
    /**
     * Fraction of the current Anim's interval that has passed, or -1 with no Anim. It is below 0
     * before the start and above 1 after the end. For a zero-length Anim, such as those from
     * setPosition, the double division gives NaN or an infinity instead of throwing.
     */
    public double elapsed(double simTime) {
        Anim a = getCurrentAnim(simTime);
        if (a == null) return -1;
        double length = a.getEndTime() - a.getStartTime();
        double elapsedTime = simTime - a.getStartTime();
        return elapsedTime / length;
    }
  
    /**
     * Skips Anims that ended by simTime. At the first one still running: if it has not started yet
     * and there is an earlier one, that earlier Anim holds the item through the gap. If every Anim
     * has ended, the last one is returned. E.g. with [0,10] and [20,30]: simTime 15 gives the
     * first, 25 the second, and 35 the second.
     */
    public synchronized Anim getCurrentAnim(double simTime) {
        if (!isVisible()) return null;
        for (int i = 0; i < anims.size(); i++) {
            Anim anim = anims.get(i);
            if (anim == null) continue;
            if (anim.getEndTime() <= simTime) continue;

            if (anim.getStartTime() > simTime && i > 0 && anims.get(i - 1) != null) {
                return anims.get(i - 1);
            }
            else {
                return anims.get(i);
            }
        }
        if (anims.isEmpty() || anims.get(0) == null) return null;
        if (anims.get(0).getStartTime() > simTime) {
            return anims.get(0);
        }
        else {
            return anims.isEmpty() ? null : anims.get(anims.size() - 1);
        }
    }
    
    /**
     * Returns (0, 0) with no anims, no path or while hidden. Outside the anim interval without
     * alwaysVisible, it returns the last drawn position.
     */
    public synchronized Point2D getPosition(double simTime) {
        if (anims.isEmpty()) return new Point2D.Double(0, 0);
        Anim a = getCurrentAnim(simTime);
        Point2D currentPosition = null;
        if (a != null && a.getPath() != null) {
            currentPosition = a.getPath().getPosition(elapsed(simTime));
        }
        if (currentPosition == null) {
            return new Point2D.Double(0, 0);
        }
        // Outside the interval without alwaysVisible, it returns the last drawn position, which is
        // still -Double.MAX_VALUE if the item was never drawn.
        if ((simTime > a.getEndTime() || simTime < a.getStartTime()) && !alwaysVisible) {
            return new Point2D.Double(posX, posY);
        }
        return new Point2D.Double(currentPosition.getX(), currentPosition.getY());
    }
    
    /**
     * Holds the item at (x, y) from startTime for duration.
     */
    public void wait(double startTime, double duration, double x, double y ) {
        double[][] points = new double[][]{{x, y}, {x, y}};
        AnimPath path = createPath(points);
        Anim anim = new Anim(path, startTime, duration);
        insertAnim(anim);
    }

    public boolean isAlwaysVisible() {
        return this.alwaysVisible;
    }

    public void setAlwaysVisible(boolean visible) {
        this.alwaysVisible = visible;
        save(RecordType.ITEM_CHANGE_A_VISIBLE);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        save(RecordType.ITEM_CHANGE_VISIBLE);
    }

    public boolean isVisible() {
        return visible;
    }

    public double getPosX() {
        return posX;
    }

    public void setPosX(double posX) {
        this.posX = posX;
    }

    public double getPosY() {
        return posY;
    }

    public void setPosY(double posY) {
        this.posY = posY;
    }

    public int getzIndex() {
        return zIndex;
    }

    /**
     * The parent is told through updateZIndex before the change is recorded.
     */
    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
        if (isRegistered()) parent.updateZIndex(this);
        save(RecordType.ITEM_CHANGE_Z_INDEX);
    }

    public void setParent(Animator a) {
        parent = a;
    }

    public boolean isRegistered() {
        return parent != null;
    }

    public void setPositionAlignment(PositionAlignment p) {
        positionAlignment = p;
        save(RecordType.ITEM_CHANGE_POSITION_ALIGNMENT);
    }
    
    // ================================= COMMANDS
    
    public synchronized void remove(double time) {
        // These setters do not act now. They queue a ManageCommand that updateCommands runs once
        // its time is reached.
        mCommands.add(new ManageCommand(time, ECommand.REMOVE));
    }

    public synchronized void clear(double time) {
        mCommands.add(new ManageCommand(time, ECommand.CLEAR));
    }

    public synchronized void setVisible(double time, boolean visible) {
        mCommands.add(new ManageCommand(time, ECommand.VISIBLE, visible));
    }

    public synchronized void setAlwaysVisible(double time, boolean visible) {
        mCommands.add(new ManageCommand(time, ECommand.ALWAYSVISIBLE, visible));
    }
    
    // ================================= TRANSFORM
    
    public AnimImageItem transformToImage() {
        // Image properties are copied only when this item is already an image item. move then
        // hands over the shared lists and settings and, when registered, swaps this item for the
        // new one in the parent.
        AnimImageItem imageItem = new AnimImageItem();
        if (this instanceof AnimImageItem i) {
            imageItem.setImage(i.getImage());
            if (i.isFlippedHorizontally()) imageItem.flipHorizontal();
            if (i.isFlippedVertically()) imageItem.flipVertical();
            imageItem.setWidth((int) i.getWidth());
            imageItem.setHeight((int) i.getHeight());
        }
        move(imageItem, true);

        return imageItem;
    }

    public AnimImageItem transformToImage(Image img) {
        AnimImageItem imgItem = transformToImage();
        imgItem.setImage(img);
        return imgItem;
    }

    public AnimImageItem transformToImage(String path) {
        AnimImageItem imgItem = transformToImage();
        imgItem.setImage(path);
        return imgItem;
    }

    public AnimShapeItem transformToShape() {
        // Starts as a circle; shape settings are copied only from another shape item.
        AnimShapeItem shapeItem = new AnimShapeItem(AnimShape.CIRCLE);
        if (this instanceof AnimShapeItem thisShape) {
            shapeItem.setAnimShape(thisShape.getAnimShape());
            shapeItem.setShape   (thisShape.getShape());
            shapeItem.setFill    (thisShape.isFill());
            shapeItem.setColor   (thisShape.getColor());
            shapeItem.setSize    (thisShape.getSize());
            shapeItem.setWidth   (thisShape.getWidth());
            shapeItem.setHeight  (thisShape.getHeight());
        }
        move(shapeItem, true);

        return shapeItem; 
    }
        
    public AnimShapeItem transformToShape(AnimShape shape, Color color, int size) {
        AnimShapeItem shapeItem = transformToShape();
        shapeItem.setAnimShape(shape);
        shapeItem.setColor(color);
        shapeItem.setSize(size);

        return shapeItem; 
    }
    
    public AnimShapeItem transformToShape(AnimShape shape){
        AnimShapeItem shapeItem = transformToShape();
        shapeItem.setAnimShape(shape);

        return shapeItem; 
    }

    public AnimShapeItem transformToShape(Shape shape, Color color, int size, boolean fill) {
        AnimShapeItem shapeItem = transformToShape();
        shapeItem.setShape(shape);
        shapeItem.setColor(color);
        shapeItem.setSize(size);
        shapeItem.setFill(fill);

        return shapeItem; 
    }

    public AnimShapeItem transformToShape(Shape shape) {
        AnimShapeItem shapeItem = transformToShape();
        shapeItem.setShape(shape);
        return shapeItem;
    }

    public AnimTextItem transformToText() {
        // Starts with the text "TEXT"; text settings are copied only from another text item.
        AnimTextItem textItem = new AnimTextItem("TEXT");
        if (this instanceof AnimTextItem thisText) {
            textItem.setText(thisText.getText());
            textItem.setFont(thisText.getFont());
            textItem.setColor(thisText.getColor());
            textItem.setSize(thisText.getSize());
        }
        move(textItem, true);

        return textItem;
    }

    public AnimTextItem transformToText(String text) {
        AnimTextItem textItem = transformToText();
        textItem.setText(text);
        return textItem;
    }

    public AnimTextItem transformToText(String text, Color color, Font font) {
        AnimTextItem textItem = transformToText();
        textItem.setText(text);
        textItem.setColor(color);
        textItem.setFont(font);
        return textItem;
    }


    // ================================= BOOKKEEPING
    
    protected synchronized void copy(AnimItem item) {
        // Takes the other item's lists by reference and assigns fields directly, so nothing is
        // recorded through save. Unlike move, it also carries over mRotation.
        anims = item.getAnims();
        mCommands = item.getCommands();
        positionAlignment = item.getPositionAlignment();
        alwaysVisible = item.isAlwaysVisible();
        visible = item.isVisible();
        zIndex = item.getzIndex();
        mRotation = item.mRotation;

        label = item.getLabel();
        toolTip = item.getToolTip();
        autoRotate = item.isAutoRotate();
        initialDirection = item.getInitialDirection();
    }
    
    /**
     * Gives item this item's lists (shared, not copied) and settings. When unregister is set, the
     * new item is registered before this one is removed, so the setters below record their
     * changes. An unregistered item gives an unregistered one. It takes no lock of this item, as
     * the animator thread locks the animator before the items it draws.
     */
    protected void move(AnimItem item, boolean unregister) {
        if (isRegistered() && unregister) {
            parent.register(item);
            parent.remove(this);
        }
        // From here on, both items hold the same lists, so an Anim or Command added through either
        // shows in both. mRotation is not passed on.
        item.setListOfAnims(anims);
        item.setListOfCommands(mCommands);
        item.setPositionAlignment(positionAlignment);
        item.setAlwaysVisible(alwaysVisible);
        item.setVisible(visible);
        item.setZIndex(zIndex);

        item.setAutoRotate(autoRotate, initialDirection);

        item.setLabel(label);
        item.setToolTip(toolTip);
    }

    /**
     * Replaces the reference without copying; mEndTimeOfAllAnims is not recalculated from the new
     * list.
     */
    public synchronized void setListOfAnims(ArrayList<Anim> anims) {
        this.anims = anims;
    }

    public synchronized void setListOfCommands(ArrayList<Command> c) {
        mCommands = c;
    }

    /**
     * Resetting lastExecutedIndex makes the next forward replay rescan the list from the start;
     * the lambda overload below does not reset it.
     */
    public synchronized void addCommand(Command c) {
        mCommands.add(c);
        lastExecutedIndex = -1;
    }

    public synchronized void addCommand(double simTime, Command c) {
        c.setTime(simTime);
        mCommands.add(c);
        lastExecutedIndex = -1;
    }

    public synchronized void addCommand(double simTime, BiConsumer<Double, AnimItem> action) {
        mCommands.add(new LambdaCommand(simTime, action));
    }

    public synchronized ArrayList<AnimItem> getParentList() {
        return mParentList;
    }

    public synchronized void setParentList(ArrayList<AnimItem> list) {
        mParentList = list;
    }

    public int getObjectID() {
        return id;
    }

    /**
     * Stores the id without telling the parent or recording a change.
     */
    public void setRegistered(int id) {
        this.id = id;
    }

    /**
     * The parent is told only when an id was already set, and while the old id is still in the
     * field. save also runs before the new id is assigned.
     */
    public void setObjectID(int id) {
        if (id == -1) return;
        if (this.id != -1 && isRegistered()) parent.setAnimId(this, id);

        save(RecordType.ITEM_CHANGE_ID);
        this.id = id;
    }
    
    /**
     * Adds to the manual rotation, whereas setRotation replaces it; getRotation returns the manual
     * rotation plus the auto-rotation.
     */
    public void rotate(double degrees) {
        mRotation += degrees;
        save(RecordType.ITEM_CHANGE_ROTATION);
    }

    public void setRotation(double degrees) {
        this.mRotation = degrees;
        save(RecordType.ITEM_CHANGE_ROTATION);
    }
    
    public double getRotation() {
        return mRotation + autoRotation;
    }
    
    public void rotate(double simTime, double degrees) {
        // Wraps a one-off rotate in a Command that runs when updateCommands reaches simTime.
        Command rotateCommand = new Command(simTime) {
            @Override
            protected void execute(double simTime, AnimItem item) {
                item.rotate(degrees);
            }
        };
        addCommand(rotateCommand);
    }

    public void rotate(double simTime, double duration, double degrees) {
        // A zero or negative duration falls back to the instant rotation at simTime.
        if (duration <= 0) {
            rotate(simTime, degrees);
            return;
        }
        addCommand(new RotateCommand(simTime, duration, degrees, this));
    }
    
    /**
     * Returns the top-left corner to draw at. E.g. CENTER with width 40 and height 20 at (100,50)
     * gives (80,40). TOP_LEFT matches no case and keeps the point.
     */
    protected Point2D alignPosition(double x, double y, double width, double height) {
        double tmpPosX = x;
        double tmpPosY = y;
        switch (positionAlignment) {
            case TOP_CENTER:   tmpPosX -= width / 2; break;
            case TOP_RIGHT:    tmpPosX -= width; break;
            case CENTER_LEFT:  tmpPosY -= height / 2; break;
            case CENTER:       tmpPosX -= width / 2; tmpPosY -= height / 2; break;
            case CENTER_RIGHT: tmpPosX -= width; tmpPosY -= height / 2; break;
            case BOTTOM_LEFT:  tmpPosY -= height; break;
            case BOTTOM_CENTER:tmpPosX -= width / 2; tmpPosY -= height; break;
            case BOTTOM_RIGHT: tmpPosX -= width; tmpPosY -= height; break;
        }
        return new Point2D.Double(tmpPosX, tmpPosY);
    }

    public Animator getParent() {
        return parent;
    }

    public ArrayList<Anim> getAnims() {
        return anims;
    }

    public ArrayList<Command> getCommands() {
        return mCommands;
    }

    public PositionAlignment getPositionAlignment() {
        return positionAlignment;
    }

    public void addExistingAnim(Anim anim) {
        insertAnim(anim);
    }

    public double getRegisterTime() {
        return mRegisterTime;
    }

    public void setRegisterTime(double registerTime) {
        mRegisterTime = registerTime;
    }

    // ================================= SERIALIZATION
    
    @Override
    public synchronized void write(DataOutputStream hlpOutStream) throws IOException
    {
        // read consumes the fields in this same order, so both must change together.
        hlpOutStream.writeBoolean(alwaysVisible);
        hlpOutStream.writeBoolean(visible);
    
        hlpOutStream.writeDouble(posX);
        hlpOutStream.writeDouble(posY);

        // The Anim count is written as a long.
        hlpOutStream.writeLong(anims.size());
        for (Anim anim : anims) {
                anim.write(hlpOutStream);
        }

        hlpOutStream.writeInt(zIndex);

        // A boolean marks whether an alignment ordinal follows.
        if (positionAlignment == null) {
            hlpOutStream.writeBoolean(false);
        } else {
            hlpOutStream.writeBoolean(true);
            hlpOutStream.writeInt(positionAlignment.ordinal());
        }

        hlpOutStream.writeInt(id);

        hlpOutStream.writeDouble(mRotation);

        // Null label and tooltip are written as empty strings, so after read they are empty, not
        // null.
        hlpOutStream.writeUTF(label == null ? "" : label);
        hlpOutStream.writeUTF(toolTip == null ? "" : toolTip);

        hlpOutStream.writeBoolean(autoRotate);
        hlpOutStream.writeDouble(initialDirection);
    }
    
    @Override
    public void read(RandomAccessFile file) throws IOException
    {
        alwaysVisible = file.readBoolean();
        visible = file.readBoolean();
        
        if (Flags.DEBUG_BFILE) {
            System.out.println("alwaysVisible: " + alwaysVisible);
            System.out.println("visible: " + visible);
        }
        
        posX = file.readDouble();
        posY = file.readDouble();

        if (Flags.DEBUG_BFILE) {
            System.out.println("posX: " + posX);
            System.out.println("posY: " + posY);
        }


        // Each Anim goes through insertAnim, so the list is re-sorted, the maximum end time is
        // updated, overlaps are checked and, when registered, the Anim is recorded with the
        // parent.
        long n = file.readLong();

        for (int i = 0; i < n; i++) {
            // anim type marker, not used here
            file.readInt();
            Anim a = new Anim();
            a.read(file);
            insertAnim(a);
        }

        zIndex = file.readInt();
        if (file.readBoolean()) {
            // The ordinal indexes values(), so the enum order must match the one used when
            // writing. When the flag is false, the current alignment is kept.
            positionAlignment = PositionAlignment.values()[file.readInt()];
        }

        id = file.readInt();

        mRotation = file.readDouble();

        label = file.readUTF();
        toolTip = file.readUTF();

        autoRotate = file.readBoolean();
        initialDirection = file.readDouble();
    }

    /**
     * Records an ItemUpdate stamped with the parent's internal simulation time; does nothing while
     * unregistered.
     */
    protected void save(RecordType type) {
        if (!isRegistered()) return;
        getParent().getAnimCache().saveItem(new ItemUpdate(this, type,
                getParent().getInternalSimTime()));
    }

    @Override
    public int getRecordID() {
        return -1;
    }

    public double getEndTimeOfAllAnims() {
        return mEndTimeOfAllAnims;
    }

    /**
     * The base item has no box; hover treats null as not hovered.
     */
    public Rectangle getBoundingBox() {
        return null;
    }

    public boolean isFollowed() {
        return followed;
    }

    /**
     * Ignored while unregistered.
     */
    public void setFollowed(boolean followed) {
        if (isRegistered()) {
            this.followed = followed;
        }
    }

    /**
     * Unlike getPosition, it returns the path point even outside the Anim's interval. A hidden
     * item or a missing Anim or path gives (0,0).
     */
    public Point2D getPositionInTime(double simTime) {
        Anim a = getCurrentAnim(simTime);
        if (a == null || a.getPath() == null) {
            return new Point2D.Double(0, 0);
        }
        return a.getPath().getPosition(elapsed(simTime));
    }

    /**
     * movementDiff points backwards, so both parts are negated before atan2. E.g. (-10,0) gives 0
     * degrees, and (0,-10) gives 90 degrees, toward growing y. initialDirection is added as an
     * offset.
     */
    protected void updateAutoRotate() {
        if (!autoRotate) return;
        if (movementDiff == null || movementDiff.getX() == 0 && movementDiff.getY() == 0) return;

        double angle = Math.atan2(-movementDiff.getY(), -movementDiff.getX());
        angle = Math.toDegrees(angle);

        autoRotation = angle + initialDirection;
    }

    public double getWidth() {
        return 0;
    }

    public double getHeight() {
        return 0;
    }

    /**
     * Records two separate changes, one for the initial direction and one for the auto-rotation
     * flag.
     */
    public void setAutoRotate(boolean enable, double initialDirection) {
        this.initialDirection = initialDirection;
        this.autoRotate = enable;
        save(RecordType.ITEM_CHANGE_INIT_R);
        save(RecordType.ITEM_CHANGE_AUTO_R);
    }

    public void setAutoRotate(boolean enable) {
        this.autoRotate = enable;
        save(RecordType.ITEM_CHANGE_AUTO_R);
    }

    public void setLabel(String label) {
        this.label = label;
        save(RecordType.ITEM_CHANGE_LABEL);
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
        save(RecordType.ITEM_CHANGE_TOOLTIP);
    }

    /**
     * Schedules the label change as a command at simTime.
     */
    public void setLabel(String label, double simTime) {
        addCommand(Commands.labelCommand(simTime, label));
    }

    public void setToolTip(String toolTip, double simTime) {
        addCommand(Commands.toolTipCommand(simTime, toolTip));
    }

    /**
     * A missing box or a hidden item clears hover. An unregistered item keeps its previous hover
     * state. Otherwise the box is mapped by the parent's transformRectangle before being tested
     * against the mouse rectangle.
     */
    public void hover(Rectangle mouse) {
        Rectangle r = getBoundingBox();

        if (r == null) {
            hover = false;
            return;
        }
        if (!isVisible()) {
            hover = false;
            return;
        }

        if (!isRegistered()) return;

        if (mouse.intersects(parent.transformRectangle(r))) {
            hover = true;
        } else {
            hover = false;
        }
    }

    public boolean isHover() {
        return hover;
    }

    public String getLabel() {
        return label;
    }

    public String getToolTip() {
        return toolTip;
    }

    public double getInitialDirection() {
        return initialDirection;
    }

    public void setInitialDirection(double initialDirection) {
        this.initialDirection = initialDirection;
        save(RecordType.ITEM_CHANGE_INIT_R);
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    /**
     * The createPath overloads are overridable factories; every path-building method above goes
     * through them.
     */
    protected AnimPath createPath(ArrayList<Point2D> path) {
        return new AnimPath(path);
    }

    protected AnimPath createPath(double[][] coords) {
        return new AnimPath(coords);
    }

    protected AnimPath createPath(Point2D[] coords) {
        return new AnimPath(coords);
    }

    /**
     * The two hooks do nothing in the base class. drawItem calls each inside a saved transform, so
     * their changes do not outlast their own drawing step.
     */
    protected void customTransform(Graphics2D g) {
    }

    protected void customTransformLabel(Graphics2D g) {
    }

    /**
     * Scale applied to width and height for alignment and rotation; the base item uses 1.
     */
    protected double getCurrentScale() {
        return 1;
    }

    public synchronized Anim getLastAnim() {
        if (anims != null && !anims.isEmpty()) {
            return anims.get(anims.size() - 1);
        }
        return null;
    }

    /**
     * Searches from the latest end time for an Anim with a non-DEFAULT source. If there is none,
     * it returns the last Anim; an empty list gives null.
     */
    public synchronized Anim getLastGeneratedAnim() {
        if (anims != null && !anims.isEmpty()) {
            for (int i = anims.size() - 1; i >= 0; i--) {
                if (anims.get(i).getGenerated() != Anim.Source.DEFAULT)
                    return anims.get(i);
            }
            return anims.get(anims.size() - 1);
        }
        return null;
    }

    /**
     * Binary search for the first Anim ending after start, which is valid because the list is
     * sorted by end time. From there, it returns the first Anim that starts before end. E.g. ends
     * [5,10,20] and start 7 give index 1 as the first candidate. An empty list leaves the
     * candidate at the list size and returns null.
     */
    public synchronized Anim findBetween(double start, double end) {
        ArrayList<Anim> tmp = getAnims();

        int low = 0;
        int high = tmp.size() - 1;
        int firstPossibleIndex = tmp.size();

        while (low <= high) {
            int mid = (low + high) / 2;
            if (tmp.get(mid).getEndTime() > start) {
                firstPossibleIndex = mid;
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }

        for (int i = firstPossibleIndex; i < tmp.size(); i++) {
            Anim anim = tmp.get(i);
            if (anim.getStartTime() < end) {
                return anim;
            }
        }

        return null;
    }

    public synchronized void removeCommand(Command c) {
        mCommands.remove(c);
    }

}
