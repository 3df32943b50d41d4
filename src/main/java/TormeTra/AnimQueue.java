package TormeTra;

import LANMETIX.Simulation;

import DorraTro.tools.Tools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Class for creating a queue of items. the class is handling the removal and
 * addition of items to the queue. The items are moved in the space defined
 * by the start point and end point.
 */
public class AnimQueue {

    /**
     * Represents the list of animation items in the queue.
     * This list stores the items that are currently in the animation queue.
     */
    protected LinkedList<AnimItem> items;
    /**
     * Holds the end time of each queued item's latest scheduled movement. New movements of that
     * item start no earlier than this, so they follow it instead of overlapping. Every item in
     * items needs an entry, because lookups unbox to double and throw NullPointerException when it
     * is missing.
     */
    protected HashMap<AnimItem, Double> animEndTimes;
    
    /**
     * The animator responsible for animating items in the queue.
     */
    protected IAnimator animator;

    /**
     * The starting X coordinate of the queue path.
     */
    protected double startX;

    /**
     * The starting Y coordinate of the queue path.
     */
    protected double startY;

    /**
     * The simulation associated with this animation queue.
     */
    protected Simulation simulation = null;

    /**
     * The end X coordinate of the queue path.
     */
    protected double endX;

    /**
     * The end Y coordinate of the queue path.
     */
    protected double endY;

    /**
     * The duration for moving an item from the start to the end of the queue.
     */
    protected double moveDuration; // The time for an item to move from start to end

    /**
     * The total length of the queue path.
     */
    protected double queLength;

    /**
     * The current X coordinate for positioning items along the queue.
     */
    protected double currentX;

    /**
     * The current Y coordinate for positioning items along the queue.
     */
    protected double currentY;

    /**
     * The gap between items in the queue.
     */
    protected double gap = 2;

    /**
     * The proxy object used to manage animation operations for the queue.
     */
    protected AnimItem proxy;

    /**
     * Indicates whether the queue is visible.
     */
    protected boolean visible = false;

    /**
     * The total number of items that have been added to the queue.
     */
    protected double added = 0;

    /**
     * The total number of items that have been removed from the queue.
     */
    protected double removed = 0;
    
    /**
     * When true, test() clears the queue once the add and remove counts balance but items remain.
     */
    protected boolean autoRemoveStuckItems = true;

    /**
     * Guards items, animEndTimes, the tail slot, gap and visible. draw is reached through the
     * proxy's drawItem, apart from the inserts and removals that change them.
     */
    protected final Object lock = new Object();

    /**
     * Creates a queue between the given start and end points.
     *
     * @param animator     The animator responsible for managing animations.
     * @param start        The queue's start point.
     * @param end          The queue's end point.
     * @param moveDuration The duration for moving items in the queue.
     */
    public AnimQueue(IAnimator animator, Point2D start, Point2D end, double moveDuration) {
        this(animator, start.getX(), start.getY(), end.getX(), end.getY(), moveDuration);
    }

    /**
     * Constructor for the AnimQueue class.
     * Initializes the animation queue with the specified animator, start and end points, 
     * and movement duration.
     *
     * @param animator     The animator responsible for managing animations.
     * @param startX       The X-coordinate of the queue's start point.
     * @param startY       The Y-coordinate of the queue's start point.
     * @param endX         The X-coordinate of the queue's end point.
     * @param endY         The Y-coordinate of the queue's end point.
     * @param moveDuration The duration for moving items in the queue.
     */
    public AnimQueue(IAnimator animator, double startX, double startY, double endX, double endY, double moveDuration) {
        if (Flags.DEBUG_QUEUE) {
            Tools.log("AnimQueue constructor called with animator: " + animator + ", startX: " + startX + ", startY: " + startY + ", endX: " + endX + ", endY: " + endY + ", moveDuration: " + moveDuration);
        }
        this.items = new LinkedList<>();
        this.animEndTimes = new HashMap<>();
        this.animator = animator;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.moveDuration = moveDuration;

        // Calculate the queue length
        queLength = calculateDistance(startX, startY, endX, endY);

        // Set the starting position
        currentX = startX;
        currentY = startY;

        // Create a proxy for animation hierarchy
        proxy = new AnimQueueProxy(this);

        // Register the proxy with the animator if available
        if (animator == null) {
            if (Flags.DEBUG_QUEUE) {
                Tools.log("Animator is null, returning from constructor.");
            }
            return;
        }
        simulation = animator.getSimulation();
        animator.register(proxy);
        if (Flags.DEBUG_QUEUE) {
            Tools.log("AnimQueue registered proxy with animator. Simulation: " + simulation);
        }
    }

