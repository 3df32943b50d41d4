package DorraTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DorraTro.gui.ZoomMenu;
import DorraTro.map.DownloadThread;
import DorraTro.map.ImageCache;
import DorraTro.map.Layer;
import DorraTro.map.MapManager;
import DorraTro.map.MapTile;
import DorraTro.tools.Coordinates;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/** Job 1: the map animator in a window: tiles from the layer's server, cached; pan; zoom; centring. */
class GisMapTest extends MapTest {

    @Test
    void tilesAreDrawnAndCachedInTheLayerFolder() throws Exception {
        GISAnimator a = map.show();
        MapTestSupport.waitUntil(() -> map.screenColor(450, 350).equals(MapTestSupport.ALPHA), 3000);
        assertTrue(map.requests.stream().anyMatch(p -> p.startsWith("/a/7/")), "tiles asked from the layer's server");

        // the tile is written inside the cache folder, in the layer's own folder, and read back from there
        MapTile t = a.getMapManager().getTile(new Rectangle(450, 350, 1, 1));
        File cached = new File(dir, "cache" + File.separator + "Alpha" + File.separator
                + t.getLevel() + "-" + t.getMapX() + "-" + t.getMapY() + ".png");
        MapTestSupport.waitUntil(cached::exists, 3000);
        Layer layer = a.getMapManager().getMapMenu().getActiveLayers().get(0);
        assertEquals("Alpha", layer.getDir());
        assertNotNull(new ImageCache().getImageFromCache(t.getMapX(), t.getMapY(), t.getLevel(), layer));
    }

    @Test
    void aTileThatFailsToLoadIsNotWrittenToTheDiskCache() throws Exception {
        MapTile t = new MapTile(0, 0, 1, 1, 7, new ArrayList<>(List.of(new Layer("Gone", map.base + "/gone/${z}/${x}/${y}", "WMTS", "", ""))), null);
        DownloadThread d = new DownloadThread(new ArrayList<>(List.of(t)), 0, 1, null);
        d.start();
        MapTestSupport.waitUntil(() -> t.getBfimg() != null, 5000);
        d.stopThread();
        d.join();
        assertFalse(new File(dir, "cache" + File.separator + "Gone" + File.separator + "7-1-1.png").exists());
    }

    @Test
    void aRemovedOverlayLeavesTheBaseLayerAsLoaded() {
        MapTile t = new MapTile(0, 0, 1, 1, 7, new ArrayList<>(List.of(new Layer("Alpha", "", "WMTS", "", ""),
                new Layer("Sec", "", "WMTS", "", ""))), null);
        BufferedImage base = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        BufferedImage over = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        base.setRGB(0, 0, MapTestSupport.ALPHA.getRGB());
        over.setRGB(0, 0, MapTestSupport.SECONDARY.getRGB());
        t.getLayers().get(0).setImage(base);
        t.paintLayer(0);
        t.getLayers().get(1).setImage(over);
        t.paintLayer(1);
        assertEquals(MapTestSupport.SECONDARY.getRGB(), t.getBfimg().getRGB(0, 0));
        t.removeLayer("Sec");
        assertEquals(MapTestSupport.ALPHA.getRGB(), t.getBfimg().getRGB(0, 0));
    }

    @Test
    void tilesLoadInAGridOfFewerTilesThanTheThreadSetting() throws Exception {
        GISAnimator a = map.show();
        a.setNumberOfDownloadThread(10);
        // 400 x 300 holds a grid of 3 x 3 tiles, fewer than the 10 threads
        MapTestSupport.onEdt(() -> map.frame.setSize(400, 300));
        MapTestSupport.waitUntil(() -> a.getMapManager().getTiles().size() == 9, 5000);
        a.centerMapToCoords(48.1486, 17.1077, 12);
        MapTestSupport.waitUntil(() -> map.tileColor(200, 150) == MapTestSupport.ALPHA.getRGB(), 8000);
    }

    @Test
    void dragPansTheMapByThePointersPath() throws Exception {
        GISAnimator a = map.show();
        MapManager m = a.getMapManager();
        Coordinates before = m.getCoords(450, 350);
        map.moveTo(600, 350);
        map.robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        Thread.sleep(200);
        for (int x = 600; x >= 344; x -= 16) {
            Point p = map.screen(x, 350);
            map.robot.mouseMove(p.x, p.y);
        }
        // 256 px to the left at zoom 7 is one tile: 360 / 128 degrees further east; the animator
        // reads the pointer once a frame, so the last step may take a frame on a loaded machine
        double east = before.getLon() + 360 / 128.0;
        MapTestSupport.waitUntil(() -> Math.abs(m.getCoords(450, 350).getLon() - east) <= 0.05, 3000);
        // the pointer rests before the release, so the map does not glide on
        Thread.sleep(300);
        map.robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Thread.sleep(500);
        Coordinates after = m.getCoords(450, 350);
        assertEquals(east, after.getLon(), 0.05);
        assertEquals(before.getLat(), after.getLat(), 0.05);

        // released while moving 20 px a frame, the map glides on some 270 px and the tiles it moved
        // off are put back in the view
        synchronized (m) {
            m.update(true, new Rectangle(600, 350, 1, 1));
            m.update(true, new Rectangle(580, 350, 1, 1));
        }
        Thread.sleep(500);
        MapTestSupport.waitUntil(() -> !m.isWasDrag(), 3000);
        assertTrue(m.getCoords(450, 350).getLon() - after.getLon() > 250 * 360 / 128.0 / 256, "the map glides on");
        for (int x = 0; x < 900; x += 128) {
            assertNotNull(m.getTile(new Rectangle(x, 350, 1, 1)), "a tile at x " + x);
        }
    }

