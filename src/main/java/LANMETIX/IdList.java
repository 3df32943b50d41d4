package LANMETIX;

/** Systémové kódy správ. */
public final class IdList
{
	private IdList()
	{
	}

	/**
	 * Systémové kódy sú 2147483633 až Integer.MAX_VALUE (štart, ukončenie a prerušenie asistenta,
	 * dynamickí agenti, spomalenie, zastavenie a pozastavenie simulácie).
	 * @param id kód správy
	 * @return true pre systémový kód
	 */
	public static boolean isSystemId(int id)
	{
		return id >= 2147483633;
	}
}
