/*
 * Opens the export window from the map toolbar and drives it as a user would. It first cancels the
 * file chooser and checks that the path field is unchanged. Then it sets a path and twice the
 * view's width and exports. Finally it checks the PNG's size, its middle pixel and that tiles of
 * level 8 were requested.
 */
package DorraTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DorraTro.gui.ExportMenu;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Job 4: the map view exported to a PNG from the toolbar's export window. */
class GisExportTest extends MapTest {

    @Test
    void exportWritesTheViewAtTheChosenSizeWithTilesOfTheNextLevel() throws Exception {
        GISAnimator a = map.show();
        List<JButton> toolbar = map.toolbar();
        File out = new File(dir, "out.png");
        int w = a.getWidth();
        int h = a.getHeight();

        // The eighth toolbar button opens the ExportMenu frame.
        MapTestSupport.onEdt(() -> toolbar.get(7).doClick());
        ExportMenu menu = MapTestSupport.visibleFrame(ExportMenu.class);

        // the file button's chooser, cancelled, leaves the path as it was
        JTextField path = MapTestSupport.find(menu, JTextField.class, f -> !(f instanceof JFormattedTextField));
        String before = path.getText();
        // The click runs on the event thread through invokeLater, and the future completes only
        // when the click returns, so the test thread stays free to cancel the chooser it opens.
        CompletableFuture<Void> chosen = CompletableFuture.runAsync(() -> MapTestSupport.button(menu, "New button").doClick(),
                SwingUtilities::invokeLater);
        JFileChooser[] chooser = new JFileChooser[1];
        // Polls all windows for a visible dialog holding a JFileChooser, for up to 10000 ms; the
        // one-element array keeps the chooser because the lambda cannot assign a local.
        MapTestSupport.waitUntil(() -> Stream.of(Window.getWindows()).anyMatch(d -> d instanceof JDialog && d.isVisible()
                && (chooser[0] = MapTestSupport.find((JDialog) d, JFileChooser.class, c -> true)) != null), 10000);
        MapTestSupport.onEdt(chooser[0]::cancelSelection);
        // Waits up to 10 s for the button's click to return after the cancel.
        chosen.get(10, TimeUnit.SECONDS);
        assertEquals(before, path.getText());

        MapTestSupport.onEdt(() -> {
            path.setText(out.getPath());
            // the width spinner is the left one; the height follows the view's ratio
            MapTestSupport.find(menu, JSpinner.class, s -> s.getX() < 200).setValue(2 * w);
            MapTestSupport.button(menu, "Exportovať").doClick();
        });
        // Waits up to 10 s until the file has bytes and the export no longer reports itself ready
        // to save.
        MapTestSupport.waitUntil(() -> out.length() > 0 && !a.getExport().isReadyToSave(), 10000);
        Thread.sleep(200);

        BufferedImage img = ImageIO.read(out);
        assertEquals(2 * w, img.getWidth());
        // The height follows the view's ratio, so it may differ from 2 * h by one pixel of
        // rounding.
        assertEquals(2 * h, img.getHeight(), 1);
        // Pixel (w, h) is the middle of the 2w by 2h image and must carry the test's ALPHA colour.
        assertEquals(MapTestSupport.ALPHA.getRGB(), img.getRGB(w, h));
        // twice the size picks the next map level, so its tiles were fetched
        assertTrue(map.requests.stream().anyMatch(p -> p.startsWith("/a/8/")));
    }
}