    @Test
    void centringWhileTheAnimatorRebuildsItsGridForANewSizeKeepsTheMapWhole() throws Exception {
        GISAnimator a = map.show();
        MapManager m = a.getMapManager();
        MapTestSupport.onEdt(() -> map.frame.setSize(1200, 900));
        a.centerMapToCoords(48.1, 17.1, 10);
        // with the tiles in the disk cache, making a grid reads them back, so it takes a while
        File cache = new File(dir, "cache" + File.separator + "Alpha");
        MapTestSupport.waitUntil(() -> cache.list((d, n) -> n.startsWith("10-")).length >= 20, 8000);
        // the caller centres while the animator rebuilds its grid for each new size
        for (int i = 0; i < 20; i++) {
            int width = i % 2 == 0 ? 500 : 1200;
            MapTestSupport.onEdt(() -> map.frame.setSize(width, width * 3 / 4));
            for (long end = System.currentTimeMillis() + 100; System.currentTimeMillis() < end; ) {
                a.centerMapToCoords(48.1, 17.1, 10);
            }
        }
        // the animator still draws, and the next centring gives a whole grid around its point
        int ticks = a.tick;
        MapTestSupport.waitUntil(() -> a.tick > ticks + 5, 3000);
        a.centerMapToCoords(48.1486, 17.1077, 12);
        Thread.sleep(300);
        assertTrue(m.getTiles().stream().allMatch(t -> t != null && t.getLevel() == 12));
        Coordinates centre = m.getCoords(a.getWidth() / 2, a.getHeight() / 2);
        assertEquals(48.1486, centre.getLat(), 0.001);
        assertEquals(17.1077, centre.getLon(), 0.001);
    }

    @Test
    void wheelToolbarZoomWindowAndCentringZoomTheMap() throws Exception {
        GISAnimator a = map.show();
        MapManager m = a.getMapManager();

        // the wheel zooms in about the pointer: that point becomes the centre
        Coordinates under = m.getCoords(300, 200);
        map.moveTo(300, 200);
        map.robot.mouseWheel(-1);
        MapTestSupport.waitUntil(() -> m.getPosZ() == 8, 2000);
        MapTestSupport.onEdt(() -> { });
        int cx = a.getWidth() / 2;
        int cy = a.getHeight() / 2;
        Coordinates centre = m.getCoords(cx, cy);
        assertEquals(under.getLat(), centre.getLat(), 0.02);
        assertEquals(under.getLon(), centre.getLon(), 0.02);

        List<JButton> toolbar = map.toolbar();
        MapTestSupport.onEdt(() -> toolbar.get(1).doClick());
        assertEquals(7, m.getPosZ());
        MapTestSupport.onEdt(() -> toolbar.get(0).doClick());
        assertEquals(8, m.getPosZ());

        // a wheel turn within 50 ms of the last one is dropped
        Thread.sleep(60);
        MapTestSupport.onEdt(() -> {
            for (int i = 0; i < 2; i++) {
                a.mouseWheelMoved(new MouseWheelEvent(a, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 300, 200, 0, false,
                        MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
            }
        });
        assertEquals(9, m.getPosZ());

        // the zoom window
        MapTestSupport.onEdt(() -> toolbar.get(2).doClick());
        ZoomMenu zoom = MapTestSupport.visibleFrame(ZoomMenu.class);
        MapTestSupport.onEdt(() -> {
            MapTestSupport.find(zoom, JComboBox.class, c -> true).setSelectedItem("12");
            MapTestSupport.button(zoom, "Uložiť").doClick();
        });
        assertEquals(12, m.getPosZ());

        // centring at the level already shown still moves the map there
        a.centerMapToCoords(48.1486, 17.1077, 12);
        centre = m.getCoords(cx, cy);
        assertEquals(48.1486, centre.getLat(), 0.001);
        assertEquals(17.1077, centre.getLon(), 0.001);
        MapTestSupport.waitUntil(() -> map.tileColor(cx, cy) == MapTestSupport.ALPHA.getRGB(), 5000);
        assertTrue(map.requests.stream().anyMatch(p -> p.startsWith("/a/12/")));
    }
}
