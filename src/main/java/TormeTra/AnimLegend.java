/*
 * Draws a legend box of icon-and-label rows near the top-right corner of a drawing area, lets the
 * user drag it with the mouse, and offers a right-click entry that opens its settings menu.
 * setAnim, remove and clear edit a map from item to label, and these edits are synchronized with
 * draw. draw measures the labels, sizes the box, stores its bounds in current, and paints each
 * item scaled to iconSize beside its text. update, drag, rigthClick and showMenu all test against
 * current, so they act on the bounds from the latest draw. Rows follow HashMap iteration order,
 * not insertion order.
 */
package TormeTra;

import DorraTro.gui.AnimLegendMenu;
import DorraTro.gui.rightclick.RCMenuItem;
import DorraTro.gui.rightclick.RightClick;
import DorraTro.tools.Coordinates;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnimLegend implements RightClick{
    /**
     * Offset added to the default corner in draw, not an absolute position; dragging and setStyle
     * shift it.
     */
    private Point position = new Point(0, 0);;
    private int oldX;
    private int oldY;
    private boolean drag;
    
    /**
     * Box bounds as last drawn; until the first draw with items it stays empty, so intersects
     * tests against it return false.
     */
    private Rectangle current = new Rectangle(0, 0, 0, 0);
    private AnimLegendMenu menu;
    
    private int fontSize = 17;
    private int iconSize = 23;
    private int padding = 10;
    private boolean fixed = false;
    private boolean light = true;
    private Color background = Color.white;
    private Color foreground = Color.black;
    private Font font = new Font("Segoe UI", Font.BOLD, 17);
    
    private boolean visible = true;
    
    /**
     * Each item appears at most once; setting it again replaces its label.
     */
    private HashMap<AnimItem, String> items;

    public AnimLegend() {
        menu =  new AnimLegendMenu(this);
        items = new HashMap<>();
    }
    
    /**
     * Method to add or update legend item
     * @param item item
     * @param text text
     */
    public synchronized void setAnim(AnimItem item, String text) {
        if(items.containsKey(item)) items.replace(item, text);
        else items.put(item, text);
    }
    
    /**
     * Method to remove legend item
     * @param item item
     */
    public synchronized void remove(AnimItem item) {
        items.remove(item);
    }
    
    /**
     * Method to print legend to graphics
     * @param g, graphic 
     * @param width, width
     * @param height, height
     */
    public synchronized void draw(Graphics2D g, double width, double height) {
        // Returns before touching g or current, so current keeps the bounds of the previous draw.
        if(!visible) return;
        if(items.isEmpty()) return;

        // The hints are restored at the end, but the font and colour set here are left on g.
        RenderingHints originalHints = g.getRenderingHints();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        int textWidth = maxSize(fm);
        int textHeight = fm.getHeight();
        // Rows fit the taller of text and icon plus 2 px; with a font height of 20 and iconSize
        // 23, lineHeight is 25.
        int lineHeight = Math.max(textHeight, iconSize) + 2;

        // Width is the widest label, the icon, the gap and 5 px; for a 100 px label with defaults,
        // 100 + 23 + 10 + 5 = 138.
        int w = textWidth + iconSize + padding + 5;
        int h =  items.size() * (lineHeight);

        // The right edge sits 30 px inside width; with width 800, w 138 and no offset, x = 800 -
        // 30 - 138 = 632.
        int x = (int) width - 30 - w + (int)position.getX();
        int y = 0 + 30 + (int)position.getY();
        current.setBounds(x, y, w, h);


        g.setColor(background);
        g.fillRect(x, y, w, h);
        
        for (Map.Entry<AnimItem, String> entry : items.entrySet()) {
            AnimItem item = entry.getKey();
            String str = entry.getValue();
            // The transform is saved so each item's translate and scale are undone before its text
            // and the next row.
            AffineTransform orig = g.getTransform();

            double size = itemSize(item);
            // Scales the item's larger side down to iconSize; an item of size 46 with iconSize 23
            // is drawn at 0.5.
            double scaleX = iconSize / size;
            double scaleY = iconSize / size;

            // Centres the icon in its row; with lineHeight 25 and iconSize 23 this shifts it by 1
            // px.
            g.translate(x + (lineHeight - iconSize)/2.0, y + (lineHeight - iconSize)/2.0);

            g.scale(scaleX, scaleY);
            item.draw(g, 0);

            g.setTransform(orig);
            
            g.setColor(foreground);
            // The baseline is the row top plus half the spare height plus the ascent, which
            // centres the text vertically.
            g.drawString(str,  x + iconSize + padding, y + ((lineHeight - textHeight)/2) + fm.getAscent());
            
            y += lineHeight;
        }
        g.setRenderingHints(originalHints);
    }
    
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    /**
     * Returns the widest label in pixels for the given metrics, or 0 when there are no items.
     */
    public int maxSize(FontMetrics fm) {
        int max = 0;
        for (Map.Entry<AnimItem, String> entry : items.entrySet()) {
            int tmp = fm.stringWidth(entry.getValue());
            if(tmp > max) max = tmp;
        }
        return max;
    }
    
    /**
     * Method to set style
     * @param fSize, font size
     * @param iSize, icon size
     * @param pSize, padding
     * @param x, x
     * @param y, y
     * @param f, fixed position
     * @param l, light mode
     */
    public void setStyle(int fSize, int iSize, int pSize, int x, int y, boolean f, boolean l) {
        fontSize = fSize;
        // deriveFont keeps the current family and style and changes only the size.
        font = font.deriveFont((float) fSize);
        iconSize = iSize;
        padding = pSize;
        fixed = f;
        // x and y are where the window showed the box's corner; the box moves by their change.
        position.translate(x - current.x, y - current.y);
        light = l;
        
        // Overrides any colours set through setBackground or setForeground.
        background = l ? Color.white : Color.black;
        foreground = l ? Color.black : Color.white;
    }
    
    /**
     * Returns true only when this press is moving the legend, so the caller can tell the press was
     * consumed here.
     */
    public boolean update(boolean mouseDown, Rectangle mouse) {
        if(!visible) return false;
        if(items.isEmpty()) return false;
        if(fixed) return false;
        
        if(mouseDown && mouse != null) {
            // Once a drag has started, it continues even if the pointer leaves the box.
            if(drag || mouse.intersects(current) ) {
                drag((int) mouse.getX(), (int) mouse.getY());
                return true;
            }
        }
        else {
            // drag treats oldX equal to 123456 as having no previous point, so the first step
            // after a release moves by zero.
            oldX = 123456;
            drag = false;
        }
        return false;
    }
    
    private void drag(int x, int y) {
        drag = true;
        int posunX = 0, posunY = 0;

        if(oldX != 123456) {
            // The delta is old minus new, and subtracting it below adds the pointer's motion;
            // going from x 100 to 110 gives posunX -10, so position moves 10 to the right.
            posunX = oldX - x;
            posunY = oldY - y;

        }
        oldX = x;
        oldY = y;

        double newX = position.getX() - posunX;
        double newY = position.getY() - posunY;
        
        position.setLocation(newX, newY);
    }

    public AnimLegendMenu getMenu() {
        return menu;
    }
    
    public void showMenu() {
        // Opens the menu at the box's last drawn top-left corner.
        menu.setPosition((int)current.getX(), (int) current.getY());
        menu.setVisible(true);
    }
    
    /**
     * Method to return size of item for legend
     * @param item item
     * @return size of item
     */
    protected double itemSize(AnimItem item) {
        double size = 0;
        
        // Shapes and images use their larger side and text uses its size; any other item type
        // gives 0.
        if(item instanceof AnimShapeItem shapeItem) 
            size = Math.max(shapeItem.getWidth(), shapeItem.getHeight());
        
        else if(item instanceof AnimTextItem) 
            size = ((AnimTextItem) item).getSize();
        
        else if(item instanceof AnimImageItem imageItem) 
            size = Math.max(imageItem.getWidth(), imageItem.getHeight());
    
        return size;
    }
    
    @Override
    public ArrayList<RCMenuItem> rigthClick(Rectangle r) {
        if(current == null) return null;
        // Offers the entry only when the right-click area overlaps the box as last drawn.
        if(!r.intersects(current)) return null;
        ArrayList<RCMenuItem> items = new ArrayList<>();
        
        RCMenuItem item = new RCMenuItem("Nastavenia") {
            
            @Override
            public void click(Rectangle r, Coordinates c, int x, int y) {
                // The qualified this is needed because the call is made from inside the anonymous
                // menu item.
                AnimLegend.this.showMenu();
            }
        };
        
        items.add(item);
        
        return items;
    }

    public synchronized void clear() {
        this.items.clear();
    }

    public Point getPosition() {
        // Returns the live Point, so changing it moves the legend.
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        // Keeps font in step with fontSize; setFont, by contrast, replaces font without updating
        // fontSize.
        this.font = font.deriveFont((float) fontSize);
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isLight() {
        return light;
    }

    public void setLight(boolean light) {
        // Stores only the flag; the colours change only through setStyle or the colour setters.
        this.light = light;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }
    
    
}
