package TormeTra;

import DorraTro.tools.Tools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Represents an animation object representing a shape for which is 
 * position specified. Although dynamic changes of an inner base shape
 * cannot be saved to the file, other item properties are supported.
 *
 */
public class AnimShapeItem extends AnimItem
{
    /* The shape type*/
    protected AnimShape _animShape = AnimShape.NONE;
    /* The shape drawable on the canvas. */
    protected Shape _shape;
    /* The fill shape */
    protected boolean _fill;
    /* The color of the shape */
    protected Color _color;
    /* The width of item. (-1 if it is not specified) */
    protected double _width = -1;
    /* The height of item. (-1 if it is not specified) */
    protected double _height = -1;
    
    /**
     * Creates an AnimShapeItem representing a given shape. The position 
     * is not specified in the constructor. Therefore, the API must be used for it.
     * @param shape - shape which is represented by the object.
     * @param color - color of the shape.
     * @param size  - size of the shape
     */
    public AnimShapeItem(AnimShape shape, Color color, int size)
    {
        // The figure is built at this size directly, with no resize step.
        _color = color;
        _width = size;
        _height = size;
        // Also sets _fill from the shape type, so a filled or empty variant decides the fill.
        // AnimShape.NONE is rejected with an AssertionError.
        createShape(shape);
    }    
    
    /**
     * Creates an AnimShapeItem representing a given shape. The position 
     * is not specified in the constructor. Therefore, the API must be used for it.
     * @param shape - shape which is represented by the object.
     */
    public AnimShapeItem(AnimShape shape)
    {
        _color = Color.red;
        _width = 10;
        _height = 10;
        createShape(shape);
    }
    
    /**
     * Creates an AnimShapeItem representing a given square. The position 
     * is not specified in the constructor. Therefore, the API must be used for it.
     * @param shape - shape which is represented by the object.
     * @param size - size of the square.
     */    
    public AnimShapeItem(AnimShape shape, double size)
    {
        _color = Color.red;
        _width = size;
        _height = size;
        createShape(shape);
    }
    
    /**
     * Creates an AnimShapeItem representing a given shape. The position 
     * is not specified in the constructor. Therefore, the API must be used for it.
     * @param shape - shape which is represented by the object.
     * @param width - width of the shape.
     * @param height - height of the shape.
     */    
    public AnimShapeItem(AnimShape shape, double width, double height)
    {
        _color = Color.red;
        _width = width;
        _height = height;
        createShape(shape);
        // Hexagon, cross, pentagon and star are built on the larger side. When width and height
        // differ, resize stretches the built figure to width by height. When they are equal, it
        // rebuilds the figure instead.
        resize();
    }    
       
    /**
     * Creates an AnimShapeItem representing a given shape. The position 
     * is not specified in the constructor. Therefore, the API must be used for it.
     * @param shape - shape which is represented by the object.
     * @param color - color of the shape.
     * @param size - size of the shape.
     * @param fill - shape fill
     */        
    public AnimShapeItem(Shape shape, Color color, int size, boolean fill)
    {
        _color = color;
        _width = size;
        _height = size;
        _fill = fill;
        // Because no resize runs, the shape keeps its own coordinates. The size is stored but not
        // applied.
        _shape = shape;
    }    
    
    /**
     * Creates an AnimShapeItem representing a given shape. The position 
     * is not specified in the constructor. Therefore, the API must be used.
     * The color is set to red and the default size = 10.
     * @param shape - shape which is represented by the object.
     */    
    public AnimShapeItem(Shape shape)
    {
        _color = Color.red;
        //default size
        _width = 10;
        _height = 10;
        _shape = shape;       
    }    
    
    /**
     * Creates an AnimShapeItem representing a given shape. The position 
     * is not specified in the constructor. Therefore, the API must be used.
     * The color is set to red.
     * @param shape - shape which is represented by the object.
     */    
    public AnimShapeItem(Shape shape, double width, double height)
    {
        _color = Color.red;
        _width = width;
        _height = height;
        _shape = shape;
        // Scales the given shape to fit width by height. After this, _shape is a new transformed
        // shape, not the instance passed in.
        resize();
    }        
    
    /**
     * Leaves _shape null and the size at -1. A shape must be set before resize or any size setter
     * is used.
     */
    public AnimShapeItem()
    {        
    }
    
    
    /**
     * Creates an AnimShapeItem representing a given shape.
     * @param shape - Shape which is represented by the object.
     */
    public AnimShapeItem(Shape shape, Color color, int size)
    {
        _shape = shape;
        _color = color;
        _width = size;
        _height = size;
    }      
    
