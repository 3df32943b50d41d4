/*
 * A SimException subtype that only passes its message up, so it stays unchecked.
 */
package OSPExceptions;

public class CantResendAScheduledMessageException extends SimException
{
	public CantResendAScheduledMessageException(String message)
	{
		super(message);
	}
}
