/*
 * Carries one point as latitude/longitude, as screen x/y with offsets, or both, plus an optional
 * elevation, date, numeric value, two flags and a node id. Each constructor fills only the fields
 * it takes, and the rest keep their defaults (0, false, a null date, id -1). The addDistance
 * methods move a point by metres on a sphere of radius 6371000 m. The instance form changes this
 * object, while the static form returns a new one.
 */
package DorraTro.tools;

import java.util.Date;

/**
 * Represents common object for coordinates
 */
public class Coordinates {
    private double lat = 0;
    private double lon = 0;
    private int x = 0;
    private int y = 0;
    /**
     * CoordinatesParser also reuses this field to count the duplicates merged into the point.
     */
    private int elevation = 0;
    private Date date;
    private int ofX = 0;
    private int ofY = 0;
    /**
     * Filled by CoordinatesParser from an integer token after a pair, or -1 when that token was
     * not one.
     */
    private long value = 0;


    private boolean used;
    private boolean edit = false;
    /**
     * -1 means no node id was given; setNodeId and setOsmID both write this field.
     */
    private long osmID = -1;

    public Coordinates(double lat, double lon) {
        this.setLat(lat);
        this.setLon(lon);
    }

    public Coordinates(double lat, double lon, long nodeId) {
        this.setLat(lat);
        this.setLon(lon);
        this.setNodeId(nodeId);
    }

    public Coordinates(double lat, double lon, int x, int y) {
        this.setLat(lat);
        this.setLon(lon);
        this.x = x;
        this.y = y;

    }

    public Coordinates(double lat, double lon, int elevation, Date date) {
        this.date = date;
        this.setLat(lat);
        this.setLon(lon);
        this.setElevation(elevation);
    }

    public Coordinates(int x, int y) {
        this.setX(x);
        this.setY(y);
    }

    public Coordinates(int x, int y, int ofX, int ofY) {
        this.setX(x);
        this.setY(y);
        this.ofX = ofX;
        this.ofY = ofY;
    }


    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "lat(N): " + lat + " lon(E): " + lon + " X: " + x + " Y: " + y + " id: " + osmID;
    }

    /**
     * CoordinatesParser uses this text as its duplicate key, so two points match only when both
     * doubles print identically.
     */
    public String getStringCoords() {
        return (getLat() + ";" + getLon());
    }

    public int getElevation() {
        return elevation;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getOfX() {
        return ofX;
    }

    public void setOfX(int ofX) {
        this.ofX = ofX;
    }

    public int getOfY() {
        return ofY;
    }

    public void setOfY(int ofY) {
        this.ofY = ofY;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void setNodeId(long nodeId) {
        this.osmID = nodeId;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public long getOsmID() {
        return osmID;
    }

    public void setOsmID(long osmID) {
        this.osmID = osmID;
    }

    private static final double EARTH_RADIUS = 6371000; // meters
    /**
     * distanceX (metres) shifts latitude and distanceY shifts longitude. For example, 1000 m gives
     * 1000 / 6371000 ≈ 0.000157 rad ≈ 0.009° of latitude.
     */
    public void addDistance(double distanceX, double distanceY) {
        // Convert latitude and longitude to radians
        double latRad = Math.toRadians(this.getLat());
        double lonRad = Math.toRadians(this.getLon());
        // Calculate new latitude and longitude
        this.lat = Math.toDegrees(latRad + distanceX / EARTH_RADIUS);
        // Dividing by cos(latitude) widens east-west steps as meridians converge: at 60° the same
        // 1000 m adds about 0.018° of longitude.
        this.lon = Math.toDegrees(lonRad + (distanceY / EARTH_RADIUS) / Math.cos(latRad));
    }
    /**
     * Same formula as the instance method, but c is left unchanged and the result carries only the
     * new latitude and longitude.
     */
    public static Coordinates addDistance(Coordinates c, double distanceX, double distanceY) {
        // Convert latitude and longitude to radians
        double latRad = Math.toRadians(c.getLat());
        double lonRad = Math.toRadians(c.getLon());
        // Calculate new latitude and longitude
        double newLat = Math.toDegrees(latRad + distanceX / EARTH_RADIUS);
        double newLon = Math.toDegrees(lonRad + (distanceY / EARTH_RADIUS) / Math.cos(latRad));

        return new Coordinates(newLat,newLon);
    }

    public long getValue() {
        return value;
    }
}
