package DorraTro;

import TormeTra.Anim;
import TormeTra.AnimItem;
import TormeTra.AnimPath;
import TormeTra.AnimTextItem;

import DorraTro.tools.Coordinates;
import DorraTro.tools.Tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class in the implementation of the AnimTextItem, with the integration of GIS functions and methods <br>
 * We can animate text along a map according to longitude, latitude, length in meters and node id in OSM
 * Also this class is dependent from the GUI of class GISAnimator, as we are using different visualizations of the same graph
 * In this case, we are interested in a different visualization of the objects according to the scale that we choose
 * 
 *
 */

public class GISAnimTextItem extends AnimTextItem {

	/**
     * Boolean that indicates if the scale of the analysed element remains constant or it changes with the scale of the canvas
     */
	protected boolean staticSize = false;
	
	/**
	 * Label static or scalable
	 */
	protected boolean scaleLabel = false;
	
	/**
	 * Package-private, so an empty text item can only be created inside DorraTro.
	 */
	GISAnimTextItem() {
		super();
	}

	
	/**
	 * Constructor implementing a GISAnimTextItem - calls the superclass constructor 
	 * @param text to be drawn
	 * @see AnimTextItem#AnimTextItem(String, Color, Font)
	 * @param color text color
	 * @param font text font 
	 */
	public GISAnimTextItem(String text, Color color, Font font) {
		super(text, color, font);
	}

	/**
	 * Constructor implementing a GISAnimTextItem - calls the super class constructor 
	 * @param text to be drawn 
	 * @see AnimTextItem#AnimTextItem(String)
	 */
	public GISAnimTextItem(String text) {
		super(text);
	}

	/**
	 * Copy constructor, calls the super class constructor 
	 * @param item 
	 * @see AnimTextItem#AnimTextItem(AnimItem)
	 */
	public GISAnimTextItem(AnimItem item) {
		super(item);
		if (item instanceof GISAnimTextItem){
			
		}
	}
	
	/**
	 * Sets the specified animation <br>
	 * We override for using the {@link AnimGISPath}
	 *
	 * @param path the path array
	 * @see TormeTra.AnimItem#createPath()
	 * @return pathRef the reference to the new path
	 */
	@Override
	protected AnimPath createPath(ArrayList<Point2D> path) {
		// Only this factory returns an AnimGISPath, so only these paths go through its getPosition
		// transform.
		return new AnimGISPath(path.toArray(new Point2D[0]));
	}

	/**
	 * Sets the specified animation as an array of double pairs 
	 *
	 * @param coords the path array
	 * @see TormeTra.AnimItem#createPath()
	 * @return pathRef the reference to the new path
	 */
	
	@Override
	protected AnimPath createPath(double[][] coords) {
		// Returns a plain AnimPath. moveMeters ignores animations built here.
		return new AnimPath(coords);
	}

	/**
	 * Sets the specified animation as an array of Point2D (x,y) <br>
	 *
	 * @param coords the path array
	 * @see TormeTra.AnimItem#createPath()
	 * @return the reference to the new path
	 */
	
	@Override
	protected AnimPath createPath(Point2D[] coords) {
		// Also a plain AnimPath, with the same consequences as the double[][] factory.
		return new AnimPath(coords);
	}
	
	
	//  functions used to add movement to text
	
	
	/**
	 * Creates a new animation, setting the destination of the item using OSM id
	 * @param startTime time of the start of the animation
	 * @param duration total duration of the animation
	 * @param osmID id of the destination node 
	 */
	public void moveTo(double startTime, double duration, long osmID) {
		// The same leg as to the node's coordinates.
		moveTo(startTime, duration, OSMTools.getByNodeId(osmID));
	}
	
	/**
	 * 
	 * Creates a new animation, set the OSM id of the starting and destination point 
	 * @param startTime start time of the animation
	 * @param duration total duration of the animation
	 * @param startOsmID id in OSM of the start of the animation
	 * @param endOsmId id in OSM of the end of the animation
	 */
	public void startAnim(double startTime, double duration, long startOsmID, long endOsmId) {
		Coordinates start = OSMTools.getByNodeId(startOsmID);		
		Coordinates end = OSMTools.getByNodeId(endOsmId);
		// A null lookup result is dropped by addPoint, which leaves a shorter path.
		AnimGISPath path = new AnimGISPath(new Coordinates[] {start,end});
		Anim anim = new Anim(path, startTime, duration);
		insertAnim(anim);
	}
	
	/**
	 * 
	 * Creates a new animation, with a list of {@link DorraTro.tools.Coordinates} that define the path between 
	 * @param startTime start time of the animation
	 * @param duration total duration of the animation
	 * @param nodes {@link Coordinates} to define the path
	 */
	public void startAnim(double startTime, double duration, List<Coordinates> nodes) {
		// Null entries in nodes are skipped when the path is built.
		AnimGISPath path = new AnimGISPath(nodes);
		Anim anim = new Anim(path, startTime, duration);
		insertAnim(anim);
	}
	
	/**
	 * 
	 * Creates a new animation, with an array of Osm ids, with which the path is set
	 * @param startTime start time of the animation
	 * @param duration total duration of the animation
	 * @param osmIds array with the osmIDs in OSM that define the path
	 */
	
	public void startAnim(double startTime, double duration, long[] osmIds) {	
		// One point per id found, in the given order. Latitude is x and longitude is y, as in
		// AnimGISPath.
		Point2D[] points = new Point2D.Double[osmIds.length];
		int found = 0;
		for (long osmId : osmIds) {
			Coordinates c = OSMTools.getByNodeId(osmId);
			if (c == null) continue;
			points[found] = new Point2D.Double(c.getLat(), c.getLon());
			found++;
		}
		AnimGISPath path = new AnimGISPath(Arrays.copyOf(points, found));
		Anim anim = new Anim(path, startTime, duration);
		insertAnim(anim);
	}
	
