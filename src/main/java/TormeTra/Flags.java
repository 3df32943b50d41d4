package TormeTra;

/**
 * Definice globálních vlajek animátoru
 */
public class Flags {
    // Vlajky pro debug
    public static boolean DEBUG_LOG = false;
    public static boolean DEBUG_MAP = false;
    /**
     * These are plain mutable statics read at each use, so switching DEBUG_BFILE changes
     * BinaryFile output from its next check on.
     */
    public static boolean DEBUG_BFILE = false;
    public static boolean DEBUG_ANIM = false;
    public static boolean DEBUG_QUEUE = false;
    public static boolean DEBUG_PATH = false;
    public static boolean DEBUG_OSM = false;

    // zobrazení varovéno okna, zda chce uživatel přehrát omezené animace a nebo detailní animace
    public static boolean SHOW_WARNING = true;

    /**
     * Vlajka pro ignorování vyjímky, která se vyhazuje při zahazovaní události
     * kvůli tomu, že vytížení animační fronty je vysoké. Lze ji nastavit na
     * true, pokud nám nevadí, že nevidíme prostě vše.
     */
    public static boolean IgnoreQueueExceptions = false;
}