    /**
     * Draws the queue on the specified Graphics2D context.
     * If the queue is not visible, the method exits without drawing.
     * Uses the synchronized lock to ensure thread safety during drawing.
     *
     * @param g The Graphics2D context used for drawing.
     */
    public void draw(Graphics2D g) {
        synchronized (lock) {
            if (!visible) {
                return;
            }

            g.setColor(Color.red);
            // Draw line from start to end
            g.drawLine((int) startX, (int) startY, (int) endX, (int) endY);

            // Draw a small cross at the current position
            g.drawLine((int) currentX - 10, (int) currentY, (int) currentX + 10, (int) currentY);
            g.drawLine((int) currentX, (int) currentY - 10, (int) currentX, (int) currentY + 10);

            // Labels stack 20 px apart to the right of the end point. added and removed are
            // doubles, so they print with a decimal part.
            g.drawString("queue size: " + items.size(), (int) endX + 20, (int) endY);
            g.drawString("added: " + added, (int) endX + 20, (int) endY + 20);
            g.drawString("removed: " + removed, (int) endX + 20, (int) endY + 40);
        }
    }

    /**
     * Gets the gap between items in the queue.
     *
     * @return The current gap available in the queue.
     */
    public double getGap() {
        if (Flags.DEBUG_QUEUE) {
            Tools.log("getGap() called, returning gap: " + gap);
        }
        synchronized (lock) {
            return gap;
        }
    }

    /**
     * Sets the gap between items in the queue.
     *
     * @param gap The new gap available to set in the queue.
     */
    public void setGap(double gap) {
        // Without a simulation, the new gap is ignored.
        if (simulation == null) {
            return;
        }
        if (Flags.DEBUG_QUEUE) {
            Tools.log("setGap() called with gap: " + gap);
        }
        synchronized (lock) {
            this.gap = gap;
        }
    }

    /**
     * Inserts an AnimItem into the queue at the specified start time and end time.
     * Add a new command to schedule the addition of the item to the animation queue.
     *
     * @param item      The AnimItem to be added to the queue.
     * @param startTime The start time when the item should be added.
     * @param endTime   The end time when the item should be positioned in the queue.
     */
    public void insert(AnimItem item, double startTime, double endTime) {
        if (simulation == null || !simulation.animatorExists()) {
            return;
        }
        // If the simulation now has a different animator, the proxy moves to it first, so the
        // command lands on the proxy registered with the current animator.
        if (simulation.animator() != animator) {
            resetProxy();
        }
        if (Flags.DEBUG_QUEUE) {
            Tools.log("Scheduling add of item " + item.getObjectID() + " at startTime: " + startTime + ", endTime: " + endTime);
        }
        // Nothing changes in the queue now; the AddLater command carries the item to startTime.
        proxy.addCommand(startTime, new AddLater(item, endTime, this));
    }

    /**
     * Resets the proxy animator and re-registers the proxy.
     * This is called to ensure that the correct animation context is retained.
     */
    private void resetProxy() {
        animator = simulation.animator();

        // Detach from the old animator before registering, so the proxy is not registered with
        // both.
        proxy.remove();
        animator.register(proxy);
    }

    /**
     * Inserts an AnimItem into the queue at the specified start time with a calculated end time.
     * Adds a new command to schedule the addition of the item to the animation queue.
     *
     * @param item      The AnimItem to be added to the queue.
     * @param startTime The start time when the item should be added.
     */
    public void insert(AnimItem item, double startTime) {
        if (simulation == null || !simulation.animatorExists()) {
            return;
        }
        if (simulation.animator() != animator) {
            resetProxy();
        }
        if (Flags.DEBUG_QUEUE) {
            Tools.log("Scheduling add of item " + item.getObjectID() + " at startTime: " + startTime);
        }
        // Unlike the overload with an end time, AddLater gets null here.
        proxy.addCommand(startTime, new AddLater(item, null, this));
    }

