/*
 * Keeps a list of coordinates, projects them to screen positions, and paints them on the map as
 * dots, connecting lines, duplicate-count circles and optional number and info labels, using the
 * settings the PointsMenu passes to save. The points come from parsing the menu's text through
 * CoordinatesParser, which replaces the whole list. Right-click and edit support share a square
 * hit box of size pixels centred on each point. Editing is a sequence of click calls: a press on a
 * point selects it, then moveCoord may change it, and a release ends the edit.
 */
package DorraTro.map;

import DorraTro.gui.PointsMenu;
import DorraTro.gui.rightclick.RCMenuItem;
import DorraTro.gui.rightclick.RCPoint;
import DorraTro.gui.rightclick.RightClick;
import DorraTro.tools.AlertType;
import DorraTro.tools.CoordinateInfo;
import DorraTro.tools.Coordinates;
import DorraTro.tools.CoordinatesParser;
import DorraTro.tools.DrawTools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;

import javax.swing.JFrame;

public class PointsManager implements RightClick {

    private ArrayList<Coordinates> points;
    private final PointsMenu gui;

    private int size;
    private boolean showNumbers;
    private Color color;
    private Color textColor;
    private Color textBackGroundColor;
    private Font font;
    private Font countFont;
    private boolean drawLine;

    private long minValue;
    private long maxValue;

    private boolean edit;
    private Coordinates editedCoord;

    /**
     * Starts with 10-pixel red dots and no labels or lines. The menu is built last and receives
     * this manager; decorated look and feel is enabled first so that frames created afterwards get
     * it.
     */
    public PointsManager() {
        this.size=10;
        this.showNumbers=false;
        color= Color.red;
        textColor = Color.white;
        textBackGroundColor = new Color(0, 0, 0, 200);
        font= new Font("Arial", Font.BOLD,15);
        countFont= new Font("Arial", Font.BOLD,12);
        drawLine=false;

        edit=false;
        editedCoord=null;

        minValue=0;
        maxValue=0;

        points = new ArrayList<>();
        JFrame.setDefaultLookAndFeelDecorated(true);
        this.gui = new PointsMenu(this);

    }

    /**
     * Screen positions are refreshed before anything is painted, so points follow panning and
     * zooming. Lines are drawn before the dots so the dots lie on top.
     */
    public void draw(Graphics2D g) {
        g.setFont(font);
        for(int i=0; i<points.size(); i++) {
            MapManager.setCoordinatePosition(points.get(i));
        }

        if (drawLine) {
            drawLines(g);
        }
        for(int i=0; i<points.size(); i++) {
            Coordinates c = points.get(i);
            drawLine(g, c,size);
            g.setColor(color);
            if (c.getElevation()>0) drawDups(g,c);
            else g.fillOval(points.get(i).getX()  - (int) (size / 2d), points.get(i).getY()  - (int) (size / 2d), size, size);

            if (showNumbers || gui.getShowInfo().isSelected()) {
                drawNumber(g, c, i);
            }
        }
    }

    /**
     * The circle grows with elevation, and the text shows elevation+1. For size 10 and elevation
     * 4: 10+(int)(2+5)=17, then 17+(int)(10*-6*0.02)=16, which stays above the 15 minimum. The
     * text is shifted left by 3 pixels plus 3 more per extra digit.
     */
    public void drawDups(Graphics2D g, Coordinates c){
        int s=size+(int)(size*(Math.min(c.getElevation(),10)*0.05)+5);
        if(s>10) s+=(int)(size*(Math.min(c.getElevation()-10,30)*0.02));
        else if(s>40) s+=(int)(size*(Math.min(c.getElevation()-40,500)*0.02));
        s=Math.max(s,15);
        g.fillOval(c.getX() - (int) (s / 2d), c.getY() - (int) (s / 2d), s,s);
        g.setColor(Color.white);
        g.setFont(countFont);

        String txt=""+(c.getElevation()+1);
        g.drawString(txt, c.getX()-(3+(txt.length()-1)*3), c.getY() + 5);
        g.setFont(font);
    }

