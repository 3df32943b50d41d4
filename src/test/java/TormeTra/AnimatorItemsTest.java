package TormeTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 2: shape, image and text items driven by a running simulation. */
class AnimatorItemsTest {

    private final AnimTestModel model = new AnimTestModel();

    @AfterEach
    void tearDown() throws Exception {
        model.close();
    }

    /** Runs ten time units at 0.03 s per unit; fails if the animator thread dies and holds it up. */
    private void run(Animator a) throws Exception {
        model.sim.setSimSpeed(1, 0.03);
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> model.sim.simulate(1, 10));
    }

    @Test
    void itemsMoveAlongPathsAndChangeAtSetTimes() throws Exception {
        Animator a = model.show();
        AnimShapeItem shape = new AnimShapeItem(AnimShape.SQUARE, Color.RED, 10);
        // (0,0) -> (30,40) -> (30,100): 110 long, walked in 11 units
        shape.startAnim(0, 11, new Point2D[]{new Point2D.Double(0, 0), new Point2D.Double(30, 40), new Point2D.Double(30, 100)});
        shape.setColor(2, Color.BLUE);
        shape.rotate(2, 90);
        shape.setLabel("shape", 3);
        shape.setToolTip("tip", 3);
        a.register(shape);

        AnimTextItem text = new AnimTextItem("before");
        text.setPosition(50, 50);
        text.setText(4, "after");
        // ends at 3.25, 7.5 ms into a 30 ms unit, so a frame steps past it
        text.rotate(2, 1.25, 180);
        // a new layer made while the animator walks the layers (1 and the image's 9)
        text.setZIndex(1);
        text.addCommand(2, (time, item) -> item.setZIndex(5));
        a.register(text);

        BufferedImage other = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        AnimImageItem image = new AnimImageItem(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
        image.setPosition(10, 10);
        image.setImage(5, other);
        image.remove(6);
        image.setZIndex(9);
        a.register(image);

        AnimShapeItem late = new AnimShapeItem(AnimShape.CIRCLE, Color.GREEN, 5);
        late.setPosition(0, 0);
        a.registerLater(late, 3);
        assertFalse(late.isRegistered());

        run(a);

        assertEquals(new Point2D.Double(30, 45), shape.getPosition(5.5));
        double t = a.getInternalSimTime();
        assertTrue(t > 9, "animator reached " + t);
        Point2D expected = shape.getPosition(t);
        // drawn where its path puts it at the animator's time (within a frame's step); items take
        // their place as they are drawn, so the frame after the run's last step may still be due
        AnimTestModel.waitUntil(() -> Math.abs(expected.getY() - shape.getPosY()) <= 3, 3000);
        assertEquals(Color.BLUE, shape.getColor());
        assertEquals(90, shape.getRotation(), 1e-9);
        assertEquals("shape", shape.getLabel());
        assertEquals("tip", shape.getToolTip());
        assertEquals("after", text.getText());
        assertEquals(180, text.getRotation(), 1e-6);
        assertEquals(5, text.getzIndex());
        assertSame(other, image.getImage());
        assertFalse(image.isRegistered());
        assertEquals(null, a.getAnim(image.getObjectID()));
        assertTrue(late.isRegistered());
        assertSame(late, a.getAnim(late.getObjectID()));
        // a hidden item has no place
        shape.setVisible(false);
        assertEquals(new Point2D.Double(0, 0), shape.getPosition(5.5));
    }

    @Test
    void registeringByIdWaitsForTheAnimatorsDraw() throws Exception {
        Animator a = model.show();
        AnimShapeItem item = new AnimShapeItem(AnimShape.SQUARE, Color.RED, 10);
        Thread register = new Thread(() -> a.register(77, item));
        // the test thread holds the animator's lock as its draw does
        synchronized (a) {
            register.start();
            register.join(200);
            assertTrue(register.isAlive());
        }
        register.join(5000);
        assertSame(item, a.getAnim(77));
    }

    @Test
    void transformedItemsAreDrawnInTheirNewKindWhereTheOldOnesWere() throws Exception {
        Animator a = model.show();
        AnimShapeItem square = new AnimShapeItem(AnimShape.SQUARE, Color.RED, 40);
        square.setPosition(100, 100);
        a.register(square);
        AnimTextItem text = new AnimTextItem("text");
        text.setPosition(250, 100);
        a.register(text);
        BufferedImage green = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = green.createGraphics();
        g.setColor(Color.GREEN);
        g.fillRect(0, 0, 40, 40);
        g.dispose();

        // transforms while the animator draws must not deadlock with it
        AnimItem[] churn = {new AnimShapeItem(AnimShape.CIRCLE, Color.RED, 5)};
        a.register(churn[0]);
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) churn[0] = churn[0].transformToShape();
        });

        AnimImageItem image = square.transformToImage(green);
        AnimShapeItem shape = text.transformToShape(AnimShape.SQUARE, Color.BLUE, 40);
        new AnimTextItem("unregistered").transformToImage(green);

        assertFalse(square.isRegistered() || text.isRegistered());
        assertSame(image, a.getAnim(image.getObjectID()));
        assertSame(shape, a.getAnim(shape.getObjectID()));
        AnimTestModel.waitUntil(() -> {
            try {
                BufferedImage shot = model.snapshot();
                return shot.getRGB(120, 120) == Color.GREEN.getRGB() && shot.getRGB(270, 120) == Color.BLUE.getRGB();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 5000);
    }

    @Test
    void queueMovesItemsInAndForward() throws Exception {
        Animator a = model.show();
        // 200 long, walked in 10 units; squares of 10 plus a gap of 2 take 12 each
        AnimQueue queue = new AnimQueue(a, 0, 200, 200, 200, 10);
        AnimShapeItem[] items = new AnimShapeItem[3];
        for (int i = 0; i < 3; i++) {
            items[i] = new AnimShapeItem(AnimShape.SQUARE, Color.RED, 10);
            items[i].setPosition(0, 200);
            a.register(items[i]);
            queue.insert(items[i], i + 1);
        }
        queue.removeFirst(5, 7);
        // a queue of no length takes its item at once
        AnimQueue point = new AnimQueue(a, 100, 100, 100, 100, 10);
        AnimShapeItem single = new AnimShapeItem(AnimShape.SQUARE, Color.RED, 10);
        single.setPosition(0, 0);
        a.register(single);
        point.insert(single, 1);

        run(a);

        assertFalse(queue.contains(items[0]));
        assertTrue(queue.contains(items[1]) && queue.contains(items[2]), queue.items.toString());
        // the first left to the queue's start by 7; the others moved one place forward
        assertEquals(new Point2D.Double(0, 200), items[0].getPosition(9));
        assertEquals(0, items[1].getPosition(9).getX(), 1e-6);
        assertEquals(12, items[2].getPosition(9).getX(), 1e-6);
        assertEquals(200, items[2].getPosition(9).getY(), 1e-6);
        assertEquals(new Point2D.Double(100, 100), single.getPositionInTime(9));
    }

    // a shape item resized after its figure was set directly

    @Test
    void aShapeSetDirectlyKeepsItsFigureWhenResized() {
        AnimShapeItem item = new AnimShapeItem(AnimShape.SQUARE, Color.RED, 10);
        item.setShape(new Ellipse2D.Double(0, 0, 10, 10));
        item.setSize(20);
        // a circle 20 across leaves out the corner a square would fill
        assertEquals(20, item.getShape().getBounds2D().getWidth(), 1e-9);
        assertFalse(item.getShape().contains(1, 1));
    }
}
