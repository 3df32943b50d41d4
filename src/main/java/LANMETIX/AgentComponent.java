package LANMETIX;

/** Komponenta, ktorá patrí agentovi. */
public abstract class AgentComponent extends SimComponent
{
	protected CommonAgent _myAgent;

	/**
	 * Konštruktor komponenty agenta
	 * @param id Integer id - identifikátor objektu
	 * @param mySim Simulácia mySim - simulácia, do ktorej komponenta patrí
	 * @param myAgent Agent, ktorému komponenta patrí
	 */
	public AgentComponent(int id, Simulation mySim, CommonAgent myAgent)
	{
		super(id, mySim);
		this._myAgent = myAgent;
	}

	public CommonAgent myAgent()
	{
		return _myAgent;
	}
}
