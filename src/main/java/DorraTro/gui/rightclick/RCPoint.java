package DorraTro.gui.rightclick;

import DorraTro.tools.Coordinates;

import java.awt.Rectangle;

public class RCPoint extends RCMenuItem
{
    // TODO Menu pre bod

    /**
     * Konstruktor polozky
     *
     * @param c
     */
    public RCPoint(Coordinates c)
    {
        // TODO Menu pre bod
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
        // TODO Menu pre bod
    }
}
