package LANMETIX;

/** Základná trieda všetkých komponentov simulačného modelu. */
public abstract class SimComponent
{
	private int _id;
	private Simulation _mySim;

	/**
	 * Konštruktor komponenty
	 * @param id Integer id - identifikátor objektu
	 * @param mySim Simulácia mySim - simulácia, do ktorej komponenta patrí
	 */
	public SimComponent(int id, Simulation mySim)
	{
		this._id = id;
		this._mySim = mySim;
	}

	public int id()
	{
		return _id;
	}

	public Simulation mySim()
	{
		return _mySim;
	}

	/** Pripraví komponentu na novú replikáciu; štandardne nerobí nič. */
	public void prepareReplication()
	{
	}

	/**
	 * Typ komponenty
	 * @return agent alebo reasoner (manažér); ostatné komponenty nemajú typ (null)
	 */
	public ComponentType componentType()
	{
		return null;
	}
}
