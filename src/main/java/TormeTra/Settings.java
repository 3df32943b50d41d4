package TormeTra;

import DorraTro.gui.SettingsMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Singleton holding the application settings, persisted as key=value lines in settings.ini under
 * the files location. The animation-stats, warnings and queue-exception options live in static
 * Flags fields rather than here, but are saved and loaded with the rest.
 */
public class Settings {
	
	/** The single instance. */
	private static Settings single_instance = null; 
  
    /** The cache disk. */
	private boolean cacheDisk = true;
    
    /** The cache memory. */
    private boolean cacheMemory = false;
    
    /** The limit cache. */
    private boolean limitCache = false;
    
    /** The threads. */
    private int threads = 10;
    
    /** The cache size. */
    private int cacheSize = 1000;
    
    /** The max fps. */
    private int maxFps = -1;
    
    /** The graphic change. */
    private boolean graphicChange = false;
    
    /** The init. */
    private boolean init = false;
    
    /** The grey. */
    private boolean grey = false;
    
    /** The brightness. */
    private double brightness = 1.2;
    
    /** The hide menu. */
    private boolean hideMenu = true;
    
    /** The default location. */
    private File defaultLocation = new File("");
    
    /** The layers location. */
    private File layersLocation = new File(defaultLocation.getAbsolutePath()  + File.separator + "vrstvy.txt");
    
    /** The sec layers location. */
    private File secLayersLocation = new File(defaultLocation.getAbsolutePath() +  File.separator + "vrstvy2.txt");
    
    /** The settings location. */
    private File settingsLocation = new File(defaultLocation.getAbsolutePath() +  File.separator + "settings.ini");
    
    /** The cache location. */
    private File cacheLocation = new File(System.getProperty("user.home"), ".animator/cache/tiles");
    
    /** The show grid. */
    private boolean showGrid = false;
    
    /** The show anim paths. */
    private boolean showAnimPaths = false;
    
    /** The show anim paths on hover. */
    private boolean showAnimPathsOnHover = false;
    
    /** The update map. */
    private boolean updateMap = false;
        
    /** The gui. */
    private SettingsMenu gui;

	/**
	 * Field initializers have already run, so settingsLocation points into the working directory
	 * (new File("") resolves there). The default cache directory is created before loading, so it
	 * exists even when the file has no cache_dir entry.
	 */
	private Settings() {
		setCacheLocation(cacheLocation);
		loadSettings(settingsLocation);
	}

	
    /**
     * Gets the single instance of Settings.
     *
     * @return single instance of Settings
     */
	public static Settings getInstance()
    {
        // Created lazily on the first call, which also loads settings.ini.
        if (single_instance == null)
            single_instance = new Settings(); 
  
        return single_instance; 
    }
	
	/**
	 * Gets the threads.
	 *
	 * @return the threads
	 */
	public int getThreads() {
		return threads;
	}

	/**
	 * Sets the threads.
	 *
	 * @param threads the threads to set
	 */
	public void setThreads(int threads) {
		this.threads = threads;
	}

	/**
	 * Gets the menu.
	 *
	 * @return the menu
	 */
	public SettingsMenu getMenu() {
		if(gui == null) {
			gui = new SettingsMenu();
		}
		return gui;
	}

	/**
	 * Checks if is limit cache.
	 *
	 * @return the limitCache
	 */
	public boolean isLimitCache() {
		return limitCache;
	}

	/**
	 * Sets the limit cache.
	 *
	 * @param limitCache the limitCache to set
	 */
	public void setLimitCache(boolean limitCache) {
		this.limitCache = limitCache;
	}
	
