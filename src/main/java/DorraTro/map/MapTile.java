package DorraTro.map;

import TormeTra.Flags;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * A single 256x256 map tile on screen.
 * Holds the composed tile image, its layer images and optional temporary sub images
 * that are drawn while the full image is not loaded yet.
 */
public class MapTile {


    /**
     * posX/posY are screen pixels and mapX/mapY are tile indices; the replace methods always
     * change both by the same number of tiles.
     */
    private double posX; //Rendering position on screen
    private double posY;
    private int mapX; //Tile coordinates in map space
    private int mapY;
    private int oldMapX=0;
    private int oldMapY=0;
    private int level;

    private boolean subImages=false;
    private boolean loadedText=false;
    private boolean ignoreForce =false;
    private boolean loadedImage=false;
    private boolean imgChange=false;


    private BufferedImage bfimg=null;
    private ArrayList<LayerImage> layers;
    /**
     * Index 0 is top left, 1 top right, 2 bottom left and 3 bottom right, each 128 px apart inside
     * the 256 px tile.
     */
    private ArrayList<BufferedImage> tempSubImages; //Quarter images drawn in a 2x2 grid

    private ArrayList<Layer> origLayers;

    private ImageCache imageCache = null;


    /**
     * initImg runs last because the cache lookup needs mapX, mapY, level and the base layer to be
     * set first.
     */
    public MapTile(double posX, double posY, int mapX, int mapY, int level, ArrayList<Layer> layer, ImageCache cache) {

        origLayers=layer;
        imageCache = cache;

        initLayers(layer);

        setPosX(posX);
        setPosY(posY);
        setMapX(mapX);
        setMapY(mapY);
        setLevel(level);

        initImg();
    }

    private void initLayers(ArrayList<Layer> layer){
        // With a null list the layers stay unset, and getMap returns null.
        if(layer==null) return;
        setLayers(new ArrayList<>());
        for(int i=0;i<layer.size();i++){
            getLayers().add(new LayerImage(layer.get(i),null,this));

        }
    }

    /**
     *  Checks if you already have an image in the image cache
     *  If so, use it
     */
    private void initImg() {

        // Without a cache the tile stays blank until an image is set from outside.
        if (imageCache==null) return;

        BufferedImage img = imageCache.getImageFromCache(mapX, mapY, level, getMap());
        // if its null then you just leave the tile image blank (as it is by default)
        if (img == null) {
            return;
        }
        // A cached image becomes the base layer and the composed image, and ignoreForce is set
        // true only in that case.
        layers.get(0).setImage(img);
        paintLayer(0);
        ignoreForce =true;
    }

    /**
     * Rebuilds the layers from the original layer list and reloads the image from the cache
     */
    public void reset() {
        initLayers(origLayers);
        initImg();
    }

    /*
        Moves the tile by the given number of columns in positive x direction
     */
    public void replaceLeft(int tileSize, int add){
            // Example: tileSize 256 and add 3 move posX by +768 and mapX by +3.
            posX += add * tileSize;
            mapX+=add;
            resetTile();
    }

    /*
    Moves the tile by the given number of columns in negative x direction
     */
    public void replaceRight(int tileSize, int add){
            posX -= add * tileSize;
            mapX-=add;
            resetTile();
    }

    /*
    Moves the tile by the given number of rows in positive y direction
     */
    public void replaceUp(int tileSize, int add){
            posY += add * tileSize;
            mapY+=add;
            resetTile();
    }

    /*
    Moves the tile by the given number of rows in negative y direction
     */
    public void replaceDown(int tileSize, int add){
            posY -= add * tileSize;
            mapY-=add;
            resetTile();
    }


    /**
     * Quarter images are dropped first so render cannot show quarters of the previous cell, and
     * layer images are cleared before the cache lookup so old layers are not composed onto the new
     * base.
     */
    private void resetTile() {
        resetSubImages();
        resetLayers();
        setImageFromCache();

    }
    private void resetLayers() {
        for(int i=0;i<layers.size();i++) layers.get(i).setImage(null);

    }