     /**
     * Creates an AnimShapeItem representing a given shape.
     * @param shape - shape which is represented by the object.
     * @param width - width of the shape.
     * @param height - height of the shape.
     */        
    public AnimShapeItem(Shape shape, Color color, double width, double height)
    {
        _shape = shape;
        _color = color;
        _width = width;
        _height = height;
        // Scales the given shape to fit width by height. After this, _shape is a new transformed
        // shape, not the instance passed in.
        resize();
    }      
    
    /**
     * Creates an AnimShapeItem object which is a copy of other AnimShape object. 
     * If the item param is not a instance of an AnimShape object, only the common
     * item params are copied and other properties are set to the default values.
     * @param item item which data are copied.
     */
    public AnimShapeItem(AnimItem item)
    {
        // A null source leaves every default in place and copies nothing.
        if (item == null) return;
                
        if (item instanceof AnimShapeItem)
        {
           _animShape = ((AnimShapeItem)item).getAnimShape();
           // The Shape instance is shared with the source item, not duplicated.
           _shape = ((AnimShapeItem)item).getShape();
           _fill = ((AnimShapeItem)item).isFill();
           _color = ((AnimShapeItem)item).getColor();
           _width = ((AnimShapeItem)item).getWidth();
           _height = ((AnimShapeItem)item).getHeight();
        }
        
        // Common item properties are copied after the shape fields, whatever the source type.
        copy(item);
    }  
      
    
    /**
     * Sets the AnimShape type. If the type is different AnimShape.NONE, 
     * the shape is drawn according to it.
     * @param animShape An AnimShape type to be set.
     */
    public void setAnimShape(AnimShape animShape)
    {
        _animShape = animShape;
        // When width and height differ, resize scales the old figure, so the new type takes effect
        // only once width equals height.
        resize();
        // Recorded only if the item is registered (see save).
        save(RecordType.ITEM_CHANGE_ANIM_SHAPE);
    }
    
    /**
     * Gets the ItemShape type
     * @return the type of the shape of AnimShape.NONE if the shape is set
     * directly by the API.
     */
    public AnimShape getAnimShape()
    {
        return _animShape;
    }
    
    /**
     *
     * @return true if the current shape is filled.
     */
    public boolean isFill()
    {
        return _fill;
    }
    
    /**
     * Sets the shape fill.
     * @param fill
     */
    public void setFill(boolean fill)
    {
        _fill = fill;
        save(RecordType.ITEM_CHANGE_FILL);
    }
    
    /**
     * Returns the shape of the item. Note that the shape created
     * by the ItemShape type is scaled according to several item params
     * (size/width/height). 
     * @return The shape of the item.
     */
    public Shape getShape()
    {
        return _shape;
    }
           
    /**
     * Scales the shape to match the new width and height.
     */
    public void resize()
    {
     // Rebuilding from the type is preferred, since it recreates the figure without accumulating
     // transforms. Any other case scales the current _shape, which must be non-null.
     if (_animShape != AnimShape.NONE && _width == _height)
     {   
         createShape(_animShape);
     }
     else
     {
        Rectangle2D bounds = _shape.getBounds2D();
        // The scale is relative to the current bounds, so repeated calls land on the target size.
        // Example: bounds 20 wide and _width 10 give scaleX 0.5.
        double scaleX = _width / bounds.getWidth();
        double scaleY = _height / bounds.getHeight();
        // Scaling is about the origin, so a shape not placed at (0,0) also has its offset scaled.
        AffineTransform transform = AffineTransform.getScaleInstance(scaleX, scaleY); 
        // The result is a general path, so the figure no longer keeps its original class.
        _shape = transform.createTransformedShape(_shape);
     }
    }    

    /**
     * Sets the size that is equal to the width and height of the shape.
     * @param size The size to be set.
     */
    public void setSize(double size)
    {
        this._width = size;
        this._height = size;
        resize();
        save(RecordType.ITEM_CHANGE_SIZE);
    }    
    
    /**
     * Sets the internal shape of the item.
     * @param shape The shape to be set.
     */
    public void setShape(Shape shape)
    {
        _shape = shape;
        // The shape is set directly, so resize scales it instead of rebuilding the old type.
        _animShape = AnimShape.NONE;
        save(RecordType.ITEM_CHANGE_SHAPE);
    }
    
