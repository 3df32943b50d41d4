package TormeTra;

import LANMETIX.Agent;
import LANMETIX.ContinualAssistant;
import LANMETIX.Manager;
import LANMETIX.MessageForm;
import LANMETIX.Simulation;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleConsumer;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A minimal model for the animator tests: a boss agent whose continual assistant holds for one
 * time unit again and again, calling onStep at each step, and an animator shown in a window.
 */
class AnimTestModel {

    final Simulation sim = new Simulation();
    final Agent boss;
    /** Runs on the simulation thread at times 0, 1, 2, ... */
    volatile DoubleConsumer onStep = t -> {};
    Animator animator;
    JFrame frame;

    AnimTestModel() {
        boss = new Agent(1, sim, null);
        Manager manager = new Manager(2, sim, boss) {
            @Override
            public void prepareReplication() {
                MessageForm start = new MessageForm(mySim());
                start.setAddressee(boss.continualAssistants().get(0));
                startContinualAssistant(start);
            }

            @Override
            public void processMessage(MessageForm message) {
            }
        };
        new ContinualAssistant(3, sim, boss) {
            @Override
            public void processMessage(MessageForm message) {
                onStep.accept(mySim().currentTime());
                hold(1, message);
            }
        };
    }

    /** Creates the animator the way a program does and puts its canvas into a window. */
    Animator show() throws Exception {
        sim.createAnimator();
        animator = (Animator) sim.animator();
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            animator.canvas().setPreferredSize(new Dimension(400, 300));
            frame.add(animator.canvas());
            frame.pack();
            frame.setVisible(true);
        });
        return animator;
    }

    void close() throws Exception {
        sim.stopSimulation();
        if (frame != null) {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /** The frame the panel shows now, painted into an image. */
    BufferedImage snapshot() throws Exception {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            Graphics2D g = img.createGraphics();
            animator.paint(g);
            g.dispose();
        });
        return img;
    }

    static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            Thread.sleep(10);
        }
    }
}
