/*
 * Base context-menu entry that holds an icon, a label, colours, a font and a size of 200 by 20
 * pixels, and draws itself at whatever top-left position the caller gives. The caller also stacks
 * entries by adding each entry's height to y, and passes the same positions to hover and
 * intersects so that hit tests line up with drawing. hover stores a flag that draw reads to paint
 * a translucent overlay. click does nothing here and is overridden by concrete entries.
 */
package DorraTro.gui.rightclick;

import DorraTro.tools.Coordinates;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class RCMenuItem
{
    /**  Ikona */
    protected BufferedImage img;
    /** Nazov */
    protected String text;

    /** Farba pozadia */
    protected Color backgroundColor = Color.white;
    /** Farba textu */
    protected Color foregroundColor = Color.black;
    /** Farba hovera */
    protected Color hoverColor = new Color(25, 25, 25, 150);

    /** Font */
    protected Font f = new Font("Arial", Font.BOLD, 17);

    /** Hover */
    protected boolean hover = false;

    /** Sirka */
    protected int width = 200;
    /** Vyska */
    protected int height = 20;

    /**
     * Leaves img and text null, so draw paints only the background and any hover overlay.
     */
    public RCMenuItem()
    {

    }

    /**
     * Konstruktor pre polozku menu
     *
     * @param text
     */
    public RCMenuItem(String text)
    {
        this.text = text;
    }

    /**
     * Konstruktor pre polozku menu
     *
     * @param img
     * @param text
     */
    public RCMenuItem(BufferedImage img, String text)
    {
        this.img = img;
        this.text = text;
    }

    /**
     * Konstruktor pre polozku menu
     *
     * @param img
     * @param text
     * @param backgroundColor
     * @param foregroundColor
     * @param hoverColor
     */
    public RCMenuItem(BufferedImage img, String text, Color backgroundColor, Color foregroundColor, Color hoverColor)
    {
        this.img = img;
        this.text = text;
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.hoverColor      = hoverColor;
    }

    /**
     * Vykreslenie pozadia
     *
     * @param g
     */
    public void drawBackGround(Graphics2D g, int x, int y)
    {
        g.setColor(this.backgroundColor);
        g.fillRect(x, y, width, height);
    }

    /**
     * Vykreslenie textu
     *
     * @param g
     */
    public void drawText(Graphics2D g, int x, int y)
    {
        if(this.text == null || this.text.isEmpty())
            return;

        g.setFont(f);
        g.setColor(this.foregroundColor);
        // The baseline sits 16 px below the item's top inside a 20 px row; an item at y = 100 has
        // its text baseline at 116.
        g.drawString(this.text, x, y + 16);
    }

    /**
     * Vykreslenie ikony
     *
     * @param g
     */
    public void drawIcon(Graphics2D g, int x, int y)
    {
        if(this.img == null)
            return;

        // The image is drawn at its own size with its top-left corner at (x, y), with no scaling
        // to the item's box.
        g.drawImage(img, null, x, y);
    }

    /**
     * Vykreslenie hovera
     *
     * @param g
     */
    public void drawHover(Graphics2D g, int x, int y)
    {
        if(!hover)
            return;

        g.setColor(this.hoverColor);
        g.fillRect(x, y, width, height);
    }

    /**
     * Vykreslenie polozky
     *
     * @param g
     */
    public void draw(Graphics2D g, int x, int y)
    {
        // The order matters: the background comes first and the hover overlay last, so the
        // translucent overlay covers the icon and text.
        drawBackGround(g, x, y);
        drawIcon(g, x, y);
        drawText(g, x, y);
        drawHover(g, x, y);
    }

    /**
     * Event kliknutia
     */
    public void click(Rectangle r, Coordinates c, int x, int y)
    {
        // ... nic sa nestane
    }

    /**
     * Vrati informaciu o tom, ci ui je v suradniciach x a y
     *
     * @param ui
     * @param x
     * @param y
     */
    public boolean intersects(Rectangle ui, int x, int y)
    {
        // The item's box spans x to x+width and y to y+height, excluding the far edges. With an
        // item at (100, 100), a pointer rectangle (150, 110, 1, 1) hits it, but (150, 120, 1, 1)
        // does not.
        if(ui.intersects(new Rectangle(x, y, this.width, this.height)))
            return true;

        return false;
    }

    /**
     * Event hovera
     *
     * @param r
     */
    public void hover(Rectangle r, int x, int y)
    {
        // The flag is recomputed on every call, so moving the pointer off the entry clears the
        // highlight at the next hover event.
        if(intersects(r, x, y))
            this.hover = true;
        else
            this.hover = false;
    }

    public BufferedImage getImg() {
        return img;
    }

    public void setImg(BufferedImage img) {
        this.img = img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(Color foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public Color getHoverColor() {
        return hoverColor;
    }

    public void setHoverColor(Color hoverColor) {
        this.hoverColor = hoverColor;
    }

    public Font getF() {
        return f;
    }

    public void setF(Font f) {
        this.f = f;
    }

    public boolean isHover() {
        return hover;
    }

    public void setHover(boolean hover) {
        this.hover = hover;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
