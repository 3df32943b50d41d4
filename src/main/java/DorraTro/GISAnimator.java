/*
 * Shows a tiled map with simulation animations on top of it, and forwards mouse input to the map,
 * the points and the replay tools. The constructor wires one MapManager into a Buffer, a zoom
 * menu, an exporter and the right-click menu. Each frame, draw() paints the background, the map
 * buffer, points, animations, replay, legend, zoom info, tools, menus, licence and export status
 * into bufferGraphics. update() offers the mouse state first to the replay manager, then to the
 * points, then to the map, and stops at the first one that takes it. drawTo repeats the item
 * drawing into any Graphics2D, and MapExport uses it for the animation layer.
 */
package DorraTro;

import LANMETIX.Simulation;

import TormeTra.AnimItem;
import TormeTra.Animator;
import TormeTra.Settings;

import DorraTro.gui.ZoomMenu;
import DorraTro.gui.rightclick.RCAddPoint;
import DorraTro.gui.rightclick.RCCopyCoords;
import DorraTro.map.Buffer;
import DorraTro.map.Layer;
import DorraTro.map.MapManager;
import DorraTro.map.PointsManager;
import DorraTro.tools.Coordinates;
import DorraTro.tools.DrawTools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.SortedMap;

public class GISAnimator extends Animator {

    /**
     * oneskorenie medzi po sebe iducimi posunmi mapy
     */
    protected long lastWheelUpdate = 0;
    /**
     * pomocne pole pre spravsne vykreslenie mapy
     */
    protected Buffer buffer = null;
    /**
     * Font pre vypis infa o mape
     */
    protected Font fpsFont = new Font("Segoe UI", Font.BOLD, 18);
    /**
     * Instancia managera pre vody
     */
    protected PointsManager pointsManager;
    /**
     * Instancia prace s mapou
     */
    protected MapManager mapManager = null;
    /**
     * instancia pre zoom menu
     */
    protected ZoomMenu zoomMenu;
    /**
     * export mapy
     */
    protected MapExport export;
    
    /**
     * kvoli animacii cas
     */
    protected int tick = 0;

    /**
     * konstruktor
     * @param simulation OSP Simulacia
     */
    public GISAnimator(Simulation simulation) {
        super(simulation);
        // MapManager is built first because the Buffer, zoom menu and exporter below all take it
        // in their constructors.
        mapManager = new MapManager(this);
        buffer = new Buffer(mapManager);
        pointsManager = new PointsManager();
        setBackground(Color.white);
        initDragAndDrop();
        zoomMenu = new ZoomMenu(mapManager);
        export = new MapExport(mapManager);
        // The add-point item gets this animator's points manager, so pointsManager must already
        // exist at this point.
        mRightClickMenu.registerItem(new RCAddPoint(this.getPointsManager()));
        mRightClickMenu.registerItem(new RCCopyCoords());
    }