    /**
     * Sets the internal shape according to the animShape
     * @param animShape The animShape type according to which the internal
     * shape is set.
     */
    private void createShape(AnimShape animShape)
    {
       // The type is stored before building so that resize can later rebuild the same figure.
       _animShape = animShape;
       
       switch (animShape)
       {
           case RECTANGLE:
               createRect(true);
               break;
           case RECTANGLE_EMPTY:
               createRect(false);               
               break;    
           case CIRCLE:
               createCircle(true);
               break;
           case CIRCLE_EMPTY:
               createCircle(false);
               break;
           case TRIANGLE:
               createTriangle(true);
               break;
           case TRIANGLE_EMPTY:
              createTriangle(false);
              break;
           case SQUARE:
               createSquare(true);
               break;
           case SQUARE_EMPTY:
               createSquare(false);
               break;
           case HEXAGON:
               createHexagon(true);
               break;
           case HEXAGON_EMPTY:
               createHexagon(false);
               break;
           case STAR:
               createDefaultStar(true);
               break;
            case STAR_EMPTY:
               createDefaultStar(false);
               break;
           case CROSS:
               createCross(true);
               break;
           case CROSS_EMPTY:
               createCross(false);
               break;
           case PENTAGON:
               createPentagon(true);
               break;
           case PENTAGON_EMPTY:
               createPentagon(false);
               break;
           default:
               throw new AssertionError("Unsupported shape: " + animShape);
       }
    }
    
    private void createRect(boolean fill)
    {
        _shape = new Rectangle2D.Double(0, 0, _width, _height);
        _fill = fill;
    }    
    
    private void createCircle(boolean fill)
    {
        _shape = new Ellipse2D.Double(0, 0, _width, _height);
        _fill = fill;
    }
        
    private void createTriangle(boolean fill)
    {
        // Integer coordinates truncate. Example: width 15 puts the apex at x 7.
        int[] xPoints = {0, (int)(_width / 2), (int)_width};
        int[] yPoints = {(int)_height, 0, (int)_height};
        _shape = new Polygon(xPoints, yPoints, 3);
        _fill = fill;
    }    
    
    private void createSquare(boolean fill)
    {
        // Uses _width for both sides, so _height has no effect on a square.
        _shape = new Rectangle2D.Double(0, 0, _width, _width);
        _fill = fill;
    }
    
    private void createHexagon(boolean fill)
    {
        // Built on the larger of width and height. Example: size 10 gives x {2,7,10,7,2,0} and y
        // {0,0,5,10,10,5}, because 2.5 and 7.5 truncate.
        double _size = getSize();
        int[] xPoints = { (int)(_size/4), (int)(_size*3/4), (int)_size, (int)(_size*3/4), (int)(_size/4), 0};
        int[] yPoints = { 0, 0, (int)(_size/2), (int)_size, (int)_size, (int)(_size/2) };
        _shape = new Polygon(xPoints, yPoints, 6);
        _fill = fill;
    }

    /**
     * Creates a cross made of squares with a side of a third of the item size.
     * @param fill True if the shape is filled.
     */
    private void createCross(boolean fill)
    {
        double _size = getSize();
        Path2D path = new Path2D.Double();

    	// Each arm is about a third of the size. Example: size 30 gives w 9.9, so the cross spans
    	// 29.7.
    	double w = _size*0.33;

    	// The outline starts at the top left corner of the left arm and runs clockwise through 12
    	// corners.
    	double startX = 0;
	double startY = w;
	path.moveTo (startX,startY);

       	startX += w;
    	path.lineTo (startX,startY);

	startY -= w;
    	path.lineTo (startX,startY);

     	startX += w;
    	path.lineTo (startX,startY);

 	startY += w;
    	path.lineTo (startX,startY);

	startX += w;
    	path.lineTo (startX,startY);

    	startY += w;
    	path.lineTo (startX,startY);

    	startX -= w;
    	path.lineTo (startX,startY);

    	startY += w;
    	path.lineTo (startX,startY);

    	startX -= w;
    	path.lineTo (startX,startY);

    	startY -= w;
    	path.lineTo (startX,startY);

    	startX -= w;
    	path.lineTo (startX,startY);

    	startY -= w;
    	path.lineTo (startX,startY);
    	path.closePath();

        _fill = fill;
        _shape = path;
    }
    
    /**
     * Creates a pentagon with its first vertex at the top.
     * @param fill True if the shape is filled.
     */
    public void createPentagon(boolean fill)
    {
        double _size = getSize();
     	// Radius per vertex. The centre sits at (radius, radius), so the figure lies right of and below
     	// the origin. Example: size 18 gives radius 10.
     	double radius = _size/1.8;
        int p = 5;

        int[] xPoints = new int[p];
        int[] yPoints = new int[p];
        for ( int i = 0 ; i < p ; i++ ) {
            // 270 degrees points up with y growing downwards, so the first vertex is at the top
            // centre. The next vertices follow every 72 degrees. Example: radius 10 puts the first
            // vertex at (10, 0).
            xPoints[i] = (int)(radius + radius*(Math.cos(Math.toRadians(270+(360/(double)p)*i))));
            yPoints[i] = (int)(radius + radius*(Math.sin(Math.toRadians(270+(360/(double)p)*i))));
        }
        
        _fill = fill;
        _shape = new Polygon(xPoints, yPoints, p);
    }    
    
