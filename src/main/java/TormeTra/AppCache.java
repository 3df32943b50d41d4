/*
 * Keeps one lazily created instance that holds a Color cache keyed by hex string and a shared
 * ImageCache. getColor hands back the same Color object for repeated r, g, b values.
 */
package TormeTra;

import DorraTro.map.ImageCache;

import java.awt.Color;
import java.util.HashMap;

public class AppCache {

    private static AppCache single_instance = null; 
    
    private HashMap<String, Color> colorChache;
    
    private ImageCache imageCache;
	
    private AppCache(){
        colorChache = new HashMap<String, Color>(50);
        imageCache = new ImageCache();
    } 
    
    public static AppCache getInstance() 
    { 
        if (single_instance == null) 
            single_instance = new AppCache(); 
  
        return single_instance; 
    }
    
    public void addColor(Color color){     
        // The key has no alpha, so colours that differ only in alpha share a key and the later one
        // replaces the earlier.
        colorChache.put(String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()), color);            
    }
    
    public Color getColor(int r, int g, int b){
        
        // For example (255, 0, 16) gives the key "#ff0010".
        String hex = String.format("#%02x%02x%02x", r,g,b);
        Color c = colorChache.get(hex);
        // On a miss an opaque Color is created and cached for later calls.
        if(c == null){
            c = new Color(r,g,b);
            colorChache.put(hex, c);
        }
        return c;
    }  
    
    public ImageCache getImageCache(){
        return this.imageCache;
    }
}
