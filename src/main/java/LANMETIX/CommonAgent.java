package LANMETIX;

import OSPExceptions.ManagerNotCreatedException;

import OSPPetriNet.PetriNet;

import java.util.LinkedList;
import java.util.List;

/**
* Trieda CommonAgent je základnou triedou pre agentov
* @params _parent Rodičovský agent
* @params _manager manažér agenta
* @params _postman Poštár so schránkou správ agenta
* @params _instantAssistants Zoznam okamžitých asistentov (vykonaj)
* @params _continualAssistants Zoznam kontinuálnych asistentov
*/
public abstract class CommonAgent extends SimComponent
{
	private Agent _parent;
	private CommonManager _manager;
	private Postman _postman;
	private List<InstantAssistant> _instantAssistants;
	private List<ContinualAssistant> _continualAssistants;

	/**
	 * Konštruktor bazického agenta
	 * @param mySim Simulácia mySim - simulácia, do ktorej agent patrí
	 * @param parent Agent parent - rodič agenta
	 * @param id Integer id - identifikátor objektu
	 */
	public CommonAgent( int id, Simulation mySim, Agent parent )
	{
		super(id, mySim);
		//Inicializuje atribúty
		this._parent = parent;
		this._manager = null;
		this._postman = new Postman(-1, mySim, this);
		this._instantAssistants = new LinkedList<>();
		this._continualAssistants = new LinkedList<>();
	}
	/**
	 * Metóda pridá ID správy do zoznamu manažéra
	 * @param messageId Integer id správy
	 */
	public void addOwnMessage(int messageId)
	{
		//Ak manažér neexistuje (null), child class CommonManager nebola vytvorená
		if (_manager != null)
		{
			// A manager must exist before any code is registered, otherwise this throws. So create
			// the manager before registering codes.
			_manager.ownMessages().add(messageId);
			// Only non-system codes are published as services of this agent.
			if(!IdList.isSystemId(messageId))
				mySim().yellowPages().registerService(messageId, this);
		}
		else
			throw new ManagerNotCreatedException("Manager is null");
	}
	/**
	 * Metóda vráti rodiča agenta
	 * @return Rodič agenta
	 */
	public Agent parent()
	{
		return _parent;
	}
	/**
	 * Nastaví nového rodiča agenta
	 * @param parent nového rodiča agenta
	 */
	public void setParent( Agent parent )
	{
		this._parent = parent;
	}
	/**
	 * Metóda vráti manažéra agenta
	 * @return Manažér agenta
	 */
	public CommonManager myManager()
	{
		return _manager;
	}

	/**
	 * Nastaví manažéra agenta
	 * @param manager Manažér agenta
	 */
	public void setManager(CommonManager manager)
	{
		this._manager = manager;
	}

	/**
	 * Vráti Petriho sieť manažéra agenta
	 */
	public PetriNet petriNet()
	{
		// Requires a manager. The result is null if no net was loaded or loading failed.
		return myManager().petriNet();
	}
	/**
	 * Načíta petri sieť z XML súboru
	 * @param filename Cesta k XML súboru
	 */
	public void loadPetriNet(String filename)
	{
		myManager().loadPetriNet(filename);
	}
	Postman postman()
	{
		return _postman;
	}

	public List<InstantAssistant> instantAssistants()
	{
		return _instantAssistants;
	}

	public List<ContinualAssistant> continualAssistants()
	{
		return _continualAssistants;
	}

	public int myMessageCount()
	{
		// Counts only this agent's own mailbox, not those of its children.
		return postman().messageCount();
	}

	/**
	 * Nájde asistenta podľa jeho ID
	 * @param assistantId ID asistenta, ktorého chceme nájsť
	 * @return Ukazovateľ na asistenta
	 */
	public AgentComponent findAssistant(int assistantId)
	{
		// Continual assistants are searched first, so on a shared id the continual one is
		// returned. Returns null when nothing matches.
		for( var assistant : _continualAssistants)
		{
			if (assistant.id() == assistantId)
				return assistant;
		}
		for( var assistant : _instantAssistants)
		{
			if (assistant.id() == assistantId)
				return assistant;
		}
		return null;
	}

	public void prepareReplication()
	{
		// Pending mail is dropped first, so no message from the previous replication survives the
		// reset.
		postman().clearMailBox();
		myManager().prepareReplication();
		if (petriNet()!=null)
			petriNet().clear();
		for (InstantAssistant assistant : _instantAssistants)
		{
			assistant.prepareReplication();
		}
		for (ContinualAssistant assistant : _continualAssistants)
		{
			assistant.prepareReplication();
		}
	}
}
