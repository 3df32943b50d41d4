package TormeTra;

import DorraTro.tools.Tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * A path is kept either as two endpoints with points null, or as a list. Every method branches on
 * points == null. Inputs with exactly two points take the endpoint form.
 */
public class AnimPath implements AnimRecordItem{

    protected ArrayList<Point2D> points;
    protected Point2D firstPoint;
    protected Point2D secondPoint;

    public AnimPath() {
        points = new ArrayList<>();
    }

    /**
     * Constructor for Path.
     * @param points list of path points
     */
    public AnimPath(ArrayList<Point2D> points) {
        // Any other list is kept itself, not copied, so later changes to the caller's list show in
        // this path.
        if(points.size() == 2) {
            firstPoint = points.get(0);
            secondPoint = points.get(1);
        }
        else this.points = points;
    }

    /**
     * Constructor for Path.
     * @param startX start x on abscissa axis
     * @param startY start y on ordinate axis
     * @param endX end x on abscissa axis
     * @param endY end y on ordinate axis
     */
    public AnimPath(double startX, double startY, double endX, double endY) {
        firstPoint = new Point2D.Double(startX, startY);
        secondPoint = new Point2D.Double(endX, endY);
    }

    /**
     * Constructor for Path.
     * @param start first point
     * @param end second point
     */
    public AnimPath(Point2D start, Point2D end) {
        firstPoint = start;
        secondPoint = end;
    }

    /**
     * Constructor for Path.
     * @param points an array of Point2D defining the path points
     */
    public AnimPath(Point2D[] points) {
        if (points.length == 2) {
            this.firstPoint = points[0];
            this.secondPoint = points[1];
        } else {
            this.points = new ArrayList<>(points.length);
            for (Point2D p : points) {
                this.points.add(p);
            }
        }
    }

    /**
     * Constructor for Path using arrays of x and y coordinates.
     * @param xCoords an array of x coordinates
     * @param yCoords an array of y coordinates
     */
    public AnimPath(double[] xCoords, double[] yCoords) {
        if (xCoords.length == 2 && yCoords.length == 2) {
            this.firstPoint = new Point2D.Double(xCoords[0], yCoords[0]);
            this.secondPoint = new Point2D.Double(xCoords[1], yCoords[1]);
        } else {
            // yCoords must be at least as long as xCoords, or indexing throws
            // ArrayIndexOutOfBoundsException.
            this.points= new ArrayList<Point2D>(xCoords.length);
            for (int i = 0; i < xCoords.length; i++) {
                Point2D p = new Point2D.Double(xCoords[i], yCoords[i]);
                this.points.add(p);
            }
        }
    }

    /**
     * Constructor for Path using an array of coordinate pairs.
     * @param coords an array of [x, y] coordinates
     */
    public AnimPath(double[][] coords) {
        // Each row must hold at least an x and a y.
        if (coords.length == 2) {
            this.firstPoint = new Point2D.Double(coords[0][0], coords[0][1]);
            this.secondPoint = new Point2D.Double(coords[1][0], coords[1][1]);
        } else {
                this.points= new ArrayList<>(coords.length);
                for (int i = 0; i < coords.length; i++) {
                    Point2D p = new Point2D.Double(coords[i][0], coords[i][1]);
                    this.points.add(p);
                }
        }
    }
    
    public void draw(Graphics g) {
        g.setColor(Color.RED);
        
        // Only the font is restored at the end. The color is left as red.
        Font originalFont = g.getFont();
        
        // Creating smaller font with size 10
        Font smallFont = new Font(originalFont.getName(), originalFont.getStyle(), 10);
        g.setFont(smallFont);
        
        FontMetrics metrics = g.getFontMetrics();
        List<Point2D> pts = new ArrayList<>();
        // A non-empty list takes precedence. Otherwise the endpoints that are not null are drawn.
        if (points != null && !points.isEmpty()) {
            pts.addAll(points);
        } else {
            if (firstPoint != null) {
                pts.add(firstPoint);
            }
            if (secondPoint != null) {
                pts.add(secondPoint);
            }
        }

        // Consecutive points are joined, so fewer than two points draw no line.
        for (int i = 0; i < pts.size() - 1; i++) {
            Point2D p1 = pts.get(i);
            Point2D p2 = pts.get(i + 1);
            g.drawLine((int) p1.getX(), (int) p1.getY(), (int) p2.getX(), (int) p2.getY());
        }

        // To keep track of label positions for collision detection
        List<Rectangle> drawnLabels = new ArrayList<>();

        for (Point2D p : pts) {
            int x = (int) p.getX();
            int y = (int) p.getY();
            g.fillOval(x - 3, y - 3, 6, 6);

            // Draw coordinates as text next to the points
            String label = String.format("(%.0f, %.0f)", p.getX(), p.getY());
            int textWidth = metrics.stringWidth(label);
            int textHeight = metrics.getHeight();

            // Start with an initial offset
            int offsetX = 5;
            int offsetY = -5;

            // Check for overlapping and adjust the position if needed
            Rectangle labelRect = new Rectangle(x + offsetX, y + offsetY - metrics.getAscent(), textWidth, textHeight);
            // On each overlap the label moves up by one text height until it is clear of all
            // earlier labels.
            while (isOverlapping(labelRect, drawnLabels)) {
                offsetY -= textHeight; // Move label up
                labelRect = new Rectangle(x + offsetX, y + offsetY - metrics.getAscent(), textWidth, textHeight);
            }

            // Add the label rectangle to the list
            drawnLabels.add(labelRect);

            // Draw the label
            g.drawString(label, x + offsetX, y + offsetY);
        }
        
        // Restoring original font
        g.setFont(originalFont);
    }