    /**
     * Tests if an issue occurred during the add or remove operation.
     * Prints an error message and optionally clears the queue if as many items have been
     * removed as added while the queue still holds items.
     * This method can be used during debugging to detect problematic operations.
     */
    protected void test() {
        // The counts only balance with items still queued when a removal ran against an empty
        // queue before its matching insertion arrived, leaving that item behind. For example,
        // added 3 and removed 3 with one item still in items.
        if (added == removed && added > 0 && !items.isEmpty()) {
            if (!simulation.isMaxSpeed()) {
                System.err.println("ANIM QUEUE ERR: The item was not removed"
                        + " because the remove operation was executed before "
                        + "the add operation.");
            }
            if (autoRemoveStuckItems) {
                if (!simulation.isMaxSpeed()) {
                    System.err.println("ANIM QUEUE: Automatically clearing stuck items.");
                }

                // Clearing drops the items from the bookkeeping only; they are not moved on
                // screen, and the tail slot restarts at the start point.
                items.clear();
                animEndTimes.clear();
                currentX = startX;
                currentY = startY;
            }
        }
    }

    /**
     * Inserts an AnimItem into the queue at the current simulation time.
     * The item is added to the queue, and its position and end time in the queue are determined.
     * The method calls the `moveIN` method to animate the item into its position in the queue.
     *
     * @param item The AnimItem to be added to the queue at the current simulation time.
     */
    public void insert(AnimItem item) {
        if (simulation == null || !simulation.animatorExists()) {
            return;
        }
        if (simulation.animator() != animator) {
            resetProxy();
        }
        if (Flags.DEBUG_QUEUE) {
            Tools.log("Adding item " + item.getObjectID() + " immediately.");
        }
        synchronized (lock) {
            // Count, append, animate into the tail slot, then test, so the check already includes
            // this insertion.
            added++;
            items.addLast(item);
            moveIN(item);
            test();
        }
    }

    /**
     * Inserts an AnimItem into the queue immediately at the current simulation time, 
     * with a specified end time. The item is added to the back of the queue, 
     * and its movement into the queue is animated until the specified end time is reached.
     *
     * @param item    The AnimItem to be added to the queue immediately.
     * @param endTime The end time for positioning the item in the queue.
     */
    public void insertNow(AnimItem item, double endTime) {
        if (simulation == null || !simulation.animatorExists()) {
            return;
        }
        if (simulation.animator() != animator) {
            resetProxy();
        }
        if (Flags.DEBUG_QUEUE) {
            Tools.log("Adding item " + item.getObjectID() + " now with endTime: " + endTime);
        }
        synchronized (lock) {
            added++;
            items.addLast(item);
            moveIN(item, endTime);
            test();
        }
    }

    /**
     * Removes the first item from the queue at the current simulation time. 
     * If the queue is empty, the method returns null. The item is removed, 
     * and the queue is updated accordingly, moving all items forward in the queue.
     * The removed item is animated to move from the front to the specified end time.
     *
     * @param endTime The end time for moving the item from the queue.
     * @return The AnimItem that was removed from the front of the queue, or null if the queue is empty.
     */
    public AnimItem removeNow(double endTime) {
        if (simulation == null || !simulation.animatorExists()) {
            return null;
        }
        if (simulation.animator() != animator) {
            resetProxy();
        }
        if (Flags.DEBUG_QUEUE) {
            Tools.log("removeNow() called with endTime: " + endTime);
        }
        synchronized (lock) {
            // The count rises before the emptiness check, so a call on an empty queue still
            // counts. test() relies on this to spot an insertion that landed after its removal.
            removed++;
            if (!items.isEmpty()) {
                AnimItem item = items.removeFirst();
                // remove rather than get, so the entry leaves together with the item.
                double lastEndTime = animEndTimes.remove(item);
                if (Flags.DEBUG_QUEUE) {
                    Tools.log("Removed item " + item.getObjectID() + " from front. LastEndTime: " + lastEndTime);
                }
                // The exit starts when the item's pending movement ends, or now if that is later.
                // The duration is still endTime minus now, so a delayed start finishes after
                // endTime.
                moveOUT(item, currentTime(), endTime, lastEndTime);
                // First pull the tail slot back by the removed item's size plus gap. Then shift
                // every remaining item one step toward the start.
                moveBackTowardsStart(itemSize(item));
                refreshQueue(item, 0);
                test();
                return item;
            } else {
                if (Flags.DEBUG_QUEUE) {
                    Tools.log("removeNow() called but queue is empty.");
                }
                return null;
            }
        }
    }

