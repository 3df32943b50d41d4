package TormeTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 1: an animator follows a running simulation. */
class AnimatorSimulationTest {

    private final AnimTestModel model = new AnimTestModel();

    @AfterEach
    void tearDown() throws Exception {
        model.close();
    }

    private AnimShapeItem movingItem(Animator a) {
        // 0..10 on x over ten time units: its x is ten times the time it shows
        AnimShapeItem item = new AnimShapeItem(AnimShape.CIRCLE, Color.RED, 10);
        item.startAnim(0, 10, 0, 0, 100, 0);
        a.register(item);
        return item;
    }

    @Test
    void synchronizedAnimatorPacesTheSimulationAndFollowsPauseAndResume() throws Exception {
        Animator a = model.show();
        AnimShapeItem item = movingItem(a);
        // one time unit per 0.1 s: ten units take about a second
        model.sim.setSimSpeed(1, 0.1);
        long start = System.currentTimeMillis();
        model.sim.simulateAsync(1, 10);

        AnimTestModel.waitUntil(() -> model.sim.currentTime() >= 4, 3000);
        model.sim.pauseSimulation();
        AnimTestModel.waitUntil(() -> model.sim.isPaused(), 2000);
        Thread.sleep(100);
        double shown = a.getInternalSimTime();
        double posX = item.getPosX();
        Thread.sleep(300);
        // nothing moves while paused, and the item is drawn where the animator time puts it
        assertEquals(shown, a.getInternalSimTime(), 1e-9);
        assertEquals(posX, item.getPosX(), 1e-9);
        assertEquals(10 * shown, posX, 1.0);
        assertTrue(Math.abs(shown - model.sim.currentTime()) <= 1.0, shown + " vs " + model.sim.currentTime());

        model.sim.resumeSimulation();
        AnimTestModel.waitUntil(() -> !model.sim.isRunning(), 5000);
        long took = System.currentTimeMillis() - start - 400;
        assertTrue(took >= 850 && took < 3500, "ten units took " + took + " ms");
        // the last slot is played to its end, and the item drawn there
        AnimTestModel.waitUntil(() -> Math.abs(a.getInternalSimTime() - 10) < 1e-6
                && Math.abs(item.getPosX() - 100) < 1e-6, 5000);
    }

    @Test
    void unsynchronizedAnimatorFollowsSimulationTime() throws Exception {
        Animator a = model.show();
        a.setSynchronizedTime(false);
        AnimShapeItem item = movingItem(a);
        model.sim.setSimSpeed(1, 0.05);
        long start = System.currentTimeMillis();
        model.sim.simulateAsync(1, 10);

        AnimTestModel.waitUntil(() -> model.sim.currentTime() >= 5, 3000);
        double shown = a.getInternalSimTime();
        assertTrue(shown > 0 && shown <= model.sim.currentTime(), shown + " vs " + model.sim.currentTime());
        AnimTestModel.waitUntil(() -> !model.sim.isRunning(), 5000);
        long took = System.currentTimeMillis() - start;
        // the simulation sleeps 0.05 s per unit itself; the animator shows up to one step behind
        assertTrue(took >= 450, "ten units took " + took + " ms");
        assertTrue(a.getInternalSimTime() >= 8, "animator reached " + a.getInternalSimTime());
        assertTrue(item.getPosX() >= 80, "item drawn at " + item.getPosX());
    }
}