	/**
	 * Saves the settings to the settings file.
	 */
	public void save() {
		  try (FileWriter myWriter = new FileWriter(settingsLocation)) {
		      // Overwrites the whole file. Each key must match one parsed in loadSettings. Grey,
		      // brightness, hide menu, init, update map and graphic change are not written, so
		      // they revert to their defaults on the next start.
		      myWriter.write("disk_caching=" + this.cacheDisk + "\n");		    		
		      myWriter.write("memory_caching=" + this.cacheMemory + "\n");	
		      myWriter.write("threads=" + this.threads + "\n");		    		
		      myWriter.write("cache_dir=" + this.cacheLocation.getAbsolutePath() + "\n");	
		      myWriter.write("limit_cache=" + this.limitCache + "\n");
		      myWriter.write("limit_size=" + this.cacheSize + "\n");
		      myWriter.write("max_fps=" + this.maxFps + "\n");
		      myWriter.write("debug_grid=" + this.showGrid + "\n");
		      myWriter.write("debug_path=" + this.showAnimPaths + "\n");
		      myWriter.write("debug_path_hover=" + this.showAnimPathsOnHover + "\n");
		      // Written from the current static Flags values, not from fields of this object.
		      myWriter.write("debug_anim=" + Flags.DEBUG_ANIM + "\n");
		      myWriter.write("show_warnings=" + Flags.SHOW_WARNING + "\n");
		      myWriter.write("ignore_queue_exceptions=" + Flags.IgnoreQueueExceptions + "\n");
		} catch (IOException e) {
		      e.printStackTrace();
		}
	}
	
	/**
	 * Checks if is show anim paths.
	 *
	 * @return the showAnimPaths
	 */
	public boolean isShowAnimPaths() {
		return showAnimPaths;
	}

	/**
	 * Sets the show anim paths.
	 *
	 * @param showAnimPaths the showAnimPaths to set
	 */
	public void setShowAnimPaths(boolean showAnimPaths) {
		this.showAnimPaths = showAnimPaths;
	}

	/**
	 * Checks if is show anim paths on hover.
	 *
	 * @return the showAnimPathsOnHover
	 */
	public boolean isShowAnimPathsOnHover() {
		return showAnimPathsOnHover;
	}

	/**
	 * Sets the show anim paths on hover.
	 *
	 * @param showAnimPathsOnHover the showAnimPathsOnHover to set
	 */
	public void setShowAnimPathsOnHover(boolean showAnimPathsOnHover) {
		this.showAnimPathsOnHover = showAnimPathsOnHover;
	}

	/**
	 * Checks if is show anim stats.
	 *
	 * @return the showAnimStats
	 */
	public boolean isShowAnimStats() {
		// No field of its own; this reads and writes the shared Flags.DEBUG_ANIM.
		return Flags.DEBUG_ANIM;
	}

	/**
	 * Sets the show anim stats.
	 *
	 * @param showAnimStats the showAnimStats to set
	 */
	public void setShowAnimStats(boolean showAnimStats) {
		Flags.DEBUG_ANIM = showAnimStats;
	}
	
	public void setShowWarnings(boolean show) {
		Flags.SHOW_WARNING  = show;
	}
	
	public void setIgnoreQueueExceptions(boolean ignore) {
		Flags.IgnoreQueueExceptions  = ignore;
	}

	/**
	 * Gets the cache size.
	 *
	 * @return the cacheSize
	 */
	public int getCacheSize() {
		return cacheSize;
	}

