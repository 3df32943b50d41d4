package TormeTra;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Shape;

/**
 * Třída ChangeCommand rozšiřuje třídu Command.<br/>
 * Implementuje funkcionalitu příkazu použitelného pro
 * změnu vzhledu, velikosti nebo polohy objektu AnimItem.
 */
public class ChangeCommand extends Command{
    
    /**
     * Each field stays null unless set, and null means that property is left unchanged, so a
     * command alters only what it was given. This is why mSize is a boxed Double.
     */
    private Double mSize;
    private Color mColor;
    private Font mFont;
    private Shape mShape;
    private AnimShape mShapeType;

    private String mText;
    private Image mImage;

    /**
     * konstruktor------------------------
     * Konstruktor nastaví čas a velikost objektu.
     * @param time čas, kdy se příkaz provede
     * @param size velikost objektu AnimItem
     */
    public ChangeCommand(double time, Double size) {
        // A bare null argument matches several of these overloads and will not compile; cast it to
        // choose one.
        super(time);
        mSize = size;
    }

    /**
     * konstruktor------------------------
     * Konstruktor nastaví čas a barvu objektu.
     * @param time čas, kdy se příkaz provede
     * @param color barva objektu AnimItem
     */

    public ChangeCommand(double time, Color color) {
        super(time);
        mColor = color;
    }

    /**
     * konstruktor------------------------
     * Konstruktor nastaví čas a typ zobrazovaného textu objektu.
     * @param time čas, kdy se příkaz provede
     * @param font typ zobrazovaného textu objektu AnimItem
     */
    public ChangeCommand(double time, Font font) {
        super(time);
        mFont = font;
    }
        
    /**
     * konstruktor------------------------
     * Konstruktor nastaví čas, změní tvar objektu.
     * @param time čas, kdy se příkaz provede
     * @param shape nový tvar objektu AnimItem
     */

    public ChangeCommand(double time, Shape shape) {
        super(time);
        mShape = shape;
    }

    /**
     * konstruktor------------------------
     * Konstruktor nastaví čas, změní typ tvaru objektu.
     * @param time čas, kdy se příkaz provede
     * @param shape nový typ tvaru objektu AnimItem
     */

    public ChangeCommand(double time, AnimShape shape) {
        super(time);
        mShapeType = shape;
    }

    /**
     * konstruktor------------------------
     * Konstruktor nastaví čas a vloženou hodnotu text.<br/>
     * Vloží nový text objektu AnimItem.
     * @param time čas, kdy se příkaz provede
     * @param text nový text objektu AnimItem
     */
    public ChangeCommand(double time, String text) {
        super(time);
        mText = text;
    }

    /**
     * konstruktor------------------------
     * Konstruktor nastaví čas a nahraje obrázek.
     * @param time čas, kdy se příkaz provede
     * @param image nový obrázek objektu AnimItem
     */
    public ChangeCommand(double time, Image image) {
        super(time);
        mImage = image;
    }

    /**
     * konstruktor------------------------
     * Konstruktor nastaví změníbarvu,velikost,čas.
     * @param time čas, kdy se příkaz provede
     * @param size nová velikost objektu AnimItem
     * @param color nová barva objektu AnimItem
     * @param font font objektu AnimItem
     */
    public ChangeCommand(double time, Double size, Color color, Font font) {
        // Any of the three may be null to skip that change.
        super(time);
        mSize = size;
        mColor = color;
        mFont = font;
    }

    /**
     * Metoda nastaví změny vložené v rámci příkazu zavoláním datové i vlastní metody set v objektu AnimItem a objektech jeho potomků AnimTextItem, AnimShapeItem a AnimImageItem.<br/>
     * <br/>
     * @param simTime čas, kdy se příkaz provede
     * @param item objekt AnimItem
     */
    
