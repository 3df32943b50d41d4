/*
 * A SimException subtype that only passes its message up, so it stays unchecked.
 */
package OSPExceptions;

public class InvalidAdresseeForCallException extends SimException
{
	public InvalidAdresseeForCallException(String message)
	{
		super(message);
	}
}