    /*
        Search in current cache is there is an image for this mapx mapy and level
        if yes set over it and then repaint overlay layers
     */
    public void setImageFromCache(){
        // Both are cleared before the lookup, so on a cache miss the tile renders as a white
        // square. Unlike initImg, this needs a non-null imageCache.
        ignoreForce =false;
        bfimg=null;
        BufferedImage img = imageCache.getImageFromCache(mapX, mapY, level, getMap());
        // if its null then you just leave the tile image blank (as it is by default)
        if (img == null) {
            return;
        }
        layers.get(0).setImage(img);
        paintLayer(0);
        ignoreForce =true;
    }
    public void resetSubImages(){
        subImages=false;
        tempSubImages=null;
    }

    public ArrayList<BufferedImage> getTempSubImages() {
        return tempSubImages;
    }

    public BufferedImage getSubImage(int i){
        if(tempSubImages==null) return null;
        return tempSubImages.get(i);
    }
    /**
     *  @param tempSubImages the temporary images drawn until the full image is loaded.
     */
    public void setTempSubImages(ArrayList<BufferedImage> tempSubImages) {
        //Create only temp images if there is no permanent one
        if (getBfimg() != null) return;
        //Important otherwise no temp images will be called in render
        setSubImage(true);
        this.tempSubImages = tempSubImages;
    }

    public void render(Graphics2D g){
        // The white fill is drawn before the bounds check, so tiles without an image are filled
        // even when off screen.
        if (bfimg==null){
            g.setColor(Color.white);
            g.fillRect((int)posX, (int)posY,256,256);
            return;
        }

        // Tiles are culled against a fixed 1920x1080 area with one tile of margin on the left and
        // top.
        if(posX<-256) return;
        if(posY<-256) return;
        if(posX>1920) return;
        if(posY>1080) return;
        // Quarters are drawn only while subImages is true and loadedImage is false; any missing
        // quarter is skipped.
        if(loadedImage || !subImages) {

            g.drawImage(bfimg, (int) getPosX(), (int) getPosY(), null);

        }
        else
        {
            if (getSubImage(0)!=null) g.drawImage(tempSubImages.get(0), (int) getPosX(), (int) getPosY(), null);
            if (getSubImage(1)!=null) g.drawImage(tempSubImages.get(1), (int) getPosX()+128, (int) getPosY(), null);
            if (getSubImage(2)!=null) g.drawImage(tempSubImages.get(2), (int) getPosX(), (int) getPosY()+128, null);
            if (getSubImage(3)!=null) g.drawImage(tempSubImages.get(3), (int) getPosX()+128, (int) getPosY()+128, null);
        }
        // The overlay below is drawn only when Flags.DEBUG_MAP is set.
        if(!Flags.DEBUG_MAP) return;
        g.setColor(Color.BLACK);
        g.drawString(mapX+" "+mapY, (int)posX, (int)posY);
        g.drawRect((int)posX, (int)posY,256,256);
        g.drawString("ok", (int)posX+90, (int)posY);
        g.drawString(ignoreForce+"", (int)posX+130, (int)posY);
        g.drawString(loadedImage+"", (int)posX+170, (int)posY);
        g.drawString((bfimg==null)+"", (int)posX+170, (int)posY-50);
        g.drawString(subImages+"", (int)posX+170, (int)posY-80);
    }

    public void setSubImage(boolean b){
        subImages=b;
    }

    /*
        Rebuilds the layers from the given layer list and reloads the image from the cache
     */
    public void switchMap(ArrayList<Layer> layers) {
        initLayers(layers);
        setImageFromCache();

    }


    /**
     * A given image is used directly as the composed image. Only a null image triggers a cache
     * lookup. imgChange is set in both cases.
     */
    public void reset(int x, int y, int mapX, int mapY, int level, BufferedImage img) {
        posX=x;
        posY=y;
        this.mapX=mapX;
        this.mapY=mapY;
        bfimg=img;
        this.level=level;
        imgChange=true;
        if(img==null){
            setImageFromCache();
        }
    }


    public double getPosX() {
        return posX;
    }

    public void setPosX(double posX) {
        this.posX = posX;
    }

    public double getPosY() {
        return posY;
    }

    public void setPosY(double posY) {
        this.posY = posY;
    }