    @Override
    public void execute(double simTime, AnimItem item) {
        // Text items take font, text, size and color. Shape items take shape, shape type, size and
        // color. Image items take only the image. Values an item type does not use are ignored.
        if (item instanceof AnimTextItem) {
            if (mFont != null) {
                ((AnimTextItem) item).setFont(mFont);
            }
        }
        if (item instanceof AnimTextItem) {
            if (mFont != null) {
                ((AnimTextItem) item).setFont(mFont);
            }
            if (mText != null) {
                ((AnimTextItem) item).setText(mText);
            }
            if (mSize != null) {
                ((AnimTextItem) item).setSize(mSize);
            }
            if (mColor != null) {
                ((AnimTextItem) item).setColor(mColor);
            }
        }
        // The type checks are separate ifs, so an item matching several of these classes gets
        // every matching group applied.
        if (item instanceof AnimShapeItem) {
            if (mShape != null) {
                ((AnimShapeItem) item).setShape(mShape);
            }

            // When both are set, setAnimShape runs after setShape.
            if (mShapeType != null) {
                ((AnimShapeItem) item).setAnimShape(mShapeType);
            }
                        
            if (mSize != null) {
                ((AnimShapeItem) item).setSize(mSize);
            }

            if (mColor != null) {
                ((AnimShapeItem) item).setColor(mColor);
            }
        }        
        if (item instanceof AnimImageItem) {
            if (mImage != null) {
                ((AnimImageItem) item).setImage(mImage);
            }
        }
    }

    /**
     * Metoda getSize.<br/>
     * @return Vrátí velikost objektu.
     */
    public Double getSize() {
        return mSize;
    }
    /**
     * Metoda setSize.<br/>
     * Nastaví velikost objektu.
     * @param size nová možná velikost objektu
     */

    public void setSize(Double size) {
        // Setting a field back to null withdraws that change from later executions.
        this.mSize = size;
    }

    /**
     * Metoda getColor.<br/>
     * @return Vrátí barvu objektu.
     */
    public Color getColor() {
        return mColor;
    }
    /**
     * Metoda setColor.<br/>
     * Nastaví barvu objektu.
     * @param color nová možná barva objektu
     */
    public void setColor(Color color) {
        this.mColor = color;
    }

    /**
     * Metoda getFont.<br/>
     * @return Vrátí textový font objektu.
     */
    public Font getFont() {
        return mFont;
    }
        /**
     * Metoda setFont.<br/>
     * Nastaví textový font objektu.
     * @param font nový možný textový font objektu
     */
    public void setFont(Font font) {
        this.mFont = font;
    }
        /**
     * Metoda getShape.<br/>
     * @return Vrátí nový možný tvar objektu.
     */
    public Shape getShape() {
        return mShape;
    }
    /**
     * Metoda setShape.<br/>
     * Nastaví nový možný tvar objektu.
     * @param shape nový možný tvar objektu
     */
    public void setShape(Shape shape) {
        this.mShape = shape;
    }
        /**
     * Metoda getShapeType.<br/>
     * @return Vrátí nový možný typ objektu.
     */
    public AnimShape getShapeType() {
        return mShapeType;
    }
        /**
     * Metoda setShapeType.<br/>
     * Nastaví nový možný typ objektu.
     * @param shapeType nový možný typ objektu
     */
    public void setShapeType(AnimShape shapeType) {
        this.mShapeType = shapeType;
    }

    /**
     * Metoda getText.<br/>
     * @return Vrátí nově zadaný text objektu.
     */
    public String getText() {
        return mText;
    }
        /**
     * Metoda setText.<br/>
     * Nastaví nově zadaný text objektu.
     * @param text text objektu
     */
    public void setText(String text) {
        this.mText = text;
    }

    /**
     * Metoda getImage.<br/>
     * @return Vrátí obrázek objektu.
     */
    public Image getImage() {
        return mImage;
    }

    
            /**
     * Metoda setImage.<br/>
     * Nastaví obrázek objektu.
     * @param image obrázek objektu
     */
    public void setImage(Image image) {
        this.mImage = image;
    }

        
    
}
