package TormeTra;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The object which is able to draw a text on an AnimCanvas. To specify
 * properties of the text, the Font object can be used.
 */
public class AnimTextItem extends AnimItem
{
    /** String to be drawen on the canvas. */
    protected String _text;
    /** The Font object representing font properties on the canvas. */
    protected Font _font;
    /** Font color. */
    protected Color _color;
    /** Font size */
    protected double _size;
    
    private double textWidth = 0;
    private double textHeight = 0;
    private FontMetrics fm;
    
    /**
     * Creates a specified text item with a given font.
     * @param text - Text to be drawn.
     * @param color - Tex color.
     * @param font - Text Font
     */
    public AnimTextItem(String text, Color color, Font font)
    { 
       _text = text;
       _font = font;
       _color = color;
    }     
    
    /**
     * Creates a specified text item with a given font.
     * @param text - Text to be drawn.
     */    
    public AnimTextItem(String text)
    { 
       _text = text;
    }
    
    public AnimTextItem()
    {        
    }
    
     /**
     * Creates an AnimTextItem object which is a copy of other AnimTextItem. 
     * @param item item which data are copied.
     */
    public AnimTextItem(AnimItem item)
    {
        if (item == null) return;

        // Common properties are copied first. setText and setFont then record changes if the item
        // is registered.
        copy(item);
        
        if (item instanceof AnimTextItem)
        {
           setText(((AnimTextItem)item).getText());
           // A null font is ignored by setFont, so the font stays null.
           setFont(((AnimTextItem)item).getFont());
           _color = ((AnimTextItem)item).getColor();  
           // Assigned after setFont, so it replaces the size that setFont took from the font.
           _size = ((AnimTextItem)item).getSize();
        }
    }  
    
     @Override
    protected boolean isDrawable()
    {
        // An item with no animation entries, or with null or empty text, is never drawn.
        return (!anims.isEmpty() && _text != null && !_text.isEmpty() && isVisible());
    }
    
    /**
     * Draws the text on the graphics g. It uses the Graphics method
     * drawString.
     * @param g Graphics where the text is to be drawen
     */
    @Override
    public void draw(Graphics2D g, double simTime)
    {
        Font f = g.getFont();
        g.setColor(_color == null ? Color.red : _color);
        if (_font != null) g.setFont(_font);
        
        // The metrics only exist after one call, so the first draw measures the text but does not
        // paint it.
        if (fm != null)
          g.drawString(_text,0,fm.getAscent());
        //update text size after setting the correct style
        updateTextSize(g);
        //revert
        g.setFont(f);        
    }
    
    /**
     * Updates the size of the item according to the current font.
     * Note that the text position is changed according to the alignment nad TEXT size must be correctly  
     * set for the corrcet position alignment.
     * @param g
     */
    protected void updateTextSize(Graphics g)
    {
        fm = g.getFontMetrics();
        // The height is the ascent only, so descenders are not included in the box.
        textWidth = fm.stringWidth(_text);
        textHeight = fm.getAscent();
    }
    
    /**
     * Moves the position of the text item according to the text size and base
     * position alignment.
     * @param x
     * @param y
     */
    @Override
    protected Point2D alignPosition(double x, double y, double textWidth, double textHeight)
    {
        double tmpPosX = x;
        double tmpPosY = y;
        
        // TOP_LEFT and any case not listed keep the position unchanged. Example: CENTER with 40 by
        // 12 at (100, 50) gives (80, 44).
        switch (positionAlignment)
        {            
            case CENTER:
               tmpPosX -= (textWidth / 2);
               tmpPosY -= (textHeight / 2);               
               break;
            case TOP_CENTER:
               tmpPosX -= (textWidth / 2);
               break;
            case TOP_RIGHT:
               tmpPosX -= textWidth;
               break;
            case CENTER_LEFT:
               tmpPosY -= (textHeight / 2);
               break;
            case CENTER_RIGHT:
               tmpPosX -= textWidth;
               tmpPosY -= (textHeight / 2);
               break;
            case BOTTOM_LEFT:
               tmpPosY -= textHeight;
               break;
            case BOTTOM_CENTER:
               tmpPosX -= (textWidth / 2);
               tmpPosY -= textHeight;
               break;
            case BOTTOM_RIGHT:
                tmpPosX -= textWidth;
                tmpPosY -= textHeight;
                break;                   
        }
        
        return new Point2D.Double(tmpPosX, tmpPosY);
    }    
    
    /**
     * Gets the text to be drawn on the canvas
     * @return The text
     */
    public String getText()
    {
        return _text;
    }
    
    /**
     * Sets the text to be drawn on the canvas
     * @param text The text
     */
    public void setText(String text)
    {
        _text = text;
        save(RecordType.ITEM_CHANGE_TEXT);
    }    
    
    public void setText(double simTime, String _text)
    {
        mCommands.add(new ChangeCommand(simTime, _text));
    }    
    
