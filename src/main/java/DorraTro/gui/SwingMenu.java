package DorraTro.gui;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Common window of the map's dialogs. Closing it only hides it, so it can be shown again.
 */
public class SwingMenu extends JFrame {

    public SwingMenu(String title) {
        super(title);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    }

    /**
     * Shows the window and brings it to the front.
     */
    public void showMenu() {
        setVisible(true);
        toFront();
    }
}
