/*
 * A SimException subtype that only passes its message up, so it stays unchecked.
 */
package OSPExceptions;

public class CausalityViolationException extends SimException
{
	public CausalityViolationException(String message)
	{
		super(message);
	}
}
