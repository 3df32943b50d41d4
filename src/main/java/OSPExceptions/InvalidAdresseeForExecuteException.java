/*
 * A SimException subtype that only passes its message up, so it stays unchecked.
 */
package OSPExceptions;

public class InvalidAdresseeForExecuteException extends SimException
{
	public InvalidAdresseeForExecuteException(String message)
	{
		super(message);
	}
}