    // Helper method to check if a rectangle overlaps with any existing labels
    private boolean isOverlapping(Rectangle rect, List<Rectangle> others) {
        for (Rectangle other : others) {
            if (rect.intersects(other)) {
                return true;
            }
        }
        return false;
    }

    
    public void addPoint(Point2D p) {
        // The first added point converts the endpoint form into a list, keeping the existing
        // endpoints in order. From then on, the endpoint fields are ignored.
        if(points == null){
            points = new ArrayList<>(2);
            if(firstPoint != null) points.add(firstPoint);
            if(secondPoint != null) points.add(secondPoint);
        }
        points.add(p);
    }
    
    /**
     * Returns the point at the specified index; for a two-point path returns
     * null if the index is out of bounds.
     */
    public Point2D getPoint(int index) {
        if (points == null) {
            if (index == 0) {
                return (firstPoint == null) ? null : firstPoint;
            } else if (index == 1) {
                return (secondPoint == null) ? null : secondPoint;
            } else {
                return null;
            }
        } else {
            // In list form, an index out of range throws IndexOutOfBoundsException instead of
            // returning null.
            return points.get(index);
        }
    }

    public int getSize() {
        if (points == null) {
            // A secondPoint without a firstPoint counts as size 0.
            if (firstPoint != null && secondPoint != null) {
                return 2;
            } else if (firstPoint != null) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return points.size();
        }
    }

