package DorraTro.gui.rightclick;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Called for each right click with the pointer rectangle. Implementations return extra menu items;
 * null is accepted and ignored.
 */
public interface RightClick
{
    /**
     * Event pravoveho kliknutia
     *
     * @param position
     *
     * @return  Vracia nove polozky kontextoveho menu
     */
    public ArrayList<RCMenuItem> rigthClick(Rectangle position);
}