    private void createDefaultStar(boolean fill)
    {
        double _size = getSize();
        // Example: size 46 gives an inner radius of 10 and an outer radius of 26.3. The centre
        // sits at (26.3, 26.3), so the star starts at the origin.
        double innerRadius = _size / 4.60;
        double r = innerRadius * 2.63;
        _fill = fill;
        // With a start angle of -18 degrees and a step of 36 degrees, one outer point lands at 270
        // degrees, which points straight up.
        _shape = createStar(r, r, innerRadius, r, 5, Math.toRadians(-18));
    }
    
    private Shape createStar(double center_x, double center_y, double inner_radius, double outter_radius, int edges, double start_angle_rad)
    {
        Path2D path = new Path2D.Double ();

        // A star with n points has 2n vertices, so the angle between neighbouring vertices is half
        // of a full turn divided by n.
        double delta_angle = Math.PI / edges;
        for (int i =0; i < (edges * 2); i++)
        {
            double ang_rad = start_angle_rad + (i * delta_angle);
            double cosx = Math.cos (ang_rad);
            double siny = Math.sin (ang_rad);
            // Even indices take the outer radius and odd ones the inner radius, so points and
            // notches alternate.
            double xlenth = (i & 1) == 0 ? outter_radius : inner_radius;
            double baseX = cosx * xlenth;
            double baseY = siny * xlenth;
            
            if (i == 0)
                path.moveTo (baseX + center_x, baseY + center_y);
            else
                path.lineTo (baseX + center_x, baseY + center_y);
            
        }
        path.closePath ();
        return path;
    }
     
    /**
     * Draws the item according to the simulator time.
     * @param g The graphics object allowing the item to be drawn.
     * @param simTime Actual simulator time according to which the item is drawn.
     */       
    @Override
    public void draw(Graphics2D g, double simTime)
    {        
        // simTime is not used. The current colour, fill and shape are drawn as they are.
        g.setColor(_color);
        if (_fill)
            g.fill(_shape);
        else
            g.draw(_shape);
    }
    
    /**
     * Sets the item fill at the given animation time. 
     * @param time Animation time (simulation time) at which the change is performed.
     * @param fill The fill to be set.
     */
    public void setFill(double time, boolean fill)
    {
        // The change is queued for the given time. Nothing is changed or saved now.
        mCommands.add(new ManageCommand(time, ECommand.FILL, fill));
    }    
    
    /**
     * Sets the item shape at the given animation time. 
     * @param time Animation time (simulation time) at which the change is performed.
     * @param shape The shape to be set.
     */
    public void setShape(double time, Shape shape)
    {
        // The change is queued for the given time. Nothing is changed or saved now.
        mCommands.add(new ChangeCommand(time, shape));
    }
    
    
    /**
     * Sets the item shape at the given animation time. 
     * @param time Animation time (simulation time) at which the change is performed.
     * @param shape The shape to be set.
     */
    public void setAnimShape(double time, AnimShape shape)
    {
        mCommands.add(new ChangeCommand(time, shape));
    }
    
    /**
     * Writes item data (AnimShapeItem) into a data stream.
     * @param hlpOutStream The data stream of an animation file.
     * @throws java.io.IOException
     */
    @Override
    public void write(DataOutputStream hlpOutStream) throws IOException
    {
        // Record layout: ID, register time, fill, shape flag, then segments; shape-type flag and
        // ordinal; colour flag and colour; width, height; then the common item data. read must
        // follow the same order.
        Tools.log("writing animShapeItem");
        
        hlpOutStream.writeInt(getRecordID());
        hlpOutStream.writeDouble(mRegisterTime);       
        hlpOutStream.writeBoolean(_fill);
        
        if (_shape != null)
        {
            hlpOutStream.writeBoolean(true);
            
            // Get segment count
            PathIterator iterator = _shape.getPathIterator(null);
            // The count has to be written before the segments, so the path is walked twice.
            int segmentCount = 0;
            while (!iterator.isDone()) 
            {
                segmentCount++;
                iterator.next();
            }
            hlpOutStream.writeInt(segmentCount);
            
            // Save segments
            iterator = _shape.getPathIterator(null);
            double[] coords = new double[6];
            while (!iterator.isDone()) 
            {
                int segmentType = iterator.currentSegment(coords);
                // Each segment is written as its type, its coordinate count, then the coordinates.
                // read checks that the count matches the type.
                hlpOutStream.writeInt(segmentType);

                int numCoords;
                switch (segmentType) 
                {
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
                        throw new IOException("Unknown segment type: " + segmentType);
                }

                hlpOutStream.writeInt(numCoords);
                for (int i = 0; i < numCoords; i++) 
                {
                    hlpOutStream.writeDouble(coords[i]);
                }

                iterator.next();
            }
        }
        else
            hlpOutStream.writeBoolean(false);
        
        //anim shape type
        hlpOutStream.writeBoolean(_animShape != null);
        
        if (_animShape != null)
        {
            // Stored as an ordinal, so reordering AnimShape changes the meaning of saved files.
            hlpOutStream.writeInt(_animShape.ordinal());
        }
        
        if (_color != null)
        {
            hlpOutStream.writeBoolean(true);
            hlpOutStream.writeInt(_color.getRGB());
        }
        else
            hlpOutStream.writeBoolean(false);
        
        hlpOutStream.writeDouble(_width);
        hlpOutStream.writeDouble(_height);
        
        super.write(hlpOutStream);
    }    
    
