package TormeTra;

import DorraTro.tools.Tools;

/**
 * A command into the {@link Animator} queue, that tells the queue to remove items at endTime
 */
class RemoveLater extends Command {

    /**
     * A null endTime selects removal of the first queued entry instead of removal at a time.
     */
    private final Double endTime;
    private final AnimQueue queue;

    RemoveLater(Double endTime, AnimQueue queue) {
        this.endTime = endTime;
        this.queue = queue;

        if(Flags.DEBUG_QUEUE)
            Tools.log("RemoveLater command created with endTime: " + endTime);
    }

    /**
     * When the animator executes this command, it calls remove on the queue configured
     * @param simTime current simulation time
     * @param item item that the command is performed upon
     */
    @Override
    protected void execute(double simTime, AnimItem item ) {
        // The item argument is ignored; this command acts only on the queue given at construction.
        if(Flags.DEBUG_QUEUE) Tools.log("RemoveLater.execute() called at simTime: " + simTime);

        if (endTime != null) {
            queue.removeNow(endTime);
        } else {
            // without an end time the first queued item is removed
            queue.removeFirst();
        }
    }
}
