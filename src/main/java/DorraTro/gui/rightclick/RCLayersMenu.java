/*
 * Context-menu entry that ignores the click position and coordinates and only opens the map layer
 * settings through the animator's map manager.
 */
package DorraTro.gui.rightclick;

import DorraTro.GISAnimator;
import DorraTro.tools.Coordinates;

import java.awt.Rectangle;

public class RCLayersMenu extends RCMenuItem
{
    /** Animator */
    private GISAnimator animator;

    public RCLayersMenu(GISAnimator animator)
    {
        // The entry has no icon, only a label.
        super(null, "Nastavenie vrstiev");
        this.animator = animator;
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
        this.animator.getMapManager().getMapMenu().show();
    }
}
