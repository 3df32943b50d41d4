/*
 * Context-menu entry that places the clicked point's latitude and longitude on the system
 * clipboard as text and then shows an info alert.
 */
package DorraTro.gui.rightclick;

import DorraTro.tools.AlertType;
import DorraTro.tools.Coordinates;
import DorraTro.tools.DrawTools;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

public class RCCopyCoords extends RCMenuItem
{
    /**
     * Konstruktor pre skopirovanie suradnic
     */
    public RCCopyCoords()
    {
        super(null, "Skopírovať súradnice");
    }

    /**
     * Event kliknutia
     *
     * @param r
     * @param c
     * @param x
     * @param y
     */
    @Override
    public void click(Rectangle r, Coordinates c, int x, int y)
    {
        // The text is formatted as "lat, lon"; for example, lat 48.15 and lon 17.1 become "48.15,
        // 17.1".
        String myString = c.getLat() + ", " + c.getLon();
        StringSelection stringSelection = new StringSelection(myString);
        Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
        // A null owner means nothing is notified when another program later replaces the clipboard
        // contents.
        clpbrd.setContents(stringSelection, null);

        DrawTools.getInstance().addAlert("Súradnice skopírované", AlertType.INFO);
    }
}