    /**
     * Removes the specified item from the queue and moves the items behind it forward.
     * If the item is not in the queue yet, a pending scheduled insertion of it is cancelled instead.
     *
     * @param item The item to remove.
     * @return The removed item, or null if it was neither in the queue nor scheduled for insertion.
     */
    public AnimItem remove(AnimItem item) {
        synchronized (lock) {
            // Membership here uses equals, while contains() compares object IDs.
            if (items.contains(item)) {
                removed++;
                // The index is taken before removal, so refreshQueue shifts only the items that
                // were behind this one; items ahead stay put.
                int index = items.indexOf(item);

                items.remove(item);
                moveBackTowardsStart(itemSize(item));
                // Unlike removeNow, the end-time entry is read, not removed, so it stays in
                // animEndTimes after the item leaves.
                double lastEndTime = animEndTimes.get(item);
                moveOUT(item, currentTime(), lastEndTime);

                refreshQueue(item, index);
                test();
                return item;

            }
        }

        // Not queued yet: cancel a pending AddLater for this item instead. removed is not
        // incremented, since the item never entered items. This scan runs outside the lock.
        for (int i = 0; i < proxy.getCommands().size(); i++) {
            if (proxy.getCommands().get(i) instanceof AddLater) {
                AddLater cmd = (AddLater) proxy.getCommands().get(i);
                if (cmd.getNewItem().equals(item)) {
                    proxy.removeCommand(cmd);
                    return item;
                }
            }
        }

        System.err.println("Animačný objekt sa nenachádza v rade!");
        return null;
    }

    /**
     * Removes the first item from the queue at the current simulation time. 
     * If the queue is empty, the method returns null. The item is removed, 
     * and the queue is updated accordingly, moving all items forward in the queue.
     * The removed item is animated to move out to the start point of the queue.
     *
     * @return The AnimItem that was removed from the front of the queue, or null if the queue is empty.
     */
    @Deprecated
    public AnimItem removeFirst() {
        if (simulation == null || !simulation.animatorExists()) {
            return null;
        }
        if (simulation.animator() != animator) {
            resetProxy();
        }
        if (Flags.DEBUG_QUEUE) {
            Tools.log("removeFirst() called.");
        }
        synchronized (lock) {
            removed++;
            if (items.isEmpty()) {
                if (Flags.DEBUG_QUEUE) {
                    Tools.log("removeFirst() found the queue empty. Exiting.");
                }
                return null;
            }
            AnimItem item = items.removeFirst();
            // As in remove(item), the entry is read, not removed, so it stays in animEndTimes.
            double lastEndTime = animEndTimes.get(item);
            if (Flags.DEBUG_QUEUE) {
                Tools.log("Removed first item " + item.getObjectID() + " with lastEndTime: " + lastEndTime);
            }
            moveOUT(item, currentTime(), lastEndTime);
            moveBackTowardsStart(itemSize(item));
            refreshQueue(item, 0);
            test();
            return item;
        }
    }

    /**
     * Removes the first item from the queue at the specified simulation time. 
     * A command is added to remove the item at the given simulation time.
     *
     * @param simTime The simulation time at which the first item should be removed.
     */
    public void removeFirst(double simTime) {
        if (simulation == null || !simulation.animatorExists()) {
            return;
        }
        if (simulation.animator() != animator) {
            resetProxy();
        }
        if (Flags.DEBUG_QUEUE) {
            Tools.log("removeFirst(simTime) called with simTime: " + simTime);
        }
        // RemoveLater gets no end time here, unlike removeFirst(simTime, endTime).
        proxy.addCommand(simTime, new RemoveLater(null, this));
    }

    /**
     * Removes the first item from the queue at the specified simulation time,
     * with a specified end time. A command is added to remove the item at the given simulation time.
     *
     * @param simTime The simulation time at which the first item should be removed.
     * @param endTime The end time for the animation of moving the item out of the queue.
     */
    public void removeFirst(double simTime, double endTime) {
        if (simulation == null || !simulation.animatorExists()) {
            return;
        }
        if (simulation.animator() != animator) {
            resetProxy();
        }
        if (Flags.DEBUG_QUEUE) {
            Tools.log("removeFirst(simTime, endTime) called with simTime: " + simTime + ", endTime: " + endTime);
        }
        proxy.addCommand(simTime, new RemoveLater(endTime, this));
    }

