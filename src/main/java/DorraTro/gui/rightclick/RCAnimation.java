package DorraTro.gui.rightclick;

import TormeTra.AnimItem;

import DorraTro.tools.Coordinates;

import java.awt.Rectangle;

public class RCAnimation extends RCMenuItem
{
    /** Animacia */
    private AnimItem anim;

    /**
     * Konstruktor pre pravouselne menu animacie
     */
    public RCAnimation(AnimItem anim)
    {
        // The label is fixed when the item is built. RightClickMenu builds a new item on every
        // right click, so the label matches the current follow state.
        super(null, (anim.isFollowed()) ? "Zrušiť sledovanie" : "Sledovať");
        this.anim = anim;
    }

    /**
     * Event kliknutia na polozku
     *
     * @param r
     */
    @Override
    public void click(Rectangle r, Coordinates c, int x, int y)
    {
        this.anim.setFollowed(!this.anim.isFollowed());
    }
}