    /**
     * Points are joined in pairs (0-1, 2-3, ...); an odd last point gets no line. When line sizing
     * is on, the width for min 1, max 101, widths 2 and 8 and a pair value of 60 is 100/10+2=12
     * and 60/12=5, never below 1. The stroke stays set on g afterwards.
     */
    public void drawLines(Graphics2D g){
        g.setColor(color);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for(int i=0;i<points.size()-1;i+=2) {
            //Line size graphic
            if(gui.checkLineSize()) {
                long value = Math.max(points.get(i).getValue(), points.get(i+1).getValue());
                double x=(double)(maxValue-minValue)/(gui.getMaxLineWidth()+gui.getMinLineWidth());
                x+=gui.getMinLineWidth();
                int lineSize=(int)(value/x);
                if(lineSize<=0) lineSize=1;
                g.setStroke(new BasicStroke(lineSize));
            }
            Coordinates c1 = points.get(i);
            Coordinates c2 = points.get(i + 1);
            g.drawLine(c1.getX(),c1.getY(),c2.getX(),c2.getY());

        }

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * The third argument is used only as a name here; the offset comes from the field size. The
     * short leader line runs to the label box corner that drawNumber uses, and only when there
     * will be a label.
     */
    public void drawLine(Graphics2D g, Coordinates c, int index) {
        String s = "";

        if (gui.getShowInfo().isSelected() && c instanceof CoordinateInfo) {
            s += ((CoordinateInfo) c).getInfo();
        }

        if (!showNumbers && s.isEmpty()) return;

        g.setStroke(new BasicStroke(2));
        g.setColor(textBackGroundColor);
        g.drawLine(c.getX(), c.getY(), c.getX() - size - 2, c.getY() + size - 2);
        g.setStroke(new BasicStroke(1));
    }

    /**
     * Builds "n. info" text. The box width is estimated at 8 pixels per character: "3. abc" gives
     * 18+6*8=66 pixels.
     */
    public void drawNumber(Graphics2D g, Coordinates c, int i) {
        String s = "";
        if (showNumbers) s += (i + 1);
        if (showNumbers && gui.getShowInfo().isSelected()) s += ". ";
        if (gui.getShowInfo().isSelected() && c instanceof CoordinateInfo) {
            s += ((CoordinateInfo)c).getInfo();
        }

        if (!showNumbers && s.isEmpty()) return;

        g.setColor(textBackGroundColor);
        g.fillRect(c.getX() - size - 2, c.getY() + size - 2, 18 + s.length()*8, 18);
        g.setColor(textColor);
        g.drawString("" + s, c.getX() - size - 2 + 6, c.getY() + size - 2 + 15);

    }

    public void addPoint(Coordinates coordinates) {
        points.add(coordinates);
    }

    public ArrayList<Coordinates> getPoints() {
        return points;
    }

    public PointsMenu getGui() {
        return gui;
    }

    /**
     * Points are parsed before the bounds are computed, so min and max come from the new list.
     * Values of -1 are skipped, and both bounds are raised to at least 1.
     */
    public void save(String text, int size, boolean showNumbers, Color color, boolean drawLine, boolean lineSize) {
        parsePoints(text);
        this.size = size;
        this.showNumbers = showNumbers;
        this.color = color;
        this.drawLine=drawLine;
        if(gui.checkLineSize()) {
            minValue = Long.MAX_VALUE;
            maxValue = 0;
            for (Coordinates point : points) {
                if (point.getValue() == -1) continue;
                if (minValue > point.getValue()) minValue = point.getValue();
                if (maxValue < point.getValue()) maxValue = point.getValue();
            }
            if (minValue <= 0) minValue = 1;
            if (maxValue <= 0) maxValue = 1;
        }
    }

    public void parsePoints(String text) {
        points = CoordinatesParser.parseCoordinates3(text, gui.checkLineSize(), gui.getInfo().isSelected());
    }


    /**
     * Returns every point whose hit square touches r, or null when there are none.
     */
    @Override
    public ArrayList<RCMenuItem> rigthClick(Rectangle r) {

        if (points.isEmpty()) return null;
        ArrayList<RCMenuItem> items=new ArrayList<>();

        for(int i=0; i<points.size(); i++) {
            Coordinates c=points.get(i);
            Rectangle rec = new Rectangle(c.getX()-size/2, c.getY() - size/2, size, size);
            if (rec.intersects(r)) items.add(new RCPoint(c));
        }
        if (!items.isEmpty()) return items;

        return null;

    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    /**
     * Only the first hit is returned, and it becomes the coordinate that moveCoord and click work
     * on.
     */
    public Coordinates getCoord(Rectangle r) {

        for(int i=0; i<points.size(); i++) {
            Coordinates c=points.get(i);
            Rectangle rec = new Rectangle(c.getX()-size/2, c.getY() - size/2, size, size);
            if (rec.intersects(r)) {
                c.setEdit(true);
                editedCoord = c;
                return c;
            }
        }

        return null;

    }
    /**
     * Needs a coordinate picked by getCoord first. The menu is told before editedCoord takes the
     * new latitude and longitude.
     */
    public void moveCoord(Coordinates c){
        gui.movePoint(editedCoord,c);
        editedCoord.setLat(c.getLat());
        editedCoord.setLon(c.getLon());
    }

    /**
     * While a point is held with the mouse down, true is returned so the caller keeps dragging. On
     * release, the final position is shown as an alert and the selection is cleared.
     */
    public boolean click(boolean mouseD, Rectangle r) {
        if (isEdit()&& !(points.isEmpty())) {

            if (editedCoord!=null) {
                if (mouseD) {
                    return true;
                }
                DrawTools.getInstance().addAlert(editedCoord.getLat()+" "+editedCoord.getLon(), AlertType.INFO);
                editedCoord = null;
            } else if (r != null) {
                Coordinates c = getCoord(r);
                if (c == null) return false;


                return true;
            }


        }

        return false;
    }

}
