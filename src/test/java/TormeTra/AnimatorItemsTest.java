package TormeTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 2: shape, image and text items driven by a running simulation. */
class AnimatorItemsTest {

    private final AnimTestModel model = new AnimTestModel();

    @AfterEach
    void tearDown() throws Exception {
        model.close();
    }

    /** Runs ten time units at 0.03 s per unit. */
    private void run(Animator a) throws Exception {
        model.sim.setSimSpeed(1, 0.03);
        model.sim.simulate(1, 10);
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
        a.register(text);

        BufferedImage other = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        AnimImageItem image = new AnimImageItem(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
        image.setPosition(10, 10);
        image.setImage(5, other);
        image.remove(6);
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
        // drawn where its path puts it at the animator's time (within the last frame's step)
        assertEquals(expected.getY(), shape.getPosY(), 3);
        assertEquals(Color.BLUE, shape.getColor());
        assertEquals(90, shape.getRotation(), 1e-9);
        assertEquals("shape", shape.getLabel());
        assertEquals("tip", shape.getToolTip());
        assertEquals("after", text.getText());
        assertSame(other, image.getImage());
        assertFalse(image.isRegistered());
        assertEquals(null, a.getAnim(image.getObjectID()));
        assertTrue(late.isRegistered());
        assertSame(late, a.getAnim(late.getObjectID()));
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

        run(a);

        assertFalse(queue.contains(items[0]));
        assertTrue(queue.contains(items[1]) && queue.contains(items[2]), queue.items.toString());
        // the first left to the queue's start by 7; the others moved one place forward
        assertEquals(new Point2D.Double(0, 200), items[0].getPosition(9));
        assertEquals(0, items[1].getPosition(9).getX(), 1e-6);
        assertEquals(12, items[2].getPosition(9).getX(), 1e-6);
        assertEquals(200, items[2].getPosition(9).getY(), 1e-6);
    }
}
