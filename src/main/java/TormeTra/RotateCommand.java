/*
 * Spreads a rotation over a span of time. Each execute turns the item by the share of mRotation
 * matching the time passed since the last call, and isFinished turns true once time reaches mTime
 * plus mDuration.
 */
package TormeTra;

public class RotateCommand extends Command {

    private double mLastUpdate;
    private double mDoneRotation;
    private double mDuration;
    private double mRotation;
    private AnimItem mItem;

    RotateCommand(double simTime, double duration, double rotation,
                  AnimItem item) {
        super(simTime);
        mLastUpdate = simTime;
        mDuration = duration;
        mRotation = rotation;
        mItem = item;
    }

    protected boolean isFinished(double pSimTime) {
        if (pSimTime >= mTime + mDuration) {
            return true;
        }
        return false;
    }

    protected void execute(double pSimTime, AnimItem pItem) {
        // Time is capped at the end of the span, so the shares add up to mRotation. With rotation
        // 90 and duration 10 starting at 0, updates at 4 and 12 turn the item by 36 and then 54.
        double elapsed = Math.min(pSimTime, mTime + mDuration) - mLastUpdate;
        double diff = (elapsed / mDuration) * mRotation;
        mLastUpdate = pSimTime;
        pItem.rotate(diff);
    }

}