    /**
     * Gets the font of the item's text
     * @return The text font
     */
    public Font getFont()
    {
        return _font;
    }    
    
    /**
     * Sets the text font for the item
     * @param font
     */
    public void setFont(Font font)
    {
        if (font == null) return;
        
        _font = font;
        // Font sizes are integers, so _size becomes a whole number here.
        _size = font.getSize();
        save(RecordType.ITEM_CHANGE_FONT);
    }
    
    /**
     * Sets the font size of the item.The current font, its bold and italic info 
     * are not affected. If the font is not specifed, a default font is loaded
     * into Font variable.
     * @param size Size of the text to be set.
     */
    public void setSize(double size)
    {
        if (_font == null)
        {
            // Without a font, the default font of an image graphics context is used as the base.
            BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            Graphics g = img.getGraphics();
            _font = g.getFont();            
        }
                
        _font = _font.deriveFont((float)size);
        _size = size;        
        save(RecordType.ITEM_CHANGE_SIZE);
    }
    
    /**
     * Writes item data (AnimTextItem) into a data stream.
     * @param hlpOutStream The data stream of an animation file.
     * @throws IOException
     */
    @Override
    public void write(DataOutputStream hlpOutStream) throws IOException 
    {
        hlpOutStream.writeInt(getRecordID());        
        hlpOutStream.writeDouble(mRegisterTime);
        
        if (_text == null)
        {
            hlpOutStream.writeBoolean(false);
        }
        else
        {
            hlpOutStream.writeBoolean(true);
            // writeUTF fails for text longer than 65535 encoded bytes.
            hlpOutStream.writeUTF(_text);
        }
        
        if (_font == null)
        {
            hlpOutStream.writeBoolean(false);
        }
        else
        {
            hlpOutStream.writeBoolean(true);
            hlpOutStream.writeUTF(_font.getName() == null ? "" : _font.getName() );
            hlpOutStream.writeInt(_font.getStyle());
            // Written as an integer, so a fractional font size is lost. The exact value is kept in
            // _size below.
            hlpOutStream.writeInt(_font.getSize());
        }        
        
        if (_color != null)
        {
          hlpOutStream.writeBoolean(true);
          hlpOutStream.writeInt(_color.getRGB());
        }
        else
          hlpOutStream.writeBoolean(false);
        
        hlpOutStream.writeDouble(_size);
        
        super.write(hlpOutStream);
    }


    /**
     * Reads the data and reconstruct an AnimTextItem object.
     * @param file The data stream of an animation file.
     * @throws IOException
     */
    @Override
    public void read(RandomAccessFile file) throws IOException
    {
        // Starts after the record ID, which write emits but this method does not consume.
        mRegisterTime = file.readDouble();
        
        boolean hasText = file.readBoolean();
                
        if (hasText)
        {    
            _text = file.readUTF();
        }
        else
            _text = null;
        
        boolean hasFont = file.readBoolean();
        
        if (hasFont)
        {
          String name = file.readUTF();
          int style = file.readInt();
          int size = file.readInt();
          
          // Rebuilt at the integer size. _size keeps the fractional value stored separately.
          _font = new Font(name,style,size);
        }
        else
            _font = null;
    
        // With no colour stored the current colour is kept.
        if (file.readBoolean())
        {           
           _color = new Color(file.readInt(), true);
        }        
                
       _size = file.readDouble();
        
        super.read(file);
    }   
    
    @Override
    public int getRecordID() 
    {
        return RecordType.ANIM_ITEM_TEXT.ordinal();
    }
    
       
    /**
     * Gets a bounding box for object to be rendered on an AnimGraphics.
     * @return The bounding box of the object. Null is returned if the object
     * is not displayed.
     */
    @Override
    public Rectangle getBoundingBox()
    {
        
        if (displayed == false)
            return null;
        // Uses the size measured at the last draw. The box is zero-sized before the first draw.
        Point2D alignedPosition = alignPosition(posX, posY, textWidth, textHeight);
        return new Rectangle((int)alignedPosition.getX(), (int)alignedPosition.getY(), (int)textWidth, (int)textHeight);
    }         
    
    public Color getColor()
    {
        return _color;
    }
    
    public void setColor(Color color)
    {
        _color = color;   
        save(RecordType.ITEM_CHANGE_COLOR);
    }
    
    /**
     * Sets the color of the item at the given animation time. 
     * @param simTime Animation time (simulation time) at which the change is performed.
     * @param c The color to be set.
     */
    public void setColor(double simTime, Color c)
    {
        addCommand(new ChangeCommand(simTime, c));
    }   
    
    public double getSize()
    {
        return _size;
    }
    
        @Override
    public double getHeight()
    {
        // Both width and height stay 0 until the item has been drawn once.
        return textHeight;
    }    
    
    @Override
    public double getWidth()
    {
        return textWidth;
    }    
}
