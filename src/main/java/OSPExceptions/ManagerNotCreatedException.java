/*
 * A SimException subtype that only passes its message up, so it stays unchecked.
 */
package OSPExceptions;

public class ManagerNotCreatedException extends SimException
{
	public ManagerNotCreatedException(String message)
	{
		super(message);
	}
}