    /**
     * Calculates the distance between two points in 2D space.
     *
     * @param x1 The x-coordinate of the first point.
     * @param y1 The y-coordinate of the first point.
     * @param x2 The x-coordinate of the second point.
     * @param y2 The y-coordinate of the second point.
     * @return The distance between the two points.
     */
    protected double calculateDistance(double x1, double y1, double x2, double y2) {
        double distance = Math.sqrt(
                Math.pow(x2 - x1, 2.0) + Math.pow(y2 - y1, 2.0)
        );
        if (Flags.DEBUG_QUEUE) {
            Tools.log("calculateDistance() called with (" + x1 + ", " + y1 + ") to (" + x2 + ", " + y2 + ") = " + distance);
        }
        return distance;
    }

    /**
     * Moves an item out of the queue from its last known position to the start of the queue.
     * The duration of the movement is calculated proportionally to the distance between the current position of the item
     * and the queue's starting point, based on the item's last known position and the total queue length.
     *
     * @param removed The item to be removed from the queue.
     * @param simTime The current simulation time.
     * @param lastEndTime The last recorded time when the item reached its final position in the queue.
     */
    protected void moveOUT(AnimItem removed, double simTime, double lastEndTime) {
        if (Flags.DEBUG_QUEUE) {
            Tools.log("moveOUT() called for item " + removed.getObjectID() + " at simTime: " + simTime + ", lastEndTime: " + lastEndTime);
        }
        if (!simulation.animatorExists()) {
            if (Flags.DEBUG_QUEUE) {
                Tools.log("Animator does not exist in simulation. Exiting moveOUT().");
            }
            return;
        }
        // Distance is measured from where the item will be once its pending movement ends, so the
        // exit keeps the queue's speed. Example: queLength 400, moveDuration 8 and an item 100
        // from the start give 100 / 400 * 8 = 2. As in calculateStepTime, a queue of zero length
        // moves it at once.
        Point2D relativePos = removed.getPositionInTime(Math.max(simTime, lastEndTime));
        double duration = calculateStepTime(new Point2D.Double(startX - relativePos.getX(), startY - relativePos.getY()));
        if (Flags.DEBUG_QUEUE) {
            Tools.log("moveOUT() moving item " + removed.getObjectID() + " to (" + startX + ", " + startY + ") with duration: " + duration);
        }
        removed.moveTo(Math.max(simTime, lastEndTime), duration, startX, startY, Anim.Source.QUEUE_REMOVE);
    }

    /**
     * Moves an item out of the queue from its last known position to the start of the queue,
     * with a specified end time for the movement. The duration of the movement is calculated
     * based on the difference between the end time and the current simulation time.
     *
     * @param removed The item to be removed from the queue.
     * @param simTime The current simulation time.
     * @param endTime The end time for the movement to the start of the queue.
     * @param lastEndTime The last recorded time when the item reached its final position in the queue.
     */
    protected void moveOUT(AnimItem removed, double simTime, double endTime, double lastEndTime) {
        if (Flags.DEBUG_QUEUE) {
            Tools.log("moveOUT() overload called for item " + removed.getObjectID() + " at simTime: " + simTime + ", endTime: " + endTime + ", lastEndTime: " + lastEndTime);
        }
        if (!simulation.animatorExists()) {
            if (Flags.DEBUG_QUEUE) {
                Tools.log("Animator does not exist in simulation. Exiting moveOUT() overload.");
            }
            return;
        }
        // The duration is endTime minus simTime even when the start is pushed to lastEndTime.
        removed.moveTo(Math.max(simTime, lastEndTime), endTime - simTime, startX, startY, Anim.Source.QUEUE_REMOVE);
    }

    /**
     * Moves an item into the queue from its current position to the next available position 
     * in the queue. The duration of the movement is calculated based on the queue's movement
     * parameters and the item's current position.
     *
     * @param item The item to be added to the queue.
     */
    protected void moveIN(AnimItem item) {
        if (Flags.DEBUG_QUEUE) {
            Tools.log("moveIN() called for item " + item.getObjectID());
        }
        if (!simulation.animatorExists()) {
            if (Flags.DEBUG_QUEUE) {
                Tools.log("Animator does not exist in simulation. Exiting moveIN().");
            }
            return;
        }
        // Speed is queLength per moveDuration. An item 50 away on a 200-long queue with
        // moveDuration 10 arrives after 2.5.
        Point2D position = item.getPositionInTime(currentTime());
        double duration = calculateStepTime(new Point2D.Double(currentX - position.getX(), currentY - position.getY()));
        if (Flags.DEBUG_QUEUE) {
            Tools.log("moveIN() moving item " + item.getObjectID() + " to (" + currentX + ", " + currentY + ") with duration: " + duration);
        }
        // The target is the current tail slot; updateCurrentPos then advances it. Advancing first
        // would place the item one slot too far.
        item.moveTo(currentTime(), duration, currentX, currentY, Anim.Source.QUEUE_INSERT);
        updateCurrentPos(item);
        // This recorded end time is what refreshQueue and moveOUT wait for before moving the item
        // again.
        animEndTimes.put(item, currentTime() + duration);
    }

