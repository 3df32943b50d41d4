package OSPExceptions;

/** Základná výnimka simulačného jadra. */
public class SimException extends RuntimeException
{
	public SimException(String message)
	{
		super(message);
	}
}
