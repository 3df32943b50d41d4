/*
 * Applies one management action to an animation item when run: clearing it, removing it, or
 * setting its fill, visibility or always-visible state from the stored flag. The command type
 * picks the action.
 */
package TormeTra;

public class ManageCommand extends Command {
	
	protected ECommand mCommandType;
	protected boolean mFlag;

	/**
	 * The flag stays false with this constructor.
	 */
	ManageCommand(double time, ECommand commandType) {
		super(time);
		mCommandType = commandType;
	}
	ManageCommand(double time, ECommand commandType, boolean flag) {
            super(time);
            mCommandType = commandType;
            mFlag = flag;
	}

    @Override
    protected void execute(double simTime, AnimItem item)
    {
        switch (mCommandType) {
        case CLEAR:
            item.clear();
            break;
        case REMOVE:
            item.remove();
            break;
        case FILL:
            // Fill is applied only to shape items; other kinds are left unchanged.
            if (item instanceof AnimShapeItem) {
                ((AnimShapeItem)item).setFill(mFlag);
            }
            break;
        case VISIBLE:
        	item.setVisible(mFlag);
        	break;
        case ALWAYSVISIBLE:
        	item.setAlwaysVisible(mFlag);
        	break;
        }
    }
}
