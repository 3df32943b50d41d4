/*
 * Static factories return anonymous Command subclasses that override only the AnimItem execute
 * overload and set a string captured at creation; the time goes to the Command constructor.
 */
package TormeTra;

/**
 * Factory třída s metodami pro jednoduché vytvoření příkazů při přidávání animací.
 *
 */
public class Commands {

    public static Command labelCommand(double time, final String string) {
        return new Command(time) {
            @Override
            protected void execute(double simTime, AnimItem item) {
                item.setLabel(string);
            }

        };
    }

    /**
     * Same pattern as the label factory, but it sets the item's tool tip.
     */
    public static Command toolTipCommand(double time, final String string) {
        return new Command(time) {
            @Override
            protected void execute(double simTime, AnimItem item) {
                item.setToolTip(string);
            }

        };
    }
}
