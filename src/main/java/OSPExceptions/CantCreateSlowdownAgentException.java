/*
 * Exception that adds nothing but handing its message to SimException's constructor.
 */
package OSPExceptions;

public class CantCreateSlowdownAgentException extends SimException
{
	public CantCreateSlowdownAgentException(String message)
	{
		super(message);
	}
}