	/**
	 * Sets the cache size.
	 *
	 * @param cacheSize the cacheSize to set
	 */
	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}

	/**
	 * Gets the cache location.
	 *
	 * @return the cacheLocation
	 */
	public String getCacheLocation() {
		return cacheLocation.getAbsolutePath();
	}

	/**
	 * Sets the cache location.
	 *
	 * @param cacheUrl the path of the cache directory
	 */
	public void setCacheLocation(String cacheUrl) {
		// Creates the directory tree if it is missing, then stores the path.
		File f = new File(cacheUrl);
		if(!f.exists()) {
			f.mkdirs();
		}
		this.cacheLocation = f;
	}

	/**
	 * Checks if is graphic change.
	 *
	 * @return the graphicChange
	 */
	public boolean isGraphicChange() {
		return graphicChange;
	}

	/**
	 * Sets the graphic change.
	 *
	 * @param graphicChange the graphicChange to set
	 */
	public void setGraphicChange(boolean graphicChange) {
		this.graphicChange = graphicChange;
	}
	
	/**
	 * Gets the max fps.
	 *
	 * @return the maxFps
	 */
	public int getMaxFps() {
		return maxFps;
	}

	/**
	 * Sets the max fps.
	 *
	 * @param maxFps the maxFps to set
	 */
	public void setMaxFps(int maxFps) {
		// graphicChange is only ever set here when the value actually differs. Clearing it is left
		// to callers through setGraphicChange(false). Loading a saved max_fps other than -1
		// therefore marks a graphic change at startup.
		if(this.maxFps != maxFps) {
			this.graphicChange = true;
		}
		this.maxFps = maxFps;
	
	}
	
	/**
	 * Refresh gui.
	 */
	public void refreshGui() {
		// Requires the menu to exist already, via getMenu or showMenu. gui is still null before
		// that.
		gui.refresh();
	}
	
	/**
	 * Show menu.
	 */
	public void showMenu() {
		if(gui == null) {
			gui = new SettingsMenu();
		}
		gui.refresh();
		gui.setVisible(true);
	}

	/**
	 * Checks if is init.
	 *
	 * @return the init
	 */
	public boolean isInit() {
		return init;
	}

	/**
	 * Sets the init.
	 *
	 * @param init the init to set
	 */
	public void setInit(boolean init) {
		this.init = init;
	}

	/**
	 * Load settings.
	 *
	 * @param f the settings file
	 */
	public void loadSettings(File f) {
		// A null or missing file falls back to settingsLocation. If that is missing too, the
		// current values are kept unchanged.
		if(f == null || !f.exists()) {
			f = new File(getSettingsLocation().getAbsolutePath());
			if(!f.exists()) {
				return;
			}
		}
		try (BufferedReader br = new BufferedReader(new FileReader(f))) {
		    String line = null;
		    while(( line = br.readLine()) != null)
		    {
		    	// Lines are split on '='. For example, "threads=8" gives ["threads", "8"].
		    	// "threads=" splits to a single element and is skipped. Unknown keys are ignored,
		    	// and a later line for the same key overrides an earlier one.
		    	if(!line.isEmpty()) {
		    		String[] keyValue = line.split("=");
		    		if(keyValue.length < 2) {
		    			continue;
		    		}
		    		// Kept per line so a bad number (NumberFormatException) drops only that entry.
		    		try {
			    		if(keyValue[0].equals("disk_caching")) {
				    			// Only the exact text "true" enables a flag. Anything else,
				    			// including "TRUE", sets it to false.
				    			this.setCacheDisk(keyValue[1].equals("true"));
			    		}	
			    		if(keyValue[0].equals("memory_caching")) {
			    			this.setCacheMemory(keyValue[1].equals("true"));
			    		}	
			    		if(keyValue[0].equals("threads")) {
			    			this.setThreads(Integer.parseInt(keyValue[1]));
			    		}	
			    		if(keyValue[0].equals("limit_cache")) {
			    			this.setLimitCache(keyValue[1].equals("true"));
			    		}	
			    		if(keyValue[0].equals("threads")) {
			    			this.setThreads(Integer.parseInt(keyValue[1]));
			    		}	
			    		if(keyValue[0].equals("limit_size")) {
			    			this.setCacheSize(Integer.parseInt(keyValue[1]));
			    		}	
			    		if(keyValue[0].equals("cache_dir")) {
			    			// The File overload also creates the directory if needed.
			    			this.setCacheLocation(new File(keyValue[1]));
			    		}	
			    		if(keyValue[0].equals("max_fps")) {
			    			this.setMaxFps(Integer.parseInt(keyValue[1]));
			    		}	
			    		if(keyValue[0].equals("debug_grid")) {
			    			this.setShowGrid(keyValue[1].equals("true"));
			    		}	
			    		if(keyValue[0].equals("debug_path")) {
			    			this.setShowAnimPaths(keyValue[1].equals("true"));
			    		}	
			    		if(keyValue[0].equals("debug_path_hover")) {
			    			this.setShowAnimPathsOnHover(keyValue[1].equals("true"));
			    		}	
			    		if(keyValue[0].equals("debug_anim")) {
			    			this.setShowAnimStats(keyValue[1].equals("true"));
			    		}	
			    		if(keyValue[0].equals("show_warnings")) {
			    			this.setShowWarnings(keyValue[1].equals("true"));
			    		}	
			    		if(keyValue[0].equals("ignore_queue_exceptions")) {
			    			this.setIgnoreQueueExceptions(keyValue[1].equals("true"));
			    		}	
		    		}catch(Exception e) {
		    			e.printStackTrace();
		    		}
		    	}
		    }
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks if is grey.
	 *
	 * @return the grey
	 */
	public boolean isGrey() {
		return grey;
	}

	/**
	 * Gets the brightness.
	 *
	 * @return the brightness
	 */
	public double getBrightness() {
		return brightness;
	}

	/**
	 * Sets the grey.
	 *
	 * @param grey the grey to set
	 */
	public void setGrey(boolean grey) {
		this.grey = grey;
	}

	/**
	 * Sets the brightness.
	 *
	 * @param brightness the brightness to set
	 */
	public void setBrightness(double brightness) {
		this.brightness = brightness;
	}

	/**
	 * Checks if is update map.
	 *
	 * @return the updateMap
	 */
	public boolean isUpdateMap() {
		return updateMap;
	}

	/**
	 * Sets the update map.
	 *
	 * @param updateMap the updateMap to set
	 */
	public void setUpdateMap(boolean updateMap) {
		this.updateMap = updateMap;
	}

	/**
	 * Checks if is hide menu.
	 *
	 * @return the hideMenu
	 */
	public boolean isHideMenu() {
		return hideMenu;
	}

	/**
	 * Sets the hide menu.
	 *
	 * @param hideIcons the hideMenu to set
	 */
	public void setHideMenu(boolean hideIcons) {
		this.hideMenu = hideIcons;
	}

	/**
	 * Gets the files location.
	 *
	 * @return the defaultLocation
	 */
	public File getFilesLocation() {
		return defaultLocation;
	}

	/**
	 * Sets the files location.
	 *
	 * @param defaultLocation the defaultLocation to set
	 */
	public void setFilesLocation(File defaultLocation) {
		// The layer files and settings.ini are rederived from the new base directory, then
		// settings are reloaded from there. Keys absent from the new file keep their current
		// values.
		this.defaultLocation = defaultLocation;
		
		layersLocation = new File(defaultLocation.getAbsolutePath()  + File.separator + "vrstvy.txt");
		secLayersLocation = new File(defaultLocation.getAbsolutePath() +  File.separator + "vrstvy2.txt");
		settingsLocation = new File(defaultLocation.getAbsolutePath() +  File.separator + "settings.ini");
		
		loadSettings(settingsLocation);
	}

	/**
	 * Checks if is cache disk.
	 *
	 * @return the cacheDisk
	 */
	public boolean isCacheDisk() {
		return cacheDisk;
	}

	/**
	 * Checks if is cache memory.
	 *
	 * @return the cacheMemory
	 */
	public boolean isCacheMemory() {
		return cacheMemory;
	}

	/**
	 * Gets the layers location.
	 *
	 * @return the layersLocation
	 */
	public File getLayersLocation() {
		return layersLocation;
	}

	/**
	 * Gets the sec layers location.
	 *
	 * @return the secLayersLocation
	 */
	public File getSecLayersLocation() {
		return secLayersLocation;
	}

	/**
	 * Gets the settings location.
	 *
	 * @return the settingsLocation
	 */
	public File getSettingsLocation() {
		return settingsLocation;
	}

	/**
	 * Checks if is show grid.
	 *
	 * @return the showGrid
	 */
	public boolean isShowGrid() {
		return showGrid;
	}

	/**
	 * Unlike getMenu, this does not create the menu and can return null.
	 */
	public SettingsMenu getGui() {
		return gui;
	}

	public void setCacheDisk(boolean cacheDisk) {
		this.cacheDisk = cacheDisk;
	}

	public void setCacheMemory(boolean cacheMemory) {
		this.cacheMemory = cacheMemory;
	}

	/**
	 * Directories are created after assignment. The path is stored even if mkdirs fails.
	 */
	public void setCacheLocation(File cacheLocation) {
		this.cacheLocation = cacheLocation;
		if(!cacheLocation.exists()) {
			cacheLocation.mkdirs();
		}
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}
}