	/**
	 * 
	 * Creates a new animation, with the coordinates of an initial position where we want to have the starting point, 
	 * and a destination for the animation
	 * 
	 * @param startTime time of the start of the animation
	 * @param duration total duration of the animation
	 * @param c destination point in LatLon
	 * @see Anim#Anim(PathStrategy, double, double)
	 */
	public void moveTo(double startTime, double duration, Coordinates c) {
		Anim prevAnim = getPreviousAnim(startTime, true);
		Point2D previous = prevAnim == null ? new Point2D.Double(c.getLat(), c.getLon()) : prevAnim.getPath().lastPoint();
		AnimGISPath path = new AnimGISPath(previous.getX(), previous.getY(), c.getLat(), c.getLon());
		Anim anim = new Anim(path, startTime, duration);
		insertAnim(anim);
	}
	
	
	/**
	 * 
	 * Creates a new animation, with both the coordinates of an initial position where we want to have the starting point, and a destination for the animation
	 * 
	 * @param startTime the time of the beginning of the animation
	 * @param duration the total duration of the animation
	 * @param start starting coordinates
	 * @param end end coordinates
	 * @see Anim#Anim(PathStrategy, double, double)
	 */
	
	public void startAnim(double startTime, double duration, Coordinates start, Coordinates end) {
		// A null start or end is skipped, which leaves a one-point path.
		AnimGISPath path = new AnimGISPath(new Coordinates[] {start, end});
		Anim anim = new Anim(path, startTime, duration);
		insertAnim(anim);
	}
	
	/**
	 * 
	 * Starts an animation following the specified path
	 * 
	 * @param startTime start of the animation
	 * @param duration duration of the animation
	 * @param path the animation path
	 * @see Anim#Anim(PathStrategy, double, double)
	 */
	
	public void startAnim(double startTime, double duration, AnimGISPath path) {
		Anim anim = new Anim(path, startTime, duration);
		insertAnim(anim);
	}
	
	/**
	 * 
	 * Moves the drawn item a given distance
	 * @param startTime time of the start of the animation
	 * @param duration total duration of the animation
	 * @param difX meters in the x axis
	 * @param difY meters in the y axis
	 */
	public void moveMeters(double startTime, double duration, double difX, double difY) {
		AnimGISPath path = null;
		
		// Only the last animation in the list is extended, and only when its path is an
		// AnimGISPath. Otherwise nothing is added.
		if (anims.isEmpty() || !(anims.get(anims.size()-1).getPath() instanceof AnimGISPath)) return;
		
		path = (AnimGISPath) anims.get(anims.size()-1).getPath();
		
		// The offset starts from the final point of that path, not from the position at startTime.
		Coordinates lastPoint = path.lastCoord();
		Coordinates newPos = Coordinates.addDistance(lastPoint, difX, difY);
		
		AnimGISPath newPath = new AnimGISPath(new Coordinates[] {lastPoint, newPos}); 
		
		Anim anim = new Anim(newPath, startTime, duration);
		// Added at the end of anims directly, not through insertAnim.
		anims.add(anim);
	}

	/*
	 * Functions used for scaling and align an image
	 */
	
	
	
	
	/**
	 * Applies a scaling transformation to the current graphic context <br>
	 * The scale value is computed calling the getCurrentScale method
	 * 
	 * @param g the current Graphics2D context
	 * @see getCurrentScale
	 */
	@Override
	protected void customTransform(Graphics2D g) {
		// The same factor is used on both axes, so the text keeps its proportions.
		g.scale(getCurrentScale(), getCurrentScale());
	}
	
	@Override
	protected void customTransformLabel(Graphics2D g) {
		// if the scaling is linked to scale, we rescale the label, otherwise we keep the original size
		if (scaleLabel) g.scale(getCurrentScale(), getCurrentScale());
				
	}
	
	
	/**
	 * Computes the scale factor of the item, proportional to the zoom, if staticSize == false <br>
	 * In the other case the scaling values is 1.0
	 * 
	 * @return the scale factor to be applied to the current graphic context.
	 * @see AnimShapeItem#getCurrentScale()
	 */
	@Override
	protected double getCurrentScale() {
		
		// staticSize takes precedence over the map zoom.
		if (staticSize) {
			return 1;
		}

		// if the GISAnimator is the parent of this AnimItem
		if (isRegistered() && parent instanceof GISAnimator) {
			// The factor is the inverse of the pixel size at the current zoom. For example, a
			// pixel size of 2.0 gives 0.5.
			double resolution = Tools.getPixelSize(((GISAnimator)parent).getMapManager().getPosZ()); // value of the map resolution, dependent from the zoom
			double scale = (1/resolution); // value of scaling factor from map scale
			return scale; 
		}
		
		// Not attached to a GISAnimator, so the text is drawn at its own size.
		return 1;
	}
	
	
	/**
	 * Checks if the scale of the drawn image follows or not the scale of the canvas
	 * @return staticSize
	 */
	public boolean isStaticSize() {
		return staticSize;
	}
	
	/**
	 * Sets if the scale of the image follows the one of the map canvas or not
	 * @param staticSize
	 */
	public void setStaticSize(boolean staticSize) {
		this.staticSize = staticSize;
	}


	/**
	 * Checks if the scale of the image will follow the one of the map canvas or not
	 * @return scaleLabel
	 */
	public boolean isScaleLabel() {
		return scaleLabel;
	}


	/**
	 * Set if the size of the label should be scaled, according to the scaling of the node 
	 * @param scaleLabel
	 */
	public void setScaleLabel(boolean scaleLabel) {
		this.scaleLabel = scaleLabel;
	}

	
}
