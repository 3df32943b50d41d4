/*
 * A SimException subtype that only passes its message up, so it stays unchecked.
 */
package OSPExceptions;

public class MessageCantBeProcessedException extends SimException
{
	public MessageCantBeProcessedException(String message)
	{
		super(message);
	}
}