    /**
     * Vykreslenie animacnych prvkov, bodov a licencie do zadanej grafiky
     *
     * @param g
     */
    public void  drawTo(Graphics2D g) {
        // Draws in z-order: layers with negative keys, then the plain animItems list, then layers
        // with positive keys. Key 0 is in neither headMap(0) nor tailMap(0, false), so a layer
        // stored under 0 is not drawn here.
        setGraphicsFlags(g);

        SortedMap<Integer, ArrayList<AnimItem>> negativeLayers = layers.headMap(0);
        // The keys are copied into an array, and each layer is looked up again by its key with
        // layers.get.
        Integer[] negKeys = negativeLayers.keySet().toArray(new Integer[0]);
        for (int i = 0; i < negKeys.length; i++) {
            int zIndex = negKeys[i];
            ArrayList<AnimItem> items = layers.get(zIndex);
            for (int j = 0; j < items.size(); j++) {
                AnimItem item = items.get(j);
                if (item != null) {
                    item.drawItem(g, internalSimTime);
                    // Hovered items are gathered while drawing and painted a second time after
                    // every layer, so their hover overlay lands above all other items.
                    if (item.isHover()) {
                        mHoverItems.add(item);
                    }
                }
            }
        }

        for (int i = 0; i < animItems.size(); i++) {
            AnimItem item = animItems.get(i);
            if (item != null) {
                item.drawItem(g, internalSimTime);
                if (item.isHover()) {
                    mHoverItems.add(item);
                }
            }
        }

        SortedMap<Integer, ArrayList<AnimItem>> positiveLayers = layers.tailMap(0, false);
        Integer[] posKeys = positiveLayers.keySet().toArray(new Integer[0]);
        for (int i = 0; i < posKeys.length; i++) {
            int zIndex = posKeys[i];
            ArrayList<AnimItem> items = layers.get(zIndex);
            for (int j = 0; j < items.size(); j++) {
                AnimItem item = items.get(j);
                if (item != null) {
                    item.drawItem(g, internalSimTime);
                    if (item.isHover()) {
                        mHoverItems.add(item);
                    }
                }
            }
        }

        for (int i = 0; i < mHoverItems.size(); i++) {
            AnimItem item = mHoverItems.get(i);
            if (item != null) {
                item.drawLater(g);
            }
        }
        // Emptying the list stops hovered items from piling up across calls.
        mHoverItems.clear();

        // Points and the licence are drawn after all items, so they sit above the animation.
        g.setFont(defaultFont);
        pointsManager.draw(g);
        mapManager.drawLicence(g);
    }

    /**
     * Override nasledovena z triedy animator
     *
     * @see Animator.draw()
     */
    @Override
    protected void draw() {
        reinit();
        Graphics2D grafika = bufferGraphics;

        drawBackground(grafika);

        /**
         * BUFFER
         */
        if (buffer.update(tick % 100 == 0)) {
        }
        // The buffer update above gets true only when tick is a multiple of 100 (ticks 0, 100,
        // 200…). render then draws the buffer at the component's full width and height.
        buffer.render(grafika, getWidth(), getHeight());
        
        // Drawing order sets stacking: map buffer, points, animations, replay, legend, info, tools,
        // menus, and export status text on top.
        grafika.setFont(defaultFont);
        pointsManager.draw(grafika);
        // tick counts drawn frames and sets the 100-frame cadence used for the buffer update.
        tick ++;
        drawAnims();
        mReplayManager.draw(grafika, getWidth(), getHeight());
        legendManager.draw(grafika, getVisibleWidth(), getVisibleHeight());
        drawMapInfo(grafika);
        DrawTools.getInstance().draw(grafika, getWidth(), getHeight());
        mRightClickMenu.render(grafika);
        this.mapManager.drawLicence(grafika);
        this.mapManager.getMapMenu().drawMenu(grafika);
        export.draw(grafika);

        if (tick % 100 == 0) {
        }
        drawDebug();
    }

    /**
     * Override nasledovena z triedy animator
     *
     * @see Animator.update()
     */
    @Override
    protected void update() {
        super.update();
        if (!this.mouseDown && !mapManager.getMapMenu().isVisible() && mReplayManager.isActive()) {
        }
        // The replay manager gets the mouse first, but only while it is active. The legend is
        // asked only if the replay itself did not take the input, because of the short-circuit ||.
        // A true result returns early, so neither the points nor the map react to the same input.
        // The mouse rectangle is passed only while the button is down, and null otherwise.
        if (mReplayManager.isActive() && (mReplayManager.update(mouseDown, mouseDown ? getMouseRect() : null, internalSimTime) || mReplayManager.getLegend().update(mouseDown, mouseDown ? getMouseRect() : null))) {
            return;
        }
        // If the points manager takes the press, the mouse position is turned into map coordinates
        // and the grabbed point is moved there. The map then gets no update this frame.
        if (pointsManager.click(mouseDown, mouseDown ? getMouseRect() : null)) {
            Rectangle r = getMouseRect();
            Coordinates newPoint = getMapManager().getCoords((int) r.getX(), (int) r.getY());
            pointsManager.moveCoord(newPoint);
            return;
        }
        // The map manager receives the mouse only when neither the replay tools nor the points
        // took it.
        mapManager.update(mouseDown, mouseDown ? getMouseRect() : null);
    }

