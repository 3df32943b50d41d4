package LANMETIX;

/**
 * Dynamický agent žije v mape dynamických agentov svojho rodiča a má vlastnú schránku správ.
 * Jeho manažér je potomkom CommonManager.
 */
public class DynamicAgent extends CommonAgent
{
	/**
	 * Konštruktor dynamického agenta
	 * @param id Integer id - identifikátor objektu
	 * @param mySim Simulácia mySim - simulácia, do ktorej agent patrí
	 * @param parent Agent parent - agent, v ktorom dynamický agent žije
	 */
	public DynamicAgent(int id, Simulation mySim, Agent parent)
	{
		super(id, mySim, parent);
		parent.dynamicAgentMap().put(id, this);
	}

	/**
	 * Nastaví manažéra; ten vlastní kódy cieľa a zrušenia dynamického agenta
	 * (Manager.goalDynamicAgent, Manager.cancelDynamicAgent).
	 * @param manager Manažér agenta
	 */
	@Override
	public void setManager(CommonManager manager)
	{
		super.setManager(manager);
		addOwnMessage(2147483644);
		addOwnMessage(2147483641);
	}
}
