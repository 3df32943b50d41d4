package TormeTra;

import DorraTro.tools.Tools;

import java.awt.Graphics2D;

/**
 * The AnimQueueProxy class is a proxy for an AnimQueue, allowing drawing of the queue
 */
class AnimQueueProxy extends AnimItem {

    /**
     * The proxy keeps no state of its own. Drawing goes to the queue, which takes its lock and
     * ignores simTime.
     */
    private final AnimQueue queue;

    /**
     * Constructor for the AnimQueueProxy class.
     *
     * @param queue The AnimQueue associated with this proxy.
     */
    AnimQueueProxy(AnimQueue queue) {
        super();
        this.queue = queue;
        if (Flags.DEBUG_QUEUE) {      
            Tools.log("AnimQueueProxy created for queue.");
        }
    }

    /**
     * Draws the associated AnimQueue at the specified simulation time.
     *
     * @param g        The Graphics2D context used for drawing.
     * @param simTime  The current simulation time.
     */
    @Override
    public void drawItem(Graphics2D g, double simTime) {
        queue.draw(g);
    }
}
