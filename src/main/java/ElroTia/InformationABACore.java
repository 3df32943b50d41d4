/*
 * Prints a fixed licence banner to standard output once, using a static flag so that repeated
 * calls to Check stay silent after the first.
 */
package ElroTia;

public final class InformationABACore {
    /**
     * Metóda vypíše informácie o kniznici ABACore
     * nastaví atribút bannerPrinted na true
     * Ak je bannerPrinted == True, tak sa správy nevypisujú
     */
    private static boolean bannerPrinted = false;
    /**
     * Any number of calls is allowed; only a call made while the flag is still false prints
     * anything.
     */
    public static void Check() {
        if (!bannerPrinted) {
            System.out.println("");
            System.out.println("*******************************");
            System.out.println("**      © ORG XY 2025        **");
            System.out.println("**       ABACore 4.0         **");
            System.out.println("** Knižnica môže byť použitá **");
            System.out.println("** iba pre výučbu na ORG XY. **");
            System.out.println("**                           **");
            System.out.println("** Vývoj: Adam Novák         **");
            System.out.println("**        Boris Kráľ         **");
            System.out.println("**        Cyril Malý         **");
            System.out.println("**        Dávid Veľký        **");
            System.out.println("**        Emil Tichý         **");
            System.out.println("*******************************");
            System.out.println("");
            // The flag is set only after every line has been printed, so if printing throws, the
            // flag stays false and the next call tries the whole banner again.
            bannerPrinted = true;
        }
    }
}