    /**
     * Moves an item into the queue from its current position to the next available position
     * in the queue with a specified end time. The duration of the movement is calculated
     * based on the provided end time.
     *
     * @param item The item to be added to the queue.
     * @param endTime The end time for the item to reach its position in the queue.
     */
    protected void moveIN(AnimItem item, double endTime) {
        if (Flags.DEBUG_QUEUE) {
            Tools.log("moveIN(item, endTime) called for item " + item.getObjectID() + " with endTime: " + endTime);
        }
        if (!simulation.animatorExists()) {
            if (Flags.DEBUG_QUEUE) {
                Tools.log("Animator does not exist in simulation. Exiting moveIN(item, endTime).");
            }
            return;
        }
        double currentSimTime = currentTime();
        // The duration depends only on endTime, not on how far the item is from its slot.
        double duration = endTime - currentSimTime;
        if (Flags.DEBUG_QUEUE) {
            Tools.log("Calculated duration for moveIN(item, endTime): " + duration);
        }
        item.moveTo(currentSimTime, duration, currentX, currentY, Anim.Source.QUEUE_INSERT);
        updateCurrentPos(item);
        animEndTimes.put(item, currentTime() + duration);
    }

    /**
     * Updates the current position of the queue after an item is added.
     * The method moves the queue along its line according to the added item's size and gap.
     *
     * @param item The item that is being added to the queue.
     */
    protected void updateCurrentPos(AnimItem item) {
        if (Flags.DEBUG_QUEUE) {
            Tools.log("updateCurrentPos() called for item " + item.getObjectID());
        }
        double size = itemSize(item);
        moveAlongQueueLine(size);
    }

    /**
     * Moves the queue along its line by the specified size, considering the gap between items.
     * This method adjusts the current position of the queue based on the given size.
     *
     * @param size The size of the item to be added along the queue line.
     */
    protected void moveAlongQueueLine(double size) {
        if (Flags.DEBUG_QUEUE) {
            Tools.log("moveAlongQueueLine() called with size: " + size);
        }
        // Each item takes its size plus gap along the line. Example: start (0,0) and end (300,400)
        // give length 500 and unit (0.6, 0.8); height 18 plus gap 2 advances the slot by (12, 16).
        // On a zero-length queue the slot stays put.
        size += gap;
        double dx = endX - startX;
        double dy = endY - startY;
        if (queLength == 0) {
            if (Flags.DEBUG_QUEUE) {
                Tools.log("queLength is 0 in moveAlongQueueLine(). Exiting.");
            }
            return;
        }
        double unitX = dx / queLength;
        double unitY = dy / queLength;
        currentX += unitX * size;
        currentY += unitY * size;
        if (Flags.DEBUG_QUEUE) {
            Tools.log("Updated current position to (" + currentX + ", " + currentY + ")");
        }
    }

    /**
     * Moves the queue back towards the start position by a specified size.
     * This method adjusts the current position of the queue based on the given size.
     *
     * @param size The size of the item to be moved back towards the start.
     */
    protected void moveBackTowardsStart(double size) {
        if (Flags.DEBUG_QUEUE) {
            Tools.log("moveBackTowardsStart(double) called with size: " + size);
        }
        // This mirrors moveAlongQueueLine. gap is read again here, so changing gap while items are
        // queued leaves the slot off its earlier place.
        size += gap;
        double dx = endX - startX;
        double dy = endY - startY;
        if (queLength == 0) {
            if (Flags.DEBUG_QUEUE) {
                Tools.log("queLength is 0 in moveBackTowardsStart(double). Exiting.");
            }
            return;
        }
        double unitX = dx / queLength;
        double unitY = dy / queLength;
        currentX -= unitX * size;
        currentY -= unitY * size;
        if (Flags.DEBUG_QUEUE) {
            Tools.log("Updated current position after moving back to (" + currentX + ", " + currentY + ")");
        }
    }

