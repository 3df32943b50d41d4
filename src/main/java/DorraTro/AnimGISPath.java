package DorraTro;

import TormeTra.AnimPath;
import TormeTra.RecordType;

import DorraTro.map.MapManager;
import DorraTro.tools.Coordinates;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Animation path whose points are stored as Point2D with latitude as x and longitude as y.
 * Positions are converted to screen space through MapManager.
 */
public class AnimGISPath extends AnimPath {
	
	
	/**
	 * Map-space position from the latest getPosition call, before the screen transform. It is null
	 * until the first call.
	 */
	protected Point2D currentCoordinates;
	
	
	
	/**
	 * Creates a new GIS path
	 */
	public AnimGISPath() {
		super();
	}
	
	/**
	 * Creates a GIS path based on the coordinates provided <br> 
	 * This is exactly as the parent class, apart from the use of coordinates instead of points  
	 * @see AnimPath#AnimPath()
	 * @param points
	 */
	public AnimGISPath(List<Coordinates> points) {
		super();
		// addPoint skips null entries, so the path may hold fewer points than the list.
		for (Coordinates point : points) {
			addPoint(point);
		}
	}
	
	/**
	 * Creates a path based on the coordinates provided  
	 * This is exactly as the parent class, apart from the use of coordinates instead of points 
	 * @see AnimPath#AnimPath()
	 * @param points
	 */
	public AnimGISPath(Coordinates[] points) {
		super();
		// Null entries are skipped here as well.
		for (Coordinates point : points) {
			addPoint(point);
		}
	}
	
	public AnimGISPath(double startX, double startY, double endX, double endY) {
		super(startX, startY, endX, endY);
	}
	
	public AnimGISPath(Point2D start, Point2D end) {
		super(start, end);
	}
	
	public AnimGISPath(Point2D[] points) {
		super(points);
	}
	
	public AnimGISPath(double[] xCoords, double[] yCoords) {
		super(xCoords, yCoords);
	}
	
	public AnimGISPath(double[][] coords) {
		super(coords);
	}
	
	/** 
	 * Adds a point to the path, transforming from coordinates to point
	 * @param c coordinate object
	 */
	public void addPoint(Coordinates c) {
		if (c != null) {
			super.addPoint(toPoint(c));
		}
	}
	
	/**
	 * Transforms a Point in a coordinate object
	 * 
	 * @param p point
	 * @return the corresponding coordinate object
	 */
	
	private Coordinates toCoord(Point2D p) {
		// Inverse of toPoint: x becomes latitude and y becomes longitude.
		return (p == null) ? null : new Coordinates(p.getX(),p.getY());
	}
	
	/**
	 * Transforms a Coordinate in a Point
	 * 
	 * @param c coordinate
	 * @return the corresponding point object
	 */
	
	private Point2D toPoint(Coordinates c) {
		// Latitude goes to x and longitude to y. Every point built elsewhere in this package uses
		// the same order.
		return (c == null) ? null : new Point2D.Double(c.getLat(), c.getLon());
	}
	
	
	
	
	
	/**
	 * Access the specified point along the path
	 * 
	 * @param index the index of the point
	 * @return the point as {@link Coordinates} object
	 * 
	 */
	
	public Coordinates getCoordinate(int index) {
		// When there is no point list, the two endpoints are reached by index 0 and 1.
		if (points == null){
			if (index == 0) return toCoord(firstPoint);
			if (index == 1) return toCoord(secondPoint);
		}
		return toCoord(points.get(index));
	}
	
	/**
	 * Getter for the coordinates of the path
	 * 
	 * @return the coordinates of the path
	 */
	
	public ArrayList<Coordinates> getCoords(){
		ArrayList<Coordinates> coords = new ArrayList<Coordinates>();
		// Returns null, not an empty list, when there is no point list.
		if (points == null) return null;
		for (Point2D point : points) {
			coords.add(toCoord(point));
		}
		return coords;
	}
	
	
	/**
	 * Setter for the coordinates of the path
	 * 
	 * @param points
	 */
	public void setCoords(ArrayList<Coordinates> points) {
		// Appends to the existing points without clearing them first; null entries are skipped.
		for (Coordinates point : points) {
			addPoint(point);
		}
	}
	
	
	/**
	 * @param p point that we want to transform to screen coordinates
	 * @return
	 * @see TormeTra.AnimPath#transformToScreen(Point2D)
	 */
	
	public Point2D transformToScreen(Point2D p) {
		return MapManager.setCoordinatePosition(p);
	}
	
	/**
	 * @param c coordinates that we want to transform to screen coordinates
	 * @return
	 * @see TormeTra.AnimPath#transformToScreen(Point2D)
	 */
	
	public Point2D transformToScreen(Coordinates c) {
		MapManager.setCoordinatePosition(c);
		return new Point2D.Double(c.getX(), c.getY());
	}

	/**
	 * Gets the position from the animation, transformed in screen coordinates
	 * @param elapsedPercent
	 * @return the coordinates of the PixelPoint
	 * 
	 */
	@Override
	public Point2D getPosition(double elapsedPercent) {
		// Keep the untransformed position so getCurrentCoordinates can report it.
		currentCoordinates = super.getPosition(elapsedPercent);
		return transformToScreen(currentCoordinates);
	}
	
	/**
	 * @return current coordinates of the point
	 */
	public Point2D getCurrentCoordinates() {
		return currentCoordinates;
	}
	
	
	/**
	 * @return last point in the path, which should be the destination of the node
	 */
	public Coordinates lastCoord() {
		return toCoord(super.lastPoint());
	}
	
	@Override
	public int getRecordID() {
		// The ID is the enum ordinal, so reordering RecordType changes the value returned.
		return RecordType.GIS_PATH.ordinal();
	}
	
	
	
}
