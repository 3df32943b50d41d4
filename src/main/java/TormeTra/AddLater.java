/*
 * A deferred queue insertion: when the command runs, it puts the stored item into the stored
 * queue, with insertNow at the stored end time when one was given.
 */
package TormeTra;

import DorraTro.tools.Tools;

class AddLater extends Command {

    private final AnimQueue queue;
    /**
     * Item to be added to the queue.
     */
    private final AnimItem newItem;
    /**
     * time for inserting the item into the queue
     */
    private final Double endTime;

    AddLater(AnimItem newItem, Double endTime, AnimQueue queue) {
        this.newItem = newItem;
        this.endTime = endTime;
        this.queue = queue;

        if (Flags.DEBUG_QUEUE)
            Tools.log("AddLater command created for item " + newItem.getObjectID() + " with endTime: " + endTime);
    }

    @Override
    protected void execute(double simTime, AnimItem item) {
        if (Flags.DEBUG_QUEUE)
            Tools.log("AddLater.execute() called at simTime: " + simTime + " for item " + newItem.getObjectID());

        // The item passed to execute is not used; with a null endTime, plain insert is used
        // instead.
        if (endTime != null)
            queue.insertNow(newItem, endTime);
        else
            queue.insert(newItem);
    }

    public AnimItem getNewItem() {
        return newItem;
    }
}
