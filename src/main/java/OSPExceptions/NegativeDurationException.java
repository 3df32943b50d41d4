/*
 * A SimException subtype that only passes its message up, so it stays unchecked.
 */
package OSPExceptions;

public class NegativeDurationException extends SimException
{
	public NegativeDurationException(String message)
	{
		super(message);
	}
}
