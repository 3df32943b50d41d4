/*
 * Drives the settings window and the legend style window through Swing, finding controls by type
 * and window order and changing them on the event thread. The settings test checks that saved
 * values take effect at once, are written to settings.ini in a temporary directory, and are loaded
 * again when the files location is set once more. The legend test checks font size, position and
 * dark style in a drawn image. Settings is a shared singleton, so tearDown resets each value the
 * tests change and disposes its window.
 */
package TormeTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DorraTro.gui.AnimLegendMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: the settings window, settings.ini and reading it back. */
class AnimatorSettingsTest {

    /**
     * A fresh model for each test, closed in tearDown.
     */
    private final AnimTestModel model = new AnimTestModel();

    @TempDir
    File dir;

    @AfterEach
    void tearDown() throws Exception {
        model.close();
        // These reset values apply to every test in the class, since the singleton outlives each
        // test.
        Settings s = Settings.getInstance();
        s.setShowGrid(false);
        s.setMaxFps(-1);
        s.setThreads(10);
        s.setGrey(false);
        s.setUpdateMap(false);
        s.setShowAnimStats(false);
        if (s.getGui() != null) {
            SwingUtilities.invokeAndWait(() -> s.getGui().dispose());
        }
    }

    /**
     * Depth-first walk that collects matches from every nested container in component-tree order;
     * the tests pick controls by index in that order.
     */
    private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                find((Container) child, type, found);
            }
        }
        return found;
    }

    /**
     * Returns the first button whose text matches exactly, or fails the test with the missing
     * label.
     */
    private static AbstractButton button(Container c, String text) {
        for (AbstractButton b : find(c, AbstractButton.class, new ArrayList<>())) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    void settingsWindowSavesToSettingsIniWhichIsReadBack() throws Exception {
        Settings s = Settings.getInstance();
        // Set before the window opens so that settings.ini is written to the temporary directory.
        s.setFilesLocation(dir);
        s.setCacheLocation(new File(dir, "cache").getPath());
        Animator a = model.show();
        // The toolbar button may not exist yet, so this polls for up to 2000 ms.
        AnimTestModel.waitUntil(() -> a.toolbar.settingsButton != null, 2000);

        SwingUtilities.invokeAndWait(() -> a.toolbar.settingsButton.doClick());
        Container menu = s.getGui();
        assertTrue(menu.isShowing());
        File cache2 = new File(dir, "tiles");
        SwingUtilities.invokeAndWait(() -> {
            List<JSpinner> spinners = find(menu, JSpinner.class, new ArrayList<>());
            // in window order: threads, cache limit, max fps, brightness
            spinners.get(0).setValue(4);
            spinners.get(1).setValue(300);
            spinners.get(2).setValue(30);
            // A spinner's editor holds its own text field two levels below the spinner, so those
            // fields are skipped and the first remaining field is taken as the cache directory.
            find(menu, JTextField.class, new ArrayList<>()).stream()
                    .filter(f -> f.getParent() != null && !(f.getParent().getParent() instanceof JSpinner))
                    .findFirst().get().setText(cache2.getPath());
            // Toggles three options and then saves; the asserts below check grid, cache limit and
            // grey map.
            button(menu, "Zobraziť mriežku").doClick();
            button(menu, "Obmedziť cache na (MB):").doClick();
            button(menu, "Šedá mapa").doClick();
            button(menu, "Uložiť").doClick();
        });
        assertFalse(menu.isShowing());

        // in force at once, and in settings.ini
        assertEquals(4, s.getThreads());
        assertTrue(s.isShowGrid());
        assertTrue(s.isGrey());
        assertTrue(s.isUpdateMap(), "a grey map makes the map redraw its tiles");
        // Saving creates the new cache directory.
        assertTrue(cache2.isDirectory());
        List<String> ini = Files.readAllLines(new File(dir, "settings.ini").toPath());
        // Lines must match key=value exactly, with cache_dir written as the absolute path.
        assertTrue(ini.contains("threads=4") && ini.contains("debug_grid=true") && ini.contains("max_fps=30")
                && ini.contains("limit_cache=true") && ini.contains("limit_size=300")
                && ini.contains("cache_dir=" + cache2.getAbsolutePath()), ini.toString());

        // the next start reads them back, and the window shows them
        s.setThreads(10);
        s.setShowGrid(false);
        s.setMaxFps(-1);
        s.setFilesLocation(dir);
        assertEquals(4, s.getThreads());
        assertTrue(s.isShowGrid());
        assertEquals(30, s.getMaxFps());
        // Reopening the window shows the reloaded values; its first spinner holds threads.
        s.showMenu();
        assertEquals(4, find(menu, JSpinner.class, new ArrayList<>()).get(0).getValue());
    }

    /** The legend drawn on grey at 400 x 300. */
    private static BufferedImage drawn(AnimLegend legend) {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        // A grey fill lets pixels the legend does not cover read as GRAY.
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 400, 300);
        legend.draw(g, 400, 300);
        g.dispose();
        return img;
    }

    @Test
    void legendStyleWindowSetsFontPositionAndStyle() throws Exception {
        AnimLegend legend = new AnimLegend();
        legend.setAnim(new AnimShapeItem(AnimShape.SQUARE, Color.GREEN, 10), "Cars");
        drawn(legend);
        SwingUtilities.invokeAndWait(legend::showMenu);
        AnimLegendMenu menu = legend.getMenu();
        // The first combo box holds the style.
        JComboBox<?> style = find(menu, JComboBox.class, new ArrayList<>()).get(0);
        // the white box is shown as the light style
        assertEquals("Light", style.getSelectedItem());
        SwingUtilities.invokeAndWait(() -> {
            List<JSpinner> spinners = find(menu, JSpinner.class, new ArrayList<>());
            // in window order: font size, padding, icon size, x, y
            spinners.get(0).setValue(30);
            // Index 4 is y.
            spinners.get(4).setValue(200);
            style.setSelectedItem("Dark");
        });
        // Save shows a modal "saved" dialog, closed here once it shows
        SwingUtilities.invokeLater(() -> button(menu, "Save").doClick());
        AnimTestModel.waitUntil(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()), 5000);
        SwingUtilities.invokeAndWait(() -> {
            // Disposes every JDialog, not only the saved notice.
            Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog).forEach(Window::dispose);
            menu.dispose();
        });

        assertEquals(30, legend.getFont().getSize());
        // Font size can also be set in code, overriding the 30 saved from the window.
        legend.setFontSize(12);
        assertEquals(12, legend.getFont().getSize());
        assertFalse(legend.isLight());
        BufferedImage img = drawn(legend);
        // black, its top at y 200; it grows to the left, its right edge stays at 370
        assertEquals(Color.BLACK.getRGB(), img.getRGB(368, 200));
        assertEquals(Color.GRAY.getRGB(), img.getRGB(368, 199));
    }
}
