package TormeTra;

import java.util.function.BiConsumer;

/**
 * {@link Command} that wraps a lambda.
 */
public class LambdaCommand extends Command {

	/** Lambda to perform on the item. */
	private final BiConsumer<Double, AnimItem> action;

	/**
	 * Constructor.
	 * @param simTime time this command should be executed
	 * @param action lambda expression to perform with simTime
	 */
	public LambdaCommand(double simTime, BiConsumer<Double, AnimItem> action) {
		// The action receives the simTime passed to execute, not the one stored by this
		// constructor.
		super(simTime);
		this.action = action;
	}

	@Override
	public void execute(double simTime, AnimItem item) {
		this.action.accept(simTime, item);
	}
}