    public int getMapX() {
        return mapX;
    }

    public void setMapX(int mapX) {
        this.mapX = mapX;
    }

    public int getMapY() {
        return mapY;
    }

    public void setMapY(int mapY) {
        this.mapY = mapY;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The base map is always the layer at index 0.
     */
    public Layer getMap() {
        if(getLayers()==null) return null;
        return getLayers().get(0).getLayer();
    }

    /**
     * This appends a layer and leaves index 0, the base map, as it is.
     */
    public void setMap(Layer map) {
        getLayers().add(new LayerImage(map,null,this));
    }

    public boolean isSubImages() {
        return subImages;
    }

    public void setSubImages(boolean subImages) {
        this.subImages = subImages;
    }

    public boolean isLoadedText() {
        return loadedText;
    }

    public void setLoadedText(boolean loadedText) {
        this.loadedText = loadedText;
    }

    public boolean isIgnoreForce() {
        return ignoreForce;
    }

    public void setIgnoreForce(boolean ignoreForce) {
        this.ignoreForce = ignoreForce;
    }

    public void setImg(BufferedImage img) {
        bfimg=img;
    }

    public BufferedImage getBfimg() {
        return bfimg;
    }

    public void setBfimg(BufferedImage bfimg) {
        this.bfimg = bfimg;
    }

    public boolean isLoadedImage() {
        return loadedImage;
    }

    public void setLoadedImage(boolean loadedImage) {
        this.loadedImage = loadedImage;
    }

    public int getOldMapX() {
        return oldMapX;
    }

    public void setOldMapX(int oldMapX) {
        this.oldMapX = oldMapX;
    }

    public int getOldMapY() {
        return oldMapY;
    }

    public void setOldMapY(int oldMapY) {
        this.oldMapY = oldMapY;
    }

    public void paintLayer(int layer){
        // Layer 0 replaces the composed image with the base layer image; higher layers are drawn
        // on top of whatever is composed now.
        if(layer==0){
            bfimg=getLayers().get(layer).getImage();
        }
        if(bfimg==null) return;
        if(getLayers().size()<=layer) return;
        // Higher layers are drawn on a copy, so the base layer image itself stays as loaded.
        if(layer>0 && bfimg==getLayers().get(0).getImage()) bfimg=copy(bfimg);
        Graphics2D g=(Graphics2D)bfimg.getGraphics();
        g.drawImage(getLayers().get(layer).getImage(),0,0,null);
        g.dispose();
        getLayers().get(layer).setVisible(true);
        setImgChange(true);
    }

    /*
        Have to be repainted in case base layer has changed. If not just call paintLayer
     */
    public void repaintLayers(){
        // Composition restarts from the base image, and every higher layer is drawn on a copy of it
        // in list order.
        if(getLayers().get(0).getImage()==null) return;
        bfimg=getLayers().get(0).getImage();
        if(getLayers().size()==1) return;
        bfimg=copy(bfimg);
        Graphics2D g=(Graphics2D)bfimg.getGraphics();
        for(int i=1;i<getLayers().size();i++){
            g.drawImage(getLayers().get(i).getImage(),0,0,null);
        }
        g.dispose();
    }
    private static BufferedImage copy(BufferedImage img){
        return new BufferedImage(img.getColorModel(), img.copyData(null), img.isAlphaPremultiplied(), null);
    }
    public void addLayer(LayerImage layer){
        getLayers().add(layer);
    }
    public void removeLayer(String name){
        // The search starts at 1, so the base layer is never removed by name; the tile is
        // recomposed only when the removed layer was visible.
        for(int i=1;i<getLayers().size();i++){
            if(getLayers().get(i).getLayer().getName().equals(name)){
                boolean state=getLayers().get(i).isVisible();
                getLayers().remove(i);
                if(state){
                    repaintLayers();
                }
            }
        }
    }
    public ArrayList<LayerImage> getLayers() {
        return layers;
    }

    public void setLayers(ArrayList<LayerImage> layers) {
        this.layers = layers;
    }

    public boolean isImgChange() {
        return imgChange;
    }

    public void setImgChange(boolean imgChange) {
        this.imgChange = imgChange;
    }
}
