package DorraTro;

import LANMETIX.Simulation;

import TormeTra.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A map animator in a window for the tests: a tile source on 127.0.0.1, a files location in a temp
 * folder (vrstvy.txt, vrstvy2.txt, settings.ini) and a Robot for the pointer.
 */
class MapTestSupport implements AutoCloseable {

    static final Color ALPHA = new Color(60, 120, 200);
    static final Color BETA = new Color(60, 180, 90);
    static final Color SECONDARY = new Color(250, 220, 0);
    private static final Pattern TILE = Pattern.compile("/(\\w+)/(\\d+)/(\\d+)/(\\d+)\\.png");

    final File dir;
    final HttpServer server;
    final String base;
    /** paths the tile source was asked for */
    final Queue<String> requests = new ConcurrentLinkedQueue<>();
    final Robot robot;
    GISAnimator anim;
    JFrame frame;

    MapTestSupport(File dir) throws Exception {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Files.writeString(new File(dir, "vrstvy.txt").toPath(),
                "Alpha;" + base + "/a/${z}/${x}/${y}.png;WMTS;(c) Alpha tiles;" + base + "/licence-a\n"
                + "Beta;" + base + "/b/${z}/${x}/${y}.png;WMTS;(c) Beta;" + base + "/licence-b\n");
        Files.writeString(new File(dir, "vrstvy2.txt").toPath(), "Sec;" + base + "/s/${z}/${x}/${y}.png;WMTS; ; \n");
        Files.writeString(new File(dir, "settings.ini").toPath(),
                "disk_caching=true\ncache_dir=" + new File(dir, "cache").getAbsolutePath() + "\nthreads=2\nmax_fps=60\n");
        Settings.getInstance().setFilesLocation(dir);
        robot = new Robot();
        robot.setAutoDelay(20);
    }

    /** Tiles: layer a all blue, b all green, s transparent with a yellow 32 px square. */
    private void serve(HttpExchange ex) throws IOException {
        try {
            requests.add(ex.getRequestURI().getPath());
            Matcher m = TILE.matcher(ex.getRequestURI().getPath());
            if (!m.matches()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            String layer = m.group(1);
            g.setColor(layer.equals("a") ? ALPHA : layer.equals("b") ? BETA : SECONDARY);
            if (layer.equals("s")) {
                g.fillRect(0, 0, 32, 32);
            } else {
                g.fillRect(0, 0, 256, 256);
            }
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bytes);
            ex.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes.toByteArray());
            }
        } finally {
            ex.close();
        }
    }

    /** Opens a GISAnimator in a 900 x 700 window at the screen's corner. */
    GISAnimator show() throws Exception {
        anim = new GISAnimator(new Simulation());
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("map");
            frame.setUndecorated(true);
            frame.add(anim);
            frame.setBounds(0, 0, 900, 700);
            frame.setVisible(true);
        });
        // the map is ready when the tile in the middle shows the main layer
        waitUntil(() -> tileColor(450, 350) == ALPHA.getRGB(), 8000);
        return anim;
    }

    /** Colour of the map tile image under an animator pixel, or 0 without an image. */
    int tileColor(int x, int y) {
        var t = anim.getMapManager().getTile(new java.awt.Rectangle(x, y, 1, 1));
        BufferedImage img = t == null ? null : t.getBfimg();
        if (img == null) {
            return 0;
        }
        return img.getRGB(x - (int) t.getPosX(), y - (int) t.getPosY());
    }

    /** Colour on the screen at an animator pixel. */
    Color screenColor(int x, int y) {
        Point p = screen(x, y);
        return robot.getPixelColor(p.x, p.y);
    }

    Point screen(int x, int y) {
        Point p = anim.getLocationOnScreen();
        return new Point(p.x + x, p.y + y);
    }

    /** Moves the pointer over an animator pixel and lets the animator read it. */
    void moveTo(int x, int y) throws InterruptedException {
        Point p = screen(x, y);
        robot.mouseMove(p.x, p.y);
        robot.mouseMove(p.x, p.y + 1);
        robot.mouseMove(p.x, p.y);
        robot.waitForIdle();
        Thread.sleep(150);
    }

    /** Clicks with the button, holding it long enough for the animator's frames to see it. */
    void click(int x, int y, int buttonMask) throws InterruptedException {
        moveTo(x, y);
        robot.mousePress(buttonMask);
        Thread.sleep(150);
        robot.mouseRelease(buttonMask);
        robot.waitForIdle();
        Thread.sleep(150);
    }

    void click(int x, int y) throws InterruptedException {
        click(x, y, InputEvent.BUTTON1_DOWN_MASK);
    }

    /** Toolbar buttons of the animator, top to bottom. */
    List<JButton> toolbar() throws Exception {
        waitUntil(() -> buttons(anim).size() == 9, 3000);
        List<JButton> list = buttons(anim);
        list.sort((a, b) -> Integer.compare(a.getY(), b.getY()));
        return list;
    }

    static List<JButton> buttons(Container c) {
        List<JButton> list = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (child instanceof JButton b) {
                list.add(b);
            }
        }
        return list;
    }

    /** The first component of the type in the container's tree that passes the test. */
    static <T extends Component> T find(Container c, Class<T> type, java.util.function.Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container inner) {
                T found = find(inner, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static AbstractButton button(Container c, String text) {
        return find(c, AbstractButton.class, b -> text.equals(b.getText()));
    }

    static <T extends Frame> T visibleFrame(Class<T> type) throws Exception {
        waitUntil(() -> findFrame(type) != null, 3000);
        return findFrame(type);
    }

    private static <T extends Frame> T findFrame(Class<T> type) {
        for (Frame f : Frame.getFrames()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            Thread.sleep(20);
        }
    }

    @Override
    public void close() throws Exception {
        // the animator's tile loaders run until stopped: stop them before the folder goes, and
        // let no tile be written meanwhile
        Settings.getInstance().setCacheDisk(false);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof DorraTro.map.DownloadThread d) {
                d.stopThread();
                d.join();
            }
        }
        server.stop(0);
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames()) {
                f.dispose();
            }
        });
    }
}