    /**
     * Reads the data and reconstruct an AnimShapeItem object.
     * @param file The data stream of an animation file.
     * @throws IOException
     */
    @Override
    public void read(RandomAccessFile file) throws IOException
    {       
        // Starts after the record ID, which write emits but this method does not consume.
        mRegisterTime = file.readDouble();
        _fill = file.readBoolean();
        
        if (file.readBoolean())
        {
            int segmentCount = file.readInt();
            // The shape always comes back as a general path, whatever its class was when written.
            Path2D.Double path = new Path2D.Double();
            for (int i = 0; i < segmentCount; i++) 
            {
                int segmentType = file.readInt();
                int numCoords = file.readInt();
                int expectedCoords;
                switch (segmentType) 
                {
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
                // A count that does not fit the type means the stream is out of step, so reading
                // stops with an exception.
                if (numCoords != expectedCoords)
                    throw new IOException("Invalid coordinate count: " + numCoords);
                double[] coords = new double[numCoords];
                for (int j = 0; j < numCoords; j++) 
                {
                    coords[j] = file.readDouble();
                }

                switch (segmentType) 
                {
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
            // If no shape was stored, the current _shape is kept.
            _shape = path;
        }
        
        if (file.readBoolean())
        {
            int shapeIndex = file.readInt();
            AnimShape[] shapes = AnimShape.values();
            if (shapeIndex < 0 || shapeIndex >= shapes.length)
                throw new IOException("Unknown shape type: " + shapeIndex);
            _animShape = shapes[shapeIndex];
        }
        
        // With no colour stored the current colour is kept. The alpha bits are restored too.
        if (file.readBoolean())
            _color = new Color(file.readInt(), true);
        
        _width = file.readDouble();
        _height = file.readDouble();
        
        super.read(file);            
    }    
    
    @Override
    public int getRecordID()
    {
        return RecordType.ANIM_ITEM_SHAPE.ordinal();
    }
    
    
    @Override
    protected void save(RecordType ruleType)
    {
        // Changes made before registration are not recorded.
        if (isRegistered() == false) return;
        
        // The update is stamped with the parent's current internal simulation time.
        getParent().getAnimCache().saveItem(new ItemUpdate(this, ruleType, getParent().getInternalSimTime()));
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
        // The box comes from width and height, not from the shape bounds. The casts truncate.
        Point2D alignedPosition = alignPosition(posX, posY, _width, _height);
        return new Rectangle((int)alignedPosition.getX(), (int)alignedPosition.getY(), (int)_width, (int)_height);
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
            
    /**
     * Gets a size of the item - it is equal to the larger of its width and height
     * @return The size of the shape.
     */
    public double getSize()
    {
        // Example: width 20 and height 8 give 20.
        return Math.max(_width, _height);
    }    
    
    @Override
    public double getWidth()
    {
        return _width;
    }    
    
    @Override
    public double getHeight()
    {
        return _height;
    }      
    
    public void setWidth(double width)
    {
        _width = width;
        // resize needs a non-null _shape.
        resize();
        save(RecordType.ITEM_CHANGE_SIZE);
    }    
       
    public void setHeight(double height)
    {
        _height = height;
        resize();
        save(RecordType.ITEM_CHANGE_SIZE);
    }        
    
    public void setSize(double width, double height)
    {
        _width = width;
        _height = height;
        resize();
        save(RecordType.ITEM_CHANGE_SIZE);
    }      
    
}