    /**
     * Calculates the point to move the queue back towards the start based on the size of the specified item.
     *
     * @param item The item whose size is used to calculate the movement.
     * @return The resulting point after the movement.
     */
    protected Point2D moveBackTowardsStart(AnimItem item) {
        if (Flags.DEBUG_QUEUE) {
            Tools.log("moveBackTowardsStart(AnimItem) called for item " + item.getObjectID());
        }
        double size = itemSize(item);
        size += gap;
        double dx = endX - startX;
        double dy = endY - startY;
        if (queLength == 0) {
            if (Flags.DEBUG_QUEUE) {
                Tools.log("queLength is 0 in moveBackTowardsStart(AnimItem). Returning (0,0).");
            }
            return new Point2D.Double(0, 0);
        }
        // This is a displacement, not a position; refreshQueue negates it to shift items toward
        // the start. A zero-length queue yields (0,0), so nothing moves.
        Point2D point = new Point2D.Double(dx / queLength * size, dy / queLength * size);
        if (Flags.DEBUG_QUEUE) {
            Tools.log("Calculated moveBackTowardsStart point: (" + point.getX() + ", " + point.getY() + ")");
        }
        return point;
    }

    /**
     * Determines if the queue is more horizontal than vertical.
     *
     * @return true if the queue is more horizontal; false if it is more vertical.
     */
    protected boolean isMoreHorizontal() {
        // Ties count as horizontal, so a diagonal or zero-length queue measures items by width.
        boolean horizontal = Math.abs(endX - startX) >= Math.abs(endY - startY);
        if (Flags.DEBUG_QUEUE) {
            Tools.log("isMoreHorizontal() called, returning: " + horizontal);
        }
        return horizontal;
    }

    /**
     * Refreshes the queue by recalculating the positions of items in the queue after a removal.
     *
     * @param removed The item that was removed from the queue.
     * @param start The index from which to start refreshing the queue.
     */
    protected void refreshQueue(AnimItem removed, int start) {
        if (Flags.DEBUG_QUEUE) {
            Tools.log("refreshQueue() called.");
        }
        if (!simulation.animatorExists()) {
            if (Flags.DEBUG_QUEUE) {
                Tools.log("Animator does not exist in simulation. Exiting refreshQueue().");
            }
            return;
        }
        synchronized (lock) {
            // Callers already hold the lock, and Java monitors are reentrant. Each shift is
            // chained after the item's pending movement and its new end time recorded, so
            // back-to-back removals play as successive steps.
            for (int i = start; i < items.size(); i++) {
                AnimItem item = items.get(i);
                double lastEnd = animEndTimes.get(item);
                if (Flags.DEBUG_QUEUE) {
                    Tools.log("Refreshing item " + item.getObjectID() + " at index " + i + ", lastEnd: " + lastEnd);
                }
                // Every remaining item shifts by the removed item's size plus gap, whatever its
                // own size.
                Point2D diff = moveBackTowardsStart(removed);
                double time = calculateStepTime(diff);
                if (Flags.DEBUG_QUEUE) {
                    Tools.log("Moving item " + item.getObjectID() + " by diff (" + diff.getX() + ", " + diff.getY() + ") in time: " + time);
                }
                item.move(Math.max(currentTime(), lastEnd), time, -diff.getX(), -diff.getY(), Anim.Source.QUEUE_MOVE);

                animEndTimes.replace(item, Math.max(currentTime(), lastEnd) + time);

                if (Flags.DEBUG_QUEUE) {
                    Tools.log("Updated animEndTimes for item " + item.getObjectID() + " to: " + animEndTimes.get(item));
                }
            }
        }
    }

    /**
     * Calculates the time it takes to move the item based on its position change.
     *
     * @param diff The difference in position of the item.
     * @return The calculated time for the movement.
     */
    protected double calculateStepTime(Point2D diff) {
        double stepDistance = Math.sqrt(diff.getX() * diff.getX() + diff.getY() * diff.getY());
        if (queLength == 0) {
            if (Flags.DEBUG_QUEUE) {
                Tools.log("queLength is 0 in calculateStepTime(). Returning 0.");
            }
            return 0;
        }
        // Example: a step of 20 on a 500-long queue with moveDuration 10 takes 0.4.
        double stepTime = stepDistance / queLength * moveDuration;
        if (Flags.DEBUG_QUEUE) {
            Tools.log("calculateStepTime() called with diff (" + diff.getX() + ", " + diff.getY() + "), returning stepTime: " + stepTime);
        }
        return stepTime;
    }

