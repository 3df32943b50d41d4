package DorraTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DorraTro.gui.PointsMenu;
import DorraTro.map.MapManager;
import DorraTro.map.PointsManager;
import DorraTro.tools.CoordinateInfo;
import DorraTro.tools.Coordinates;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Job 3: points typed in the points window and added or copied from the right-click menu. */
class GisPointsTest extends MapTest {

    @Test
    void pointsFromTheWindowAreDrawnAndTheRightClickMenuAddsAndCopiesCoordinates() throws Exception {
        GISAnimator a = map.show();
        PointsManager points = a.getPointsManager();
        MapManager m = a.getMapManager();
        List<JButton> toolbar = map.toolbar();
        a.centerMapToCoords(48.1, 17.1, 10);

        MapTestSupport.onEdt(() -> toolbar.get(4).doClick());
        PointsMenu gui = MapTestSupport.visibleFrame(PointsMenu.class);
        MapTestSupport.onEdt(() -> {
            MapTestSupport.find(gui, JTextArea.class, t -> true).setText("48.1, 17.1\n48.12 17.15 Old town");
            MapTestSupport.find(gui, JTextField.class, f -> "10".equals(f.getText())).setText("16");
            MapTestSupport.button(gui, "použiť tretiu hodnotu ako text").doClick();
            MapTestSupport.button(gui, "Zobraziť text").doClick();
            MapTestSupport.button(gui, "uložiť").doClick();
            gui.setVisible(false);
        });
        assertEquals(2, points.getPoints().size());
        assertEquals("Old town", ((CoordinateInfo) points.getPoints().get(1)).getInfo());
        // the first point is in the middle of the view, drawn in red
        MapTestSupport.waitUntil(() -> map.screenColor(a.getWidth() / 2, a.getHeight() / 2).equals(Color.red), 3000);

        // right click, then the first item of the menu adds a point there
        Coordinates there = m.getCoords(200, 150);
        map.click(200, 150, InputEvent.BUTTON3_DOWN_MASK);
        map.click(260, 158);
        assertEquals(3, points.getPoints().size());
        Coordinates added = points.getPoints().get(2);
        assertEquals(there.getLat(), added.getLat(), 1e-9);
        assertEquals(there.getLon(), added.getLon(), 1e-9);
        assertTrue(MapTestSupport.find(gui, JTextArea.class, t -> true).getText().endsWith(added.getLat() + ", " + added.getLon()));

        // the second item copies the coordinates under the menu
        Coordinates copied = m.getCoords(250, 400);
        map.click(250, 400, InputEvent.BUTTON3_DOWN_MASK);
        map.click(310, 400 + 28);
        Object clip = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals(copied.getLat() + ", " + copied.getLon(), clip);
        assertEquals(3, points.getPoints().size());
    }
}
