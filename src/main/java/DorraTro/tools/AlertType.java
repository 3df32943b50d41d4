/*
 * Kind of an Alert; each value selects the box color Alert paints.
 */
package DorraTro.tools;

public enum AlertType {
    WARNING,
    ERROR,
    INFO
}
