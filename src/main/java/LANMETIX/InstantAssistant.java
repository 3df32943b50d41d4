package LANMETIX;

/** Okamžitý asistent vykoná správu hneď, keď ju manažér pošle cez execute. */
public abstract class InstantAssistant extends AgentComponent
{
	/**
	 * Konštruktor okamžitého asistenta
	 * @param id Integer id - identifikátor objektu
	 * @param mySim Simulácia mySim - simulácia, do ktorej asistent patrí
	 * @param myAgent Agent, ktorému asistent patrí
	 */
	public InstantAssistant(int id, Simulation mySim, CommonAgent myAgent)
	{
		super(id, mySim, myAgent);
		myAgent.instantAssistants().add(this);
	}

	/**
	 * Vykoná správu
	 * @param message Správa
	 */
	public abstract void execute(MessageForm message);
}
