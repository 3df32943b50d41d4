package DorraTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DorraTro.gui.AddMapMenu;
import DorraTro.map.Layer;
import DorraTro.map.MapMenu;
import DorraTro.map.MapTile;
import DorraTro.tools.FileTools;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/** Job 2: the layers overlay: main layer, secondary layer, a map added by URL, the licence box. */
class GisLayersTest extends MapTest {

    @Test
    void overlayChoosesLayersAndAddsAMapThatStaysForTheNextStart() throws Exception {
        GISAnimator a = map.show();
        MapMenu menu = a.getMapManager().getMapMenu();
        List<JButton> toolbar = map.toolbar();
        int cx = a.getWidth() / 2;
        int cy = a.getHeight() / 2;

        // main layers sit in a row of 220 x 110 boxes from (100, 80), 235 px apart: Beta is the second
        MapTestSupport.onEdt(() -> toolbar.get(3).doClick());
        assertTrue(menu.isVisible());
        map.click(335 + 110, 80 + 55);
        assertFalse(menu.isVisible());
        assertEquals("Beta", menu.getActiveLayers().get(0).getName());
        MapTestSupport.waitUntil(() -> map.tileColor(cx, cy) == MapTestSupport.BETA.getRGB(), 5000);

        // the licence box in the bottom-right corner opens the layer's licence link
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            map.click(a.getVisibleWidth() - 3, a.getVisibleHeight() - 3);
        } finally {
            System.setErr(err);
        }
        assertTrue(captured.toString().contains(map.base + "/licence-b"), captured.toString());

        // secondary layers sit 250 px below the main rows; a click switches one on over the main layer
        MapTestSupport.onEdt(() -> toolbar.get(3).doClick());
        map.click(100 + 110, 330 + 55);
        assertEquals(2, menu.getActiveLayers().size());
        assertEquals("Sec", menu.getActiveLayers().get(1).getName());
        MapTile t = a.getMapManager().getTile(new Rectangle(cx, cy, 1, 1));
        MapTestSupport.waitUntil(() -> t.getBfimg() != null && t.getBfimg().getRGB(5, 5) == MapTestSupport.SECONDARY.getRGB(), 5000);
        assertEquals(MapTestSupport.BETA.getRGB(), t.getBfimg().getRGB(100, 100));

        // the add box follows the main layers; the new map, Slovak letters and all, is saved to vrstvy.txt
        map.click(570 + 110, 80 + 55);
        AddMapMenu add = MapTestSupport.visibleFrame(AddMapMenu.class);
        MapTestSupport.onEdt(() -> {
            add.getMapName().setText("Mapa Žilina");
            add.getLink().setText(map.base + "/b/${z}/${x}/${y}.png");
            MapTestSupport.button(add, "Uložiť").doClick();
        });
        assertTrue(Files.readString(new File(dir, "vrstvy.txt").toPath()).contains("Mapa Žilina;" + map.base + "/b/${z}/${x}/${y}.png;WMTS"));
        List<Layer> atNextStart = FileTools.loadMainLayers();
        assertEquals("Mapa Žilina", atNextStart.get(2).getName());
        assertEquals("WMTS", atNextStart.get(2).getMapType());
        // and it is in the overlay now, third in the row, where it can be chosen
        Thread.sleep(300);
        map.click(570 + 110, 80 + 55);
        assertEquals("Mapa Žilina", menu.getActiveLayers().get(0).getName());
    }

    @Test
    void aLayerLineWithAnEmptyLicenceLinkIsReadWithTheLinesAfterIt() throws Exception {
        Files.writeString(new File(dir, "vrstvy2.txt").toPath(),
                "One;" + map.base + "/s;WMTS; ; \nNoLink;" + map.base + "/s;WMTS;some licence;\nThree;" + map.base + "/s;WMTS; ; \n");
        List<Layer> secondary = FileTools.loadSecondaryLayers();
        assertEquals(3, secondary.size());
        assertEquals("some licence", secondary.get(1).getLicence());
        assertEquals("", secondary.get(1).getLicenceLink());
    }
}
