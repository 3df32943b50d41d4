/*
 * Keeps a grid of 256-pixel map tiles at one zoom level and moves, refills and rebuilds it as the
 * user drags, zooms or switches layers. The animator calls update once per frame with the mouse
 * state, and Draw renders the tiles into the shared Buffer. A press drags tiles and buffer
 * together, the release frame checks for tiles that left the view and arms a glide, and later
 * frames run that glide through moveAnim. Either zoom builds a new grid centred on a coordinate at
 * the new level and hands it to the ImageFactory loaders. The static FIRST_TILE mirrors the grid's
 * first entry so that the static converters can turn latitude and longitude into screen pixels
 * without an instance.
 */
package DorraTro.map;

import TormeTra.Settings;

import DorraTro.GISAnimator;
import DorraTro.gui.ZoomMenu;
import DorraTro.tools.Coordinates;
import DorraTro.tools.FileTools;
import DorraTro.tools.Tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class MapManager
{
    private ArrayList<MapTile> tiles = null;
    private int posZ = 7;
    /**
     * 123456 is a marker for "no previous mouse point", so the first pressed frame of a drag moves
     * the map by zero; update writes it back after every frame without a press.
     */
    private int oldX = 123456;
    private int oldY = 123456;
    /**
     * The last drag step in pixels, which moveAnim replays at a shrinking scale for the glide
     * after release.
     */
    private int lastChangeX = 0;
    private int lastChangeY = 0;
    private int index = 0;
    private boolean drag = false;
    private boolean mapChange = false;
    private boolean enabledDrag = true;
    private boolean wasDrag = false;
    private boolean tileChangeFlag = false;
    private Tools tools = new Tools();
    private ImageFactory imageFactory = null;
    private MapMenu mapMenu = null;
    private long oldTime = 0;
    /**
     * Glide step interval in units of 40000 ns; update sets it to 200 on release and moveAnim
     * raises it by 3 per step.
     */
    private int animTime = 1;
    private boolean update = false;
    private double scale = 1;
    private boolean init = false;
    private MapOverlay mOverlay;
    private Buffer buffer = null;
    private ImageCache imageCache;
    /**
     * Static so the static setCoordinatePosition methods can read the grid; it is refreshed after
     * every rebuild and in tileChange.
     */
    private static MapTile FIRST_TILE = null;
    private static Coordinates leftCoords;
    private static Coordinates rightCoords;
    private MapTile testTile;
    private ZoomMenu menu;
    private int lastActPos[];
    
    private GISAnimator mAnimator;
    /**
     * Grid size in tiles; 10 by 6 matches initTiles, and updateGrid changes both once the buffer
     * size is known.
     */
    private int columns = 10;
    private int rows = 6;
    private double lastWidth = 0.0;
    private double lastHeight = 0.0;
    
    private java.awt.Rectangle licenceRect = null;

    /**
     * The buffer's layer is reset, then update runs with no press and an empty rectangle, so its
     * updateGrid call resizes the grid to the new buffer right away.
     */
    public void setBuffer(Buffer buffer) {
        this.buffer = buffer;
        this.buffer.resetLayer();
        update(true, new java.awt.Rectangle(0, 0, 0, 0));
    }
    
    /**
     * The map menu must be set before initTiles, because every tile built there takes
     * getMapMenu().getActiveLayers(); the image cache is built first for the same reason.
     */
    public MapManager(GISAnimator animator)
    {
        this.mAnimator = animator;
        this.mOverlay = new MapOverlay(animator);
        imageCache = new ImageCache();
        imageFactory = new ImageFactory();
        updateCache();
        setMapMenu(new MapMenu(animator));
        initTiles();
        this.menu = new ZoomMenu(this);
    }

    /**
     * Builds the start grid at level 7 from fixed map indices 68..77 by 43..48, placing tile (i,
     * j) at pixel (i*256, j*256), then starts the loaders on it.
     */
    public void initTiles()
    {
        setTiles(new ArrayList<MapTile>());
        tools.setZoom(this.getPosZ());
        for (int i = 0; i < columns; i++)  {
            for (int j = 0; j < rows; j++)  {
                getTiles().add(new MapTile(i * 256, j*256, i+68,j+43, 7, getMapMenu().getActiveLayers(), imageCache));
            }
        }
        imageFactory.initThreads(tiles);
        FIRST_TILE = tiles.get(0);   
    }
    
    /**
     * Sizes the grid to cover the buffer plus a spare tile on each side: a 1000 by 700 buffer
     * gives (int)(3.9+2) = 5 columns and (int)(2.7+2) = 4 rows. The size is recorded before the
     * early return, so an unchanged tile count is detected only once per resize.
     */
    protected void updateGrid() {
        if (buffer == null) {
            return;
        }
        int newColumns;
        int newRows;
        if (lastHeight != buffer.getHeight() || lastWidth != buffer.getWidth()) {
            lastHeight = buffer.getHeight();
            lastWidth = buffer.getWidth();
            newColumns = (int) ((lastWidth / 256)+2);
            newRows = (int) ((lastHeight / 256)+2);
            if (newColumns == columns && newRows == rows) {
                return;
            }
            // Loaders are stopped while the tile list is replaced and restarted on the new list at
            // the end.
            imageFactory.resetThreads();
            MapTile first = getFirstTile();
            MapTile[][] tempTiles = new MapTile[newColumns][newRows]; 
            tempTiles[0][0] = first;
            // Each tile is placed by its map-index offset from the upper-left tile; tiles outside
            // the new size are dropped when the grid shrinks.
            for (int i=0;i<tiles.size();i++) {
                MapTile tile = tiles.get(i);
                int indexC = tile.getMapX() - first.getMapX();
                int indexR = tile.getMapY() - first.getMapY();
                if (indexC >= newColumns || indexR >= newRows) {
                    continue;
                }
                tempTiles[indexC][indexR] = tile;
            }
            // New columns copy the tile to their left shifted by 256 pixels and one map index, one
            // column at a time, so each new column can extend the one just made.
            if (newColumns > columns) {
                for (int n=0;n<newColumns - columns;n++) {
                    for (int i=0;i<newRows;i++) {
                        MapTile last = tempTiles[columns - 1 + n][i];
                        if (last == null) {
                            continue;
                        }
                        tempTiles[columns + n][i] = new MapTile(last.getPosX() + 256, last.getPosY(), 
                                last.getMapX() + 1, last.getMapY(), last.getLevel(), getMapMenu().getActiveLayers(), imageCache);
                    }
                }
            }
            // Rows are extended after columns, so this loop also covers the newly added columns.
            if (newRows > rows) {
                for (int n=0;n<newRows - rows;n++) {
                    for (int i=0;i<newColumns;i++) {
                        MapTile last = tempTiles[i][rows - 1 + n];
                        if (last == null) {
                            continue;
                        }
                        tempTiles[i][rows + n] = new MapTile(last.getPosX(), last.getPosY() + 256, 
                                last.getMapX(), last.getMapY()+ 1, last.getLevel(), getMapMenu().getActiveLayers(), imageCache);
                    }
                    
                }
            }
            // The list is filled column by column, the same order initTiles and zoom use.
            tiles = new ArrayList<MapTile>(newColumns * newRows);
            for (int i=0;i<tempTiles.length;i++) {
                MapTile[] tempTile = tempTiles[i];
                for (MapTile mapTile : tempTile) {
                    tiles.add(mapTile);
                }
            }
            columns = newColumns;
            rows = newRows;
            imageFactory.initThreads(tiles);
        }
    }

    public synchronized void update(boolean mouseDown, java.awt.Rectangle mouse)
    {
        // A click on the licence box opens the first active layer's link; the box is only known
        // after drawLicence has run once.
        if (mouseDown && !drag && licenceRect != null && mouse.intersects(licenceRect)) {
            Layer layer = mapMenu.getActiveLayers().get(0);
            if (layer != null && !layer.getLicenceLink().isEmpty()) {
                Tools.openWebpage(layer.getLicenceLink());
            }
        }
        updateGrid();
        if (Settings.getInstance().isUpdateMap())
        {
            mapSwitch();
            Settings.getInstance().setUpdateMap(false);
        }
        // The overlay's update flag is only cleared here.
        if (mOverlay.isUpdate())
        {
            mOverlay.setUpdate(false);
        }
        
        // A change of the thread-count setting, capped at the tile count as initThreads caps it,
        // restarts the loaders on the current tiles.
        if (!imageFactory.getThreads().isEmpty() && Math.min(Settings.getInstance().getThreads(), tiles.size()) != imageFactory.getThreads().size()) {
            imageFactory.initThreads(tiles);
        }
        
        // Order matters. While pressed, the map follows the mouse. On the release frame, drag is
        // still true, so tiles are rechecked and the glide is armed. The frames after that run the
        // glide until moveAnim ends it.
        if (mouseDown)
        {
            drag((int) mouse.getX(), (int) mouse.getY());
            wasDrag = false;
        } 
        else 
        if (isWasDrag())
        {
            moveAnim();
        }
        else
        {
            // This branch is the release frame: tiles that left the view are replaced and the
            // glide starts at full scale with a 200-step interval.
            if (drag)
            {
                checkDrag();
                wasDrag = true;
                scale = 1;
                oldTime = System.nanoTime();
                animTime = 200;
            }
            // While a map change is pending, each idle frame checks whether all tiles have loaded.
            if (isMapChange())
                checkIfLoaded();  

            oldX = 123456;
            drag = false;
            index = 0;

            if (mapMenu.isChange())
            {
                mapSwitch();
            }   
        }
    }
    
    public void drawInfo(Graphics2D g) {
    }
    
    /**
     * Each step after the interval scales the last drag delta down by 0.03. Step k waits
     * (200+3(k-1))*40000 ns, about 8 ms to 10.4 ms, and moves by 0.97 down to 0.40 of the delta
     * for k = 1..20. Step 21 pushes animTime to 263, so it ends the glide and runs checkDrag
     * instead of moving.
     */
    private void moveAnim()
    {
        if(System.nanoTime() - oldTime > animTime*40000)
        {
            oldTime = System.nanoTime();
            animTime += 3;
            scale -=0.03;
            if (animTime > 260)
            {
                wasDrag = false;
                checkDrag();
                scale = 1;
                return;
            }
            mapMove((int)(lastChangeX*scale), (int)(lastChangeY*scale));        
        }
    }

    /**
     * The delta is subtracted, so a positive x moves every tile and the buffer content left; drag
     * passes old minus new mouse position, so the map follows the pointer.
     */
    public void mapMove(int x, int y)
    {
        if (getTiles() == null || getTiles().isEmpty()) return;
        for (int i = 0; i < getTiles().size(); i++)
        {
            getTiles().get(i).setPosY(getTiles().get(i).getPosY() - y);
            getTiles().get(i).setPosX(getTiles().get(i).getPosX() - x);
        }
        if (buffer != null) {
            buffer.move(x, y);
        }
    }

    /**
     * Tiles are rendered into the buffer's graphics, not into g, and the result is always false.
     */
    public synchronized boolean Draw(Graphics2D g)
    {
        if (getTiles() == null) return false;
        g.setColor(Color.red);

        for (int i = 0; i < getTiles().size(); i++)
            getTiles().get(i).render(buffer.getGraphics());
        return false;
    }
       
    /**
     * Draws the first active layer's licence text on a white rounded box flush with the
     * bottom-right corner of the visible area. The box bounds are kept in licenceRect for the
     * click test in update, and the caller's colour and font are restored.
     */
    public void drawLicence(Graphics2D g) {
        Layer layer = mapMenu.getActiveLayers().get(0);
        if (layer == null || layer.getLicence().isEmpty()) {
            return;
        }
        String licence = layer.getLicence();
        int width = mAnimator.getVisibleWidth();
        int height = mAnimator.getVisibleHeight();
        Font oldFont = g.getFont();
        FontMetrics fm = g.getFontMetrics();
        int textWidth  = fm.stringWidth(licence);
        int textHeight = fm.getHeight();
        int ascent     = fm.getAscent();
        int pad = 0;
        int rectWidth  = textWidth  + 2 * pad;
        int rectHeight = textHeight + 2 * pad;
        int rectX = width - rectWidth - pad;
        int rectY = height - rectHeight - pad;
        if (licenceRect == null) {
            licenceRect = new java.awt.Rectangle(rectX, rectY, rectWidth, rectHeight);
        }
        else {
            licenceRect.setBounds(rectX, rectY, rectWidth, rectHeight);
        }
        Color oldColor = g.getColor();
        g.setColor(Color.WHITE);
        g.fillRoundRect(rectX, rectY, rectWidth, rectHeight, 8, 8);
        g.setColor(Color.BLACK);
        int textX = rectX + pad;
        int textY = rectY + pad + ascent;
        g.drawString(licence, textX, textY);
        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    /**
     * Reports whether any tile has received a new image since the last call and clears each tile's
     * flag, so every image change is reported once.
     */
    public synchronized boolean tileChange()
    {
        boolean ret = false;
        if (tiles == null) return ret;
        for (int i = 0; i < getTiles().size(); i++)
        {
            if (getTiles().get(i).isImgChange())
            {
                ret = true;
                getTiles().get(i).setImgChange(false);
            }
        }
        FIRST_TILE = tiles.get(0);
        return ret;
    }

    /**
     * Every tile is switched to the current active layers, then the map is marked as changed so
     * that update waits in checkIfLoaded until all tiles have loaded again.
     */
    private void mapSwitch()
    {
        mapMenu.setChange(false);
        for (int i = 0; i < getTiles().size(); i++)
            getTiles().get(i).switchMap(mapMenu.getActiveLayers());
        tilesChange();
    }

    /**
     * The tile-change flag stays set until a caller clears it with setTileChangeFlag.
     */
    private void tilesChange()
    {
        setTileChangeFlag(true);
        setMapChange(true);
        index = 0;
    }
    
    /**
     * Does nothing when dragging is disabled, which also leaves drag false so the release-frame
     * branch never runs.
     */
    private void drag(int x, int y)
    {
        if (!enabledDrag) return;
        drag = true;
        
        int posunX = 0;
        int posunY = 0;
              
        if (oldX != 123456)
        {
            posunX = oldX - x;
            posunY = oldY - y;
        }

        oldX = x;
        oldY = y;

        mapMove(posunX, posunY);

        lastChangeX = posunX;
        lastChangeY = posunY; 
    }

    private void checkDrag()
    {

        if (checkTiles())
            tilesChange();        
    }


    /**
     * A tile is treated as out of view once it lies a full tile past the left or top edge or
     * starts past the right or bottom edge of the animator. It is then passed to the matching
     * replace method with the tile size and the column or row count, and one tile can hit two
     * edges in the same pass.
     */
    private boolean checkTiles()
    {
        MapTile t;
        boolean tileChange = false;
        for (int i = 0; i < getTiles().size(); i++)
        {
            t = getTiles().get(i);
            
            if (t.getPosX() < -256)
            {
                getTiles().get(i).replaceLeft(256, columns);
                tileChange = true;
            }
            if (t.getPosX() > mAnimator.getWidth())
            {
                getTiles().get(i).replaceRight(256, columns);
                tileChange = true;
            }                      
            if (t.getPosY() < -256)
            {
                getTiles().get(i).replaceUp(256,rows);
                tileChange = true;
            }
            if (t.getPosY() > mAnimator.getHeight())
            {
                getTiles().get(i).replaceDown(256, rows);
                tileChange = true;
            }
        }
        return tileChange;
    }

    /**
     * Clears the map-change state only when every tile reports a loaded image; an empty list
     * counts as loaded.
     */
    private void  checkIfLoaded()
    {
        if (tiles == null) return;
        
        boolean loaded = true;
        for (int i = 0; i < getTiles().size(); i++)
        {
            if (!getTiles().get(i).isLoadedImage())        
                loaded = false;    
        }
        if (loaded) {
            setMapChange(false);
            init = false;
        }
    }
        
    /**
     * Turns an absolute level into the step that zoom adds to the current level.
     */
    public void zoomTo(Coordinates c, int z){
        zoom(c, z-getPosZ());
    }
    
    /**
     * Callers zoom and centre from their own threads while the animator walks and rebuilds the
     * grid in update, tileChange and Draw, so all of them hold this manager's lock.
     */
	public synchronized void zoom(Coordinates c, int z)
    {
        double dLat = c.getLat();
        double dLgt = c.getLon();

        // The level is clamped to 5..19. The view is centred on c even when the level stays, so
        // centring at the current level (a step of 0, or +1 at 19) still moves the map.
        int newZoom = Math.min(19, Math.max(5, getPosZ() + z));
		
        // The tile helper must get the new level before the coordinate is turned into map indices
        // below.
        setPosZ(newZoom);
        
        tools.setZoom(getPosZ());
        
        int mapX = tools.gpsToMapX(dLgt);
        int mapY = tools.gpsToMapY(dLat);
        
        int offsetX = tools.getPixelsX(dLgt, mapX, 256);
        int offsetY = tools.getPixelsY(dLat, mapY, 256);
        
        double centerX = mAnimator.getWidth() / 2.0;
        double centerY = mAnimator.getHeight() / 2.0;

        // get current tile matrix dimensions
        final int currentGridWidth = this.columns;
        final int currentGridHeight = this.rows;
        
        // recalculate start map IDs
        int startMapX = mapX - currentGridWidth / 2;
        int startMapY = mapY - currentGridHeight / 2;            

        // recalculate start position; the whole-tile half matches startMapX, so odd grids centre too
        int startPosX = (int) (centerX - offsetX - (currentGridWidth / 2 * 256));
        // Example for 5 columns: startMapX is mapX - 2 and startPosX is centerX - offsetX - 512,
        // so the tile holding c sits at centerX - offsetX and c's pixel lands on centerX.
        int startPosY = (int) (centerY - offsetY - (currentGridHeight / 2 * 256));

        int mpX, mpY;        
        MapTile tmpT;
        ArrayList<MapTile> tileTemp = new ArrayList<MapTile>();                
        for (int i = 0; i < currentGridWidth; i++)
            for (int j = 0; j < currentGridHeight; j++)
            {
                mpX = startMapX + i;
                mpY = startMapY + j;

                // add the tile to the collection
                tmpT = new MapTile(startPosX + (i * 256), startPosY + (j * 256), mpX, mpY, getPosZ(), getMapMenu().getActiveLayers(), imageCache); 
                tileTemp.add(tmpT);
                tmpT = null;
            }
		
        tiles=null;
        tiles = tileTemp;
        FIRST_TILE = tiles.get(0);  
        // The loaders receive the new list; FIRST_TILE is updated first so the static converters
        // see the new grid.
        imageFactory.setTiles(tiles);
    }

    /**
     * Keeps the point under the mouse by reading its coordinate from the old grid and centring the
     * new grid on it. Unlike the coordinate version, it returns without change when the clamped
     * level equals the current one, and it returns when the mouse is over no tile.
     */
    public synchronized void zoom(java.awt.Rectangle mouse, int z)
    {
        if (mouse == null) return;
        MapTile t= getTile(mouse);
        if (t==null) return;
        double dLat = tools.pixelsToLat((int)mouse.getY(), t, true);
        double dLgt = tools.pixelsToLon((int)mouse.getX(), t);
        
        int newZoom = Math.min(19, Math.max(5, getPosZ() + z));

        if (newZoom == getPosZ())
            return;

        setPosZ(newZoom);

        tools.setZoom(getPosZ());

        int mapX = tools.gpsToMapX(dLgt);
        int mapY = tools.gpsToMapY(dLat);

        int offsetX = tools.getPixelsX(dLgt, mapX, 256);
        int offsetY = tools.getPixelsY(dLat, mapY, 256);

        double centerX = mAnimator.getWidth() / 2.0;
        double centerY = mAnimator.getHeight() / 2.0;

        // get current tile matrix dimensions
        final int currentGridWidth = this.columns;
        final int currentGridHeight = this.rows;

        // recalculate start map IDs
        int startMapX = mapX - currentGridWidth / 2;
        int startMapY = mapY - currentGridHeight / 2;            

        // recalculate start position; the whole-tile half matches startMapX, so odd grids centre too
        int startPosX = (int) (centerX - offsetX - (currentGridWidth / 2 * 256));
        int startPosY = (int) (centerY - offsetY - (currentGridHeight / 2 * 256));

        int mpX, mpY;        
        MapTile tmpT;
        ArrayList<MapTile> tileTemp = new ArrayList<MapTile>();
        // The old tiles' images are keyed by "mapX mapY" so each new tile can find its parent one
        // level up.
        HashMap<String, BufferedImage> tmpImages = new HashMap<String, BufferedImage>();
        for (MapTile tile : getTiles()) {
	tmpImages.put(tile.getMapX() + " " + tile.getMapY(), tile.getBfimg());
        }
        
        BufferedImage tmpImg;
        
        for (int i = 0; i < currentGridWidth; i++)
            for (int j = 0; j < currentGridHeight; j++)
            {
                mpX = startMapX + i;
                mpY = startMapY + j;

                // add the tile to the collection
                tmpT = new MapTile(startPosX + (i * 256), startPosY + (j * 256), mpX, mpY, getPosZ(), getMapMenu().getActiveLayers(), imageCache);

                // when zooming in, prefill the tile with the upscaled quarter of its parent tile
                if (z > 0 && !tmpT.isIgnoreForce())
                {                                
                    // Integer halving gives the parent index, and the index parity picks the
                    // quadrant: for tile (137, 86) the parent is (68, 43), odd x and even y take
                    // the top-right 128-pixel square starting at (127, 1).
                    tmpImg = tmpImages.get(mpX/2+ " "+ mpY/2);
                    if (tmpImg == null) {
                        tileTemp.add(tmpT);
                        continue;
                    }   
                    if (mpX % 2 == 0 && mpY % 2 == 0)                  
                        tmpT.setBfimg(resize(tmpImg.getSubimage(1, 1, 128, 128), 256, 256));
                    else if (mpX % 2 == 0 && mpY % 2 != 0)        
                        tmpT.setBfimg(resize(tmpImg.getSubimage(1, 127, 128, 128), 256, 256));
                    else if (mpX % 2 != 0 && mpY % 2 != 0)
                        tmpT.setBfimg(resize(tmpImg.getSubimage(127, 127, 128, 128), 256, 256));
                    else
                        tmpT.setBfimg(resize(tmpImg.getSubimage(127, 1, 128, 128), 256, 256));                   
                }
                tileTemp.add(tmpT);
            }
        
        tiles=null;
        tiles = tileTemp;
        FIRST_TILE = tiles.get(0);  
        imageFactory.setTiles(tiles);
    }  
    
    /**
     * Scales with Image.SCALE_SMOOTH and draws the result onto a new ARGB image of the requested
     * size.
     */
    public static BufferedImage resize(BufferedImage img, int newW, int newH) {  
        Image tmp = img.getScaledInstance(newW, newH, Image.SCALE_SMOOTH);
        BufferedImage dimg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = dimg.createGraphics();
        g2d.drawImage(tmp, 0, 0, null);
        g2d.dispose();

        return dimg;
    }  

    /**
     * Returns the first tile in list order whose 256-pixel square on screen intersects the
     * rectangle, or null.
     */
    public MapTile getTile(java.awt.Rectangle mouse)
    {
        if (tiles ==null) return null;
        java.awt.Rectangle tempR=null;
        for (int i = 0; i < getTiles().size(); i++)
        {
            tempR = new java.awt.Rectangle((int)getTiles().get(i).getPosX(), (int)getTiles().get(i).getPosY(), 256, 256) ;
            if (mouse.intersects(tempR))
                return getTiles().get(i);   
        }
        return null;
    }

    public MapTile getZeroTile()
    {
        if (getTiles() == null) return null;
        return getTiles().get(0);
    }

    /**
     * For a rectangular grid of map indices this ends at the tile with the smallest mapX and mapY,
     * because only that corner is less than or equal on both axes to every other tile; for an
     * empty list it returns null.
     */
    public MapTile getFirstTile()
    {
        int x = Integer.MAX_VALUE;
        int y = Integer.MAX_VALUE;
        
        if (getTiles() == null) return null;
        for (int i = 0; i < getTiles().size(); i++)
            if (getTiles().get(i).getMapX() <=x && getTiles().get(i).getMapY() <=y)
            {
                x = getTiles().get(i).getMapX();
                y = getTiles().get(i).getMapY();
            }
        return getTile(x, y);
    }
    
    private MapTile getTile(int X, int Y)
    {
        if (getTiles() == null) return null;
        for (int i = 0; i < getTiles().size(); i++)
            if (getTiles().get(i).getMapX() == X && getTiles().get(i).getMapY() == Y)
                return getTiles().get(i);
        return null;
    }
    
    public MapMenu getMapMenu()
    {
        return mapMenu;
    }

    public void setMapMenu(MapMenu mapMenu)
    {
        this.mapMenu = mapMenu;
    }


    /**
     * Converts a coordinate to screen pixels through the tile holding it at the current level.
     * When that tile is not in the grid, only X is set to Integer.MIN_VALUE as a marker and Y
     * keeps its old value; c itself is changed and returned.
     */
    public Coordinates CoordinatesToPos(Coordinates c)
    {
        if (c == null) return null;
        int mapX = tools.gpsToMapX(c.getLon());
        int mapY = tools.gpsToMapY(c.getLat()); 
        MapTile t = getTile(mapX, mapY);
        
        
        if (t== null)
        {
            c.setX(Integer.MIN_VALUE);
            return c;
        }
		
        int pxX = tools.getPixelsX(c.getLon(), mapX, 256);
        int pxY = tools.getPixelsY(c.getLat(), mapY, 256);
      
        c.setX((int)t.getPosX()+pxX);
        c.setY((int)t.getPosY()+pxY);
        
        return c;
    }
        
    public int getPosZ()
    {
        return posZ;
    }

    public void setPosZ(int posZ)
    {
        this.posZ = posZ;
    }

    /**
     * Samples the coordinate under pixel (5, 50) and also stores it in the static leftCoords; null
     * when no tile covers that pixel.
     */
    public Coordinates getLeftCoords()
    {
        MapTile tile = null;
        if ((tile = getTile(new java.awt.Rectangle(5, 50, 1, 1))) != null)
            return leftCoords = new Coordinates(tools.pixelsToLat(50, tile, false), tools.pixelsToLon(5, tile));
        else return null;
    }

    /**
     * Samples the coordinate five pixels in from the bottom-right corner of the animator and
     * stores it in rightCoords.
     */
    public Coordinates getRightCoords()
    {
        if (getTile(new java.awt.Rectangle(mAnimator.getWidth() - 5, mAnimator.getHeight() - 5, 1, 1)) != null)
        {
            MapTile t = getTile(new java.awt.Rectangle(mAnimator.getWidth() - 5, mAnimator.getHeight() - 5, 1, 1));
            return rightCoords = new Coordinates(tools.pixelsToLat(mAnimator.getHeight() - 5, t, false), tools.pixelsToLon(mAnimator.getWidth() - 5, t));
        }
        else return null;

    }
    
    public Coordinates getCoords(int x, int y)
    {
        if (getTile(new java.awt.Rectangle(x, y, 1, 1)) != null)
        {
            MapTile t = getTile(new java.awt.Rectangle(x, y, 1, 1));
            return new Coordinates(tools.pixelsToLat(y, t, false), tools.pixelsToLon(x, t));
        }
        else return null;
    }
    
    /**
     * Unlike getCoords, this accepts a null rectangle and looks the tile up only once.
     */
    public Coordinates getMouseCoords(java.awt.Rectangle rec)
    {
        if (rec == null) return null;
        int x = (int)rec.getX();
        int y = (int)rec.getY();
        MapTile t = getTile(rec);
        if (t == null) return null;
            return new Coordinates(tools.pixelsToLat(y, t, false), tools.pixelsToLon(x, t));
    }

    public boolean isEnabledDrag()
    {
        return enabledDrag;
    }

    public void setEnabledDrag(boolean enabledDrag)
    {
        this.enabledDrag = enabledDrag;
    }

    public boolean isMapChange()
    {
        return mapChange;
    }

    public void setMapChange(boolean mapChange)
    {
        this.mapChange = mapChange;
    }
        
    /**
     * Deletes, on a background thread, cached files older than one hour whose names are three
     * dash-separated numbers ending in .png; other files are left, and a failed delete is only
     * reported on standard error.
     */
    private void updateCache() {
        new Thread(() -> {
            ArrayList<File> files = new ArrayList<>();
            FileTools.listCache(Settings.getInstance().getCacheLocation(), files);
            long oneHourMillis = 3600000L;
            long currentTime = System.currentTimeMillis();
            Pattern pattern = Pattern.compile("^\\d+-\\d+-\\d+\\.png$");

            for (File file : files) {
                long diff = currentTime - file.lastModified();
                if (diff > oneHourMillis) {
                    String filename = file.getName();
                    if (pattern.matcher(filename).matches()) {
                        boolean deleted = file.delete();
                        if (!deleted) {
                            System.err.println("Failed to delete file: " + filename);
                        }
                    } 
                }
            }
        }).start();
    }
    
    public static MapTile firstTile() {
        return FIRST_TILE;
    }
    
    /**
     * Treats the point's x as latitude and its y as longitude and returns a new point in screen
     * pixels, or the input itself when there is no grid yet. The position is the first tile's
     * pixel position plus 256 per map-index step and the pixel inside the target tile, all at the
     * first tile's level.
     */
    public static Point2D setCoordinatePosition(Point2D point) {
        if (FIRST_TILE == null) {
            return point;
        }
        int pX = (int) FIRST_TILE.getPosX();
        int pY = (int) FIRST_TILE.getPosY();
        int mX = FIRST_TILE.getMapX();
        int mY = FIRST_TILE.getMapY();
        int z =  FIRST_TILE.getLevel();
        int mapX = Tools.gpsToMapX(point.getY(), z);
        int x = pX + ((mapX - mX) * 256) + Tools.getPixelsX(point.getY(), mapX, 256, z);
        int mapY = Tools.gpsToMapY(point.getX(), z);
        int y = pY + ((mapY - mY) * 256) + Tools.getPixelsY(point.getX(), mapY, 256, z);
        return new Point2D.Double(x, y);
    }
    
    /**
     * Same conversion written into c. Example: first tile at pixel (-100, -40) with indices (68,
     * 43), and a coordinate in tile (70, 44) at pixel (10, 20) inside it, gives x = -100 + 512 +
     * 10 = 422 and y = -40 + 256 + 20 = 236.
     */
    public static void setCoordinatePosition(Coordinates c) {
        if (FIRST_TILE == null) {
            return;
        }
        int pX = (int) FIRST_TILE.getPosX();
        int pY = (int) FIRST_TILE.getPosY();
        int mX = FIRST_TILE.getMapX();
        int mY = FIRST_TILE.getMapY();
        int z =  FIRST_TILE.getLevel();
        int mapX = Tools.gpsToMapX(c.getLon(), z);
        int x = pX + ((mapX - mX) * 256) + Tools.getPixelsX(c.getLon(), mapX, 256, z);
        int mapY = Tools.gpsToMapY(c.getLat(), z);
        int y = pY + ((mapY - mY) * 256) + Tools.getPixelsY(c.getLat(), mapY, 256, z);
        c.setX(x);
        c.setY(y);
    }
    
    public static Coordinates setCoordinateToXY(int x, int y) {
            return new Coordinates(x,y);
    }
    
    /**
     * X is set to Integer.MIN_VALUE first, so when no grid exists c keeps that marker instead of
     * stale values.
     */
    public static void setCoordinatePosition(Coordinates c, boolean check) {
        c.setX(Integer.MIN_VALUE);
        setCoordinatePosition(c);
    }
    
    public boolean isTileChangeFlag()
    {
        return tileChangeFlag;
    }

    public void setTileChangeFlag(boolean tileChangeFlag)
    {
        this.tileChangeFlag = tileChangeFlag;
    }

    public boolean isWasDrag()
    {
        return wasDrag;
    }

    public ArrayList<MapTile> getTiles()
    {
        return tiles;
    }

    public void setTiles(ArrayList<MapTile> tiles)
    {
        this.tiles = tiles;
    }

    public MapOverlay getmOverlay()
    {
        return mOverlay;
    }

    public void setmOverlay(MapOverlay mOverlay)
    {
        this.mOverlay = mOverlay;
    }

    public ZoomMenu getMenu() {
        return menu;
    }

    public GISAnimator getAnimator() {
        return mAnimator;
    }  

    /**
     * Setting this to true makes the next frame without a press run the release branch of update.
     */
    public void setDrag(boolean drag) {
        this.drag = drag;
    }
}