    /**
     * Generates a path for the item at the given index in the queue.
     *
     * @param index The index of the item in the queue.
     * @param newItem The new item to be added to the queue.
     * @return The generated animation path for the new item.
     */
    protected AnimPath generatePathForIndex(int index, AnimItem newItem) {
        if (Flags.DEBUG_QUEUE) {
            Tools.log("generatePathForIndex() called for index: " + index + " and item " + newItem.getObjectID());
        }
        // Offsets accumulate along Y only, whatever the queue's direction. An index greater than
        // items.size() makes get throw IndexOutOfBoundsException.
        double destY = endY;
        for (int i = 0; i < index; i++) {
            AnimItem item = items.get(i);
            destY += itemSize(item) + gap;
        }
        return new AnimPath(new double[][]{{startX, startY}, {endX, destY}});
    }

    /**
     * Calculates the size of the specified item based on its type and the queue's orientation.
     *
     * @param item The item whose size will be calculated.
     * @return The size of the item in the queue.
     */
    protected double itemSize(AnimItem item) {
        // Other item types measure 0 and take up only the gap. Text items use getSize whatever the
        // orientation.
        double size = 0;
        if (item instanceof AnimShapeItem shapeItem) {
            size = isMoreHorizontal() ? shapeItem.getWidth() : shapeItem.getHeight();
        } else if (item instanceof AnimTextItem) {
            size = ((AnimTextItem) item).getSize();
        } else if (item instanceof AnimImageItem imageItem) {
            size = isMoreHorizontal() ? imageItem.getWidth() : imageItem.getHeight();
        }
        if (Flags.DEBUG_QUEUE) {
            Tools.log("itemSize() called for item " + item.getObjectID() + " of type " + item.getClass().getSimpleName() + ", returning size: " + size);
        }
        return size;
    }

    /**
     * Returns the visibility status of the queue.
     *
     * @return true if the queue is visible; false otherwise.
     */
    public boolean isVisible() {
        synchronized (lock) {
            if (Flags.DEBUG_QUEUE) {
                Tools.log("isVisible() called, returning: " + visible);
            }
            return visible;
        }
    }

    /**
     * Sets the visibility status of the queue.
     *
     * @param visible true to make the queue visible; false to hide it.
     */
    public void setVisible(boolean visible) {
        if (Flags.DEBUG_QUEUE) {
            Tools.log("setVisible() called with value: " + visible);
        }
        synchronized (lock) {
            this.visible = visible;
        }
    }

    /**
     * Checks if the specified item is contained within the queue.
     *
     * @param item The item to check for.
     * @return true if the item is found in the queue; false otherwise.
     */
    public boolean contains(AnimItem item) {
        if (Flags.DEBUG_QUEUE) {
            Tools.log("contains() called for item " + item.getObjectID());
        }
        synchronized (lock) {
            for (AnimItem queued : items) {
                // Matches by object ID, not by equals as remove(item) does.
                if (queued.getObjectID() == item.getObjectID()) {
                    if (Flags.DEBUG_QUEUE) {
                        Tools.log("contains() found item " + item.getObjectID());
                    }
                    return true;
                }
            }
            if (Flags.DEBUG_QUEUE) {
                Tools.log("contains() did not find item " + item.getObjectID());
            }
        }
        return false;
    }

    /**
     * Returns the current time of the simulation.
     *
     * @return The current simulation time.
     */
    private double currentTime() {
        double time;
        // At max speed the simulation clock is used directly. Otherwise the time comes from the
        // proxy's parent, so the proxy must be registered with an animator.
        if (simulation.isMaxSpeed()) {
            time = simulation.currentTime();
        } else {
            time = proxy.getParent().getInternalSimTime();
        }
        if (Flags.DEBUG_QUEUE) {
            Tools.log("currentTime() called, returning: " + time);
        }
        return time;
    }

    public boolean isAutoRemoveStuckItems() {
        return autoRemoveStuckItems;
    }

    public void setAutoRemoveStuckItems(boolean autoRemoveStuckItems) {
        this.autoRemoveStuckItems = autoRemoveStuckItems;
    }
    
}
