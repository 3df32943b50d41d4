package TormeTra;

import java.util.function.BiConsumer;

/**
 * {@link Command} that wraps a lambda.
 */
public class LambdaAnimatorCommand extends Command {

    /** Lambda to perform on the animator. */
    private final BiConsumer<Double, Animator> action;

    /**
	 * Constructor.
	 * @param simTime time this command should be executed
	 * @param action lambda expression to perform with simTime
	 */
    public LambdaAnimatorCommand(double simTime, BiConsumer<Double, Animator> action) {
        // The action receives the simTime passed to execute, not the one given here.
        super(simTime);
        this.action = action;
    }

    /**
     * Execute this command.
     * @param simTime current simTime
     * @param anim Animator to act on
     */
    @Override
    public void execute(double simTime, Animator anim) {
        // Runs the lambda at the current time on the given animator.
        this.action.accept(simTime, anim);
    }
}