    public ArrayList<Point2D> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<Point2D> points) {
        this.points = points;
    }
    
    /**
     * Returns the length of the path.
     */
    public double distance() {
        if (points == null) {
            if (firstPoint != null && secondPoint != null) {
                double dx = secondPoint.getX() - firstPoint.getX();
                double dy = secondPoint.getY() - firstPoint.getY();
                return Math.sqrt(dx * dx + dy * dy);
            } else {
                return 0.0;
            }
        } else {
            double distance = 0.0;
            // The length is the sum of the segment lengths. For example, (0,0),(3,4),(3,10) gives
            // 5 + 6 = 11.
            for (int i = 1; i < points.size(); i++) {
                Point2D prevPoint = points.get(i - 1);
                Point2D currPoint = points.get(i);
                double dx = currPoint.getX() - prevPoint.getX();
                double dy = currPoint.getY() - prevPoint.getY();
                distance += Math.sqrt(dx * dx + dy * dy);
            }
            return distance;
        }
    }

    public Point2D getPosition(double elapsedPercent) {
        // An elapsed value of 1.0 or more returns the end point, and 0.0 or less returns the start
        // point, before any distance is computed.
        if (elapsedPercent >= 1.0) {
            if (points == null) {
                return secondPoint;
            } else {
                return points.get(points.size() - 1);
            }
        } else if (elapsedPercent <= 0.0) {
            if (points == null) {
                return firstPoint;
            } else {
                return points.get(0);
            }
        } else if (elapsedPercent < 0.0 || elapsedPercent > 1.0) {
            throw new IllegalArgumentException("Elapsed percent must be between 0.0 and 1.0");
        } else {
            // Calculate the total distance of the path
            double distance = distance();
            // A path of zero length places the object at its last available point.
            if (distance == 0) {
                if (points != null) {
                    return points.get(points.size() - 1);
                } else if (secondPoint != null) {
                    return secondPoint;
                } else if (firstPoint != null) {
                    return firstPoint;
                } else {
                    throw new IllegalArgumentException("Invalid path");
                }
            }

            // Calculate the distance from the start of the path to the specified elapsed percent
            double targetDistance = distance * elapsedPercent;
            double currentDistance = 0.0;

            if (points == null) {
                if(firstPoint == null || secondPoint == null) return (firstPoint == null) ? firstPoint : secondPoint;
                if (distance == 0.0) {
                    // Handle the case when there are only two points and the distance is zero.
                    return secondPoint;
                } else {
                    double dx = secondPoint.getX() - firstPoint.getX();
                    double dy = secondPoint.getY() - firstPoint.getY();
                    // For example, endpoints (0,0) and (10,0) at 0.3 give (3,0).
                    double percentRemaining = targetDistance/distance;
                    double newX = firstPoint.getX() + (dx * percentRemaining);
                    double newY = firstPoint.getY() + (dy * percentRemaining);
                    return new Point2D.Double(newX, newY);
                }
            } else {
                for (int i = 1; i < points.size(); i++) {
                    Point2D prevPoint = points.get(i - 1);
                    Point2D currPoint = points.get(i);
                    double dx = currPoint.getX() - prevPoint.getX();
                    double dy = currPoint.getY() - prevPoint.getY();
                    double segmentDistance = Math.sqrt(dx * dx + dy * dy);

                    // Segments of zero length are skipped, so percentRemaining never divides by
                    // zero.
                    if (segmentDistance != 0) {
                        // Walks the segments until the target distance falls inside one. For
                        // example, with points (0,0),(3,4),(3,10), the total is 11 and 0.5 gives a
                        // target of 5.5. After the first segment of 5, the remaining 0.5 of the
                        // 6-long segment gives (3, 4.5).
                        if (currentDistance + segmentDistance >= targetDistance) {
                            // The specified elapsed percent lies on this segment of the path
                            double remainingDistance = targetDistance - currentDistance;
                            double percentRemaining = remainingDistance / segmentDistance;
                            double newX = prevPoint.getX() + (dx * percentRemaining);
                            double newY = prevPoint.getY() + (dy * percentRemaining);
                            return new Point2D.Double(newX, newY);
                        } else {
                            currentDistance += segmentDistance;
                        }
                    }
                }
            }

            // If we reach here, the specified elapsed percent is at the end of the path
            Point2D lastPoint = points.get(points.size() - 1);
            return new Point2D.Double(lastPoint.getX(), lastPoint.getY());
        }
    }
    
    /**
     * In endpoint form, this falls back to firstPoint when secondPoint is null.
     */
    public Point2D lastPoint() {
        if (points == null) {
            return (secondPoint == null) ? firstPoint : secondPoint;
        } else {
            return points.get(points.size() - 1);
        }
    }
    
    @Override
    public String toString() {
        if (points != null && !points.isEmpty()) {
            return String.format("Path[points=%s]", formatPoints(points));
        } else {
            return String.format("Path[firstPoint=%s, secondPoint=%s]",
                    formatPoint(firstPoint), formatPoint(secondPoint));
        }
    }

    private String formatPoint(Point2D point) {
        if (point != null) {
            return String.format("(x: %.2f, y: %.2f)", point.getX(), point.getY());
        } else {
            return "null";
        }
    }

    private String formatPoints(List<Point2D> points) {
        StringJoiner joiner = new StringJoiner(", ", "[", "]");
        for (Point2D p : points) {
            joiner.add(formatPoint(p));
        }
        return joiner.toString();
    }

    @Override
    public void write(DataOutputStream hlpOutStream) throws IOException {
        if(Flags.DEBUG_BFILE) Tools.log("writing: "+"Anim");
    
        // The record layout is an int ID, an int point count, then an x and y double for each
        // point. read starts at the count, so the ID is not read there.
        hlpOutStream.writeInt(this.getRecordID());
        hlpOutStream.writeInt(this.getSize());
        for (int i = 0; i < this.getSize(); i++) {
            Point2D p = this.getPoint(i);
            hlpOutStream.writeDouble(p.getX());
            hlpOutStream.writeDouble(p.getY());
        }
    }

    @Override
    public void read(RandomAccessFile file) throws IOException {
        int size = file.readInt();
        for (int i = 0; i < size; i++) {
            double x = file.readDouble();
            double y = file.readDouble();
            // Points are appended through addPoint, so any points already in this path stay in
            // front of the ones read.
            this.addPoint(new Point2D.Double(x, y));
        }
    }

    @Override
    public int getRecordID() {
        // The ID is the enum ordinal, so reordering the RecordType constants changes the written
        // ID.
        return RecordType.PATH.ordinal();
    }
}
