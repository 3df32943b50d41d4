package DorraTro.gui.rightclick;

import DorraTro.map.PointsManager;
import DorraTro.tools.Coordinates;

import java.awt.Rectangle;

public class RCAddPoint extends RCMenuItem
{
    /** Spravca bodov */
    private PointsManager manager;

    /**
     * Konstruktor pridania noveho bodu
     *
     * @param manager
     */
    public RCAddPoint(PointsManager manager)
    {
        super(null, "Pridať vlastný bod");
        this.manager = manager;
    }

    /**
     * Event kliknutia na polozku
     *
     * @param r
     */
    @Override
    public void click(Rectangle r, Coordinates c, int x, int y)
    {
        // The point is stored in the manager first and then shown in its GUI. c is the coordinate
        // under the menu anchor.
        this.manager.addPoint(c);
        this.manager.getGui().addPoint(c);
    }
}
