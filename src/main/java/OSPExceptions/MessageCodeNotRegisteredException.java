/*
 * A SimException subtype that only passes its message up, so it stays unchecked.
 */
package OSPExceptions;

public class MessageCodeNotRegisteredException extends SimException
{
	public MessageCodeNotRegisteredException(String message)
	{
		super(message);
	}
}
