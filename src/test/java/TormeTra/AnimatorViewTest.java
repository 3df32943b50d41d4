package TormeTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 3: the view, its zoom and pan, background and legend. */
class AnimatorViewTest {

    private final AnimTestModel model = new AnimTestModel();

    @AfterEach
    void tearDown() throws Exception {
        model.close();
    }

    /** Where the world square of side 10 at (x, y) is drawn on the panel. */
    private static Rectangle screen(Animator a, int x, int y) {
        return a.transformRectangle(new Rectangle(x, y, 10, 10));
    }

    @Test
    void zoomAndPanByWheelToolbarMouseAndCode() throws Exception {
        Animator a = model.show();
        AnimTestModel.waitUntil(() -> a.toolbar.zoomOut != null, 2000);

        // the wheel zooms in by a tenth, keeping the point under the pointer in place
        SwingUtilities.invokeAndWait(() -> a.dispatchEvent(new MouseWheelEvent(a, MouseWheelEvent.MOUSE_WHEEL,
                System.currentTimeMillis(), 0, 200, 150, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
        AnimTestModel.waitUntil(() -> a.zoomFactor > 1 && !a.transformUpdate, 2000);
        assertEquals(1.1, a.zoomFactor, 1e-9);
        assertEquals(200, screen(a, 200, 150).getX(), 1);
        assertEquals(150, screen(a, 200, 150).getY(), 1);

        // the toolbar's zoom-out button zooms out about the panel's centre
        SwingUtilities.invokeAndWait(() -> a.toolbar.zoomOut.doClick());
        AnimTestModel.waitUntil(() -> a.zoomFactor < 1.05 && !a.transformUpdate, 2000);
        assertEquals(0.99, a.zoomFactor, 1e-9);
        assertEquals(200, screen(a, 200, 150).getX(), 1);

        // in code: world (100, 50) at the centre at double size
        a.setViewPositionCenter(100, 50, 2);
        assertEquals(new Rectangle(200, 150, 20, 20), screen(a, 100, 50));
        // and the pointer there reads world (100, 50), as the grid shows it
        assertEquals(new Point(100, 50), a.transformFromScreen(new Rectangle(200, 150, 1, 1)).getLocation());

        // dragging with the left button pans by the pointer's move
        Robot robot = new Robot();
        Point origin = a.getLocationOnScreen();
        robot.mouseMove(origin.x + 300, origin.y + 200);
        robot.mouseMove(origin.x + 301, origin.y + 201);
        Thread.sleep(150);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // the press is sampled where the pointer is, before it moves
        Thread.sleep(150);
        for (int i = 1; i <= 10; i++) {
            robot.mouseMove(origin.x + 301 + 5 * i, origin.y + 201 + 2 * i);
            Thread.sleep(30);
        }
        Thread.sleep(150);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Thread.sleep(100);
        // the view follows the pointer, 50 px right and 20 down, by as much as the frames caught
        Rectangle moved = screen(a, 100, 50);
        assertTrue(moved.x > 200 && moved.x <= 250 && moved.y > 150 && moved.y <= 170, "after the drag: " + moved);
    }

    @Test
    void backgroundColourImageAndLegendAreDrawn() throws Exception {
        Animator a = model.show();
        a.setBackground(new Color(0, 0, 200));
        BufferedImage red = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = red.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 40, 40);
        g.dispose();
        a.setBackgroundImage(red, 150, 100);
        AnimShapeItem car = new AnimShapeItem(AnimShape.SQUARE, Color.GREEN, 10);
        a.legend().setAnim(car, "Cars");

        AnimTestModel.waitUntil(() -> {
            try {
                BufferedImage shot = model.snapshot();
                return shot.getRGB(120, 250) == new Color(0, 0, 200).getRGB()
                        && shot.getRGB(170, 120) == Color.RED.getRGB()
                        // the legend's white box sits 30 px from the top right corner
                        && shot.getRGB(400 - 32, 32) == Color.WHITE.getRGB();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 3000);

        // a press before the pointer has moved over the panel leaves the animator running
        SwingUtilities.invokeAndWait(() -> a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 380, 40, 1, false, MouseEvent.BUTTON1)));
        model.sim.setSimSpeed(1, 0.02);
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> model.sim.simulate(1, 5));

        // a clear waits for a legend draw in progress
        Thread clear = new Thread(a.legend()::clear);
        synchronized (a.legend()) {
            clear.start();
            clear.join(200);
            assertTrue(clear.isAlive());
        }
        clear.join(5000);

        // a null image takes the old one off the screen
        a.setBackgroundImage(null);
        AnimTestModel.waitUntil(() -> {
            try {
                return model.snapshot().getRGB(170, 120) == new Color(0, 0, 200).getRGB();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 5000);
    }

    private static long shownButtons(Animator a) {
        return Arrays.stream(a.getComponents()).filter(c -> c instanceof JButton && c.isVisible()).count();
    }

    @Test
    void toolbarHidesItsButtonsAndShowsOneSetAgain() throws Exception {
        Animator a = model.show();
        AnimTestModel.waitUntil(() -> shownButtons(a) == 5, 5000);
        int components = a.getComponentCount();
        // an item whose id is a button's index in the panel
        AnimShapeItem item = new AnimShapeItem(AnimShape.SQUARE, Color.RED, 10);
        item.setObjectID(Arrays.asList(a.getComponents()).indexOf(a.toolbar.zoomIn));
        a.register(item);

        SwingUtilities.invokeAndWait(() -> a.showMenu(false));
        assertEquals(0, shownButtons(a));
        assertSame(item, a.getAnim(item.getObjectID()));
        SwingUtilities.invokeAndWait(() -> {
            a.showMenu(true);
            a.showMenu(false);
            a.showMenu(true);
        });
        assertEquals(5, shownButtons(a));
        assertEquals(components, a.getComponentCount());
    }
}