    @Override
    protected void mapMove(int x, int y) {

    }

    /**
     *
     * detekcia drag-and-drop
     *
     * @param e MouseEvent
     */
    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);

    }

    /**
     * detekcia eventu myši
     *
     * @param e MouseEvent
     */
    @Override
    public void mouseClicked(MouseEvent e) {

        // The same click rectangle goes to both the map menu and the replay manager, so both can
        // react to one click.
        mapManager.getMapMenu().click(getMouseRect());

        Rectangle r = getMouseRect();

        mReplayManager.mouseClick(r);
    }

    /**
     * override nasledovanej metody, implementacia zoom- priblizenie/ oddialenie mapy
     * @param e MouseWheelEvent
     * @see Animator.mouseWheelMoved()
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Wheel events within 50 ms of the last accepted one are dropped. If the last zoom was at
        // t=1000, an event at 1040 is ignored and one at 1050 is handled. The timestamp changes
        // only when a zoom is actually done.
        if (lastWheelUpdate + 50 > (new Date()).getTime()) {
            return;
        }
        zoomTo(getMouseRect().getLocation(), e.getWheelRotation());
        lastWheelUpdate = (new Date()).getTime();
    }

    /**
     * override nasledovanej metody, umiestnenie v pohlade po zoome
     * @param point Point
     * @param change int
     */
    @Override
    public void zoomTo(Point point, int change) {
        int zoomStep;
        // A negative wheel rotation zooms one step in (+1), and zero or positive zooms one step
        // out (-1).
        if (change < 0) {
            zoomStep = 1;
        } else {
            zoomStep = -1;
        }
        // The zoom centre is given as a 2×2 rectangle at the point.
        this.mapManager.zoom(new Rectangle((int) point.getX(), (int) point.getY(), 2, 2), zoomStep);
        // Forcing a buffer update and flagging the overlay makes both redraw at the new zoom level
        // at once, not on the next 100-tick refresh.
        this.buffer.update(true);

        mapManager.getmOverlay().setUpdate(true);
    }

    /**
     * vypis pomocnych udajov o mape
     * @param g Graphics2D
     */
    protected void drawMapInfo(Graphics2D g) {
        g.setFont(fpsFont);
        g.setFont(new Font("Calibri", Font.PLAIN, 20));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.white);
        // A 120×20 white box at the bottom-left corner backs the zoom-level text, which is drawn
        // with its baseline 2 px above the visible bottom.
        g.fillRect(0, getVisibleHeight() - 20, 120, 20);
        g.setColor(Color.black);
        g.drawString("Približenie: " + mapManager.getPosZ(), 0, getVisibleHeight() - 2);
        // The default font is restored so later drawing in this frame is not left in the info
        // font.
        g.setFont(defaultFont);
    }

    @Override
    public void hover(Rectangle r) {
        // The map menu and replay manager use the current mouse rectangle, while the right-click
        // menu gets the rectangle passed in.
        this.mapManager.getMapMenu().hover(getMouseRect());
        this.mReplayManager.hover(getMouseRect());
        mRightClickMenu.hover(r);
    }

    /**
     * getter pre prislusnu instanciu triedy
     *
     * @return MapManager mapManager
     */
    public MapManager getMapManager() {
        return mapManager;
    }

    /**
     * getter na triedu PointManager
     *
     * @return PointsManager
     */
    public PointsManager getPointsManager() {
        return pointsManager;
    }

    /**
     * premena rektanglu
     */
    @Override
    public Rectangle transformRectangle(Rectangle r) {
        // Returns r's bounds with no view transform applied, so screen rectangles are used as they
        // are.
        return r.getBounds();
    }

    /**
     * getter zoomMenu
     *
     * @return
     */
    public ZoomMenu getZoomMenu() {
        return zoomMenu;
    }

    public MapExport getExport() {
        return export;
    }

    @Override
    public void setViewPositionCenter(double x, double y) {
        // Moves the map by how far (x, y) lies from the view centre. With a visible width of 800,
        // centerX is 400, and x = 500 gives diffX = 100 after the sign flip, so mapMove(100, …) is
        // called.
        int centerX = (int) (getVisibleWidth() / 2.0);
        int centerY = (int) (getVisibleHeight() / 2.0);
        int diffX = (centerX - (int) x);
        int diffY = (centerY - (int) y);
        diffX *= -1;
        diffY *= -1;

        mapManager.mapMove(diffX, diffY);
        mapManager.setDrag(true);
    }

    @Override
    public void setViewPosition(double x, double y, double scale) {
        // scale is passed to zoomTo as a wheel-style change, so a negative value zooms in about
        // (x, y). The map is then shifted by half the visible size; an 800×600 view gives
        // mapMove(-400, -300).
        zoomTo(new Point((int) x, (int) y), (int) scale);
        setViewPosition(getVisibleWidth() / 2.0, getVisibleHeight() / 2.0);
    }

    @Override
    public void setViewPosition(double x, double y) {
        // Moves the map by the negated, int-truncated (x, y).
        int diffX = ((int) x);
        int diffY = ((int) y);
        diffX *= -1;
        diffY *= -1;
        mapManager.mapMove(diffX, diffY);
        mapManager.setDrag(true);
    }

    @Override
    public void setViewPositionCenter(double x, double y, double scale) {
        // Only zooms about (x, y); unlike the two-argument version, the map is not moved.
        zoomTo(new Point((int) x, (int) y), (int) scale);
    }

    public void setViewPositionCenterCoords(double lat, double lon, int zoom) {
        // The geographic zoom and positioning are left entirely to the MapManager.
        this.mapManager.zoomTo(new Coordinates(lat, lon), zoom);
    }

    /**
     * Finds these coordinates on the map and moves the viewport
     *
     * @param lat
     * @param lon
     * @param zoom
     */
    public void centerMapToCoords(double lat, double lon, int zoom) {
        setViewPositionCenterCoords(lat, lon, zoom);
    }

    public void setNumberOfDownloadThread(int threads) {
        // These settings go to the shared Settings instance, so they apply to everything that
        // reads it, including the tile download in MapExport.
        Settings.getInstance().setThreads(threads);
    }

    public void setFilesLocation(File file) {
        Settings.getInstance().setFilesLocation(file);
    }

    public void setCacheTiles(boolean memory, boolean disk) {
        Settings.getInstance().setCacheMemory(memory);
        Settings.getInstance().setCacheDisk(disk);
    }

    public void setCacheSizeLimit(boolean limit, int size) {
        Settings.getInstance().setLimitCache(limit);
        Settings.getInstance().setCacheSize(size);
    }

    public void setLayer(int i) {
        // Layer choice is held by the map menu; these setters and the add methods below only
        // forward to it.
        mapManager.getMapMenu().setActiveLayer(i);
    }

    public void setLayer(Layer layer) {
        mapManager.getMapMenu().setActiveLayer(layer);
    }

    public void setSecondaryLayer(int i) {
        mapManager.getMapMenu().setActiveSecondaryLayer(i);
    }

    public void setSecondarLayer(Layer layer) {
        mapManager.getMapMenu().setActiveSecondaryLayer(layer);
    }

    public Layer addLayer(String name, String link, String type, String licence, String licenceLink) {
        // Returns the Layer that the map menu created from these parameters.
        return mapManager.getMapMenu().addLayer(name, link, type, licence, licenceLink);
    }

    public void addLayer(Layer layer) {
        mapManager.getMapMenu().addLayer(layer);
    }

    public Layer addSecondaryLayer(String name, String link, String type, String licence, String licenceLink) {
        return mapManager.getMapMenu().addNewSecondaryLayer(name, link, type, licence, licenceLink);
    }

    public void addSecondaryLayer(Layer layer) {
        mapManager.getMapMenu().addNewSecondaryLayer(layer);
    }
}
