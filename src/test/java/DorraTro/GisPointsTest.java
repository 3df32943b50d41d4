/*
 * Drives the points window and the map's right-click menu through a real window, using the
 * MapTestSupport that MapTest opens over a fresh temp folder for each test. The first test types
 * two points into the window, saves them, checks that the first one is drawn at the view's centre,
 * and then uses the right-click menu to add a point and to copy coordinates to the clipboard. The
 * second test uses a PointsManager with no animator. It checks that the table follows typed text,
 * that moving a point rewrites its line, that an empty size still saves, and that files opened
 * together add their rows.
 */
package DorraTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DorraTro.gui.PointsMenu;
import DorraTro.map.MapManager;
import DorraTro.map.PointsManager;
import DorraTro.tools.ChooseFile;
import DorraTro.tools.CoordinateInfo;
import DorraTro.tools.Coordinates;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Job 3: points typed in the points window and added or copied from the right-click menu. */
class GisPointsTest extends MapTest {

    @Test
    void pointsFromTheWindowAreDrawnAndTheRightClickMenuAddsAndCopiesCoordinates() throws Exception {
        GISAnimator a = map.show();
        PointsManager points = a.getPointsManager();
        MapManager m = a.getMapManager();
        List<JButton> toolbar = map.toolbar();
        // Centring on 48.1, 17.1 at level 10 puts the first typed point, "48.1, 17.1", at the
        // middle of the view, which the red pixel check below depends on.
        a.centerMapToCoords(48.1, 17.1, 10);

        MapTestSupport.onEdt(() -> toolbar.get(4).doClick());
        PointsMenu gui = MapTestSupport.visibleFrame(PointsMenu.class);
        MapTestSupport.onEdt(() -> {
            MapTestSupport.find(gui, JTextArea.class, t -> true).setText("48.1, 17.1\n48.12 17.15 Old town");
            // The size field is found by its current text "10", so this lookup only works while
            // the field still holds that value.
            MapTestSupport.find(gui, JTextField.class, f -> "10".equals(f.getText())).setText("16");
            // This toggle makes the third value on a line the point's text, which is why point 1
            // gets the info "Old town".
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
        // The item is clicked 60 px right and 8 px down from the right-click point; the copy item
        // at 372 is 28 px lower.
        map.click(260, 158);
        assertEquals(3, points.getPoints().size());
        Coordinates added = points.getPoints().get(2);
        assertEquals(there.getLat(), added.getLat(), 1e-9);
        assertEquals(there.getLon(), added.getLon(), 1e-9);
        // The added point is also appended to the text area as "lat, lon".
        assertTrue(MapTestSupport.find(gui, JTextArea.class, t -> true).getText().endsWith(added.getLat() + ", " + added.getLon()));

        // the second item copies the coordinates under the menu
        Coordinates copied = m.getCoords(250, 400);
        map.click(250, 400, InputEvent.BUTTON3_DOWN_MASK);
        map.click(310, 400 + 28);
        Object clip = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals(copied.getLat() + ", " + copied.getLon(), clip);
        // Copying puts "lat, lon" on the clipboard and leaves the point count at 3.
        assertEquals(3, points.getPoints().size());
    }

    @Test
    void theTableFollowsTypingAndOpenedFilesAndAMoveOrAnEmptySizeKeepsThePoints() throws Exception {
        PointsManager points = new PointsManager();
        PointsMenu gui = points.getGui();
        JTextArea area = MapTestSupport.find(gui, JTextArea.class, t -> true);
        JTable table = MapTestSupport.find(gui, JTable.class, t -> true);
        MapTestSupport.onEdt(() -> {
            area.setText("-33.9, 18.4\n48.1, 17.1");
            gui.setVisible(true);
        });
        // a typed character is in the table as soon as it is in the text
        Point p = area.getLocationOnScreen();
        map.robot.mouseMove(p.x + 5, p.y + 5);
        map.robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        map.robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // The caret goes to the end so that the typed 5 turns "17.1" into "17.15". That is row 1,
        // column 2 of the table, compared as a Double.
        MapTestSupport.onEdt(() -> area.setCaretPosition(area.getDocument().getLength()));
        map.robot.keyPress(KeyEvent.VK_5);
        map.robot.keyRelease(KeyEvent.VK_5);
        MapTestSupport.waitUntil(() -> Double.valueOf(17.15).equals(table.getValueAt(1, 2)), 3000);

        // a point south of the equator is moved in the text; an empty point size still saves
        MapTestSupport.onEdt(() -> {
            gui.movePoint(new Coordinates(-33.9, 18.4), new Coordinates(-34.0, 18.5));
            MapTestSupport.find(gui, JTextField.class, f -> "10".equals(f.getText())).setText("");
            MapTestSupport.button(gui, "uložiť").doClick();
        });
        // The moved point rewrites only its own line, and the second line keeps the 17.15 typed
        // above.
        assertEquals("-34.0, 18.5\n48.1, 17.15", area.getText());
        assertEquals(2, points.getPoints().size());

        // files opened together, the first without a newline at its end; folders pass a file filter
        File one = new File(dir, "one.csv");
        File two = new File(dir, "two.csv");
        Files.writeString(one.toPath(), "48.1, 17.1");
        Files.writeString(two.toPath(), "48.2, 17.2\n48.3, 17.3\n");
        // invokeLater lets the test thread go on to search for the chooser dialog, while
        // invokeAndWait could wait on the dialog.
        SwingUtilities.invokeLater(() -> MapTestSupport.button(gui, "Otvoriť súbor").doClick());
        // A one-element array lets the polling lambda store the chooser it finds.
        JFileChooser[] chooser = new JFileChooser[1];
        MapTestSupport.waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                chooser[0] = w instanceof JDialog && w.isVisible() ? MapTestSupport.find(w, JFileChooser.class, c -> true) : chooser[0];
            }
            return chooser[0] != null;
        }, 3000);
        MapTestSupport.onEdt(() -> {
            chooser[0].setSelectedFiles(new File[] {one, two});
            chooser[0].approveSelection();
        });
        // Three rows means one from one.csv and two from two.csv, so the missing final newline in
        // one.csv does not merge its line with the next file's.
        MapTestSupport.waitUntil(() -> table.getRowCount() == 3, 3000);
        // Removes the user preference of this name so that it does not carry into later runs.
        Preferences.userRoot().remove("MAPY_OPEN_POINTS");
        // The temp folder passes the ".csv" filter even though its name lacks that suffix, so
        // folders stay browsable.
        assertTrue(ChooseFile.createFilter(".csv", "CSV").accept(dir));
    }
}
